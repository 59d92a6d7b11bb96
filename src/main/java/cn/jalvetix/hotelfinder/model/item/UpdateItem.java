/*
 * Update notice holding version, description, reason and a list of URLs, plus a force flag kept as
 * text.
 */
package cn.jalvetix.hotelfinder.model.item;

import cn.jalvetix.common.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class UpdateItem extends Item {
    public String version;
    public String desc;
    public String reason;
    private String mForeUpdateString;
    /**
     * Starts empty and is public, so callers add URLs to the list directly.
     */
    public List<String> urlList = new LinkedList<String>();

    public void setForceUpdate(String forceUpdate) {
        mForeUpdateString = forceUpdate;
    }

    public boolean getForceUpdate() {
        // Only exactly "Y" forces an update; null or any other text does not.
        return (mForeUpdateString != null &&
                mForeUpdateString.equals("Y"));
    }

    public boolean isNeedUpdate(String curVersion) {
        // True only when version is non-null and StringUtils.compareVersion returns exactly 1; any
        // other result gives false.
        return (version != null &&
                (StringUtils.compareVersion(version, curVersion) == 1));
    }
}
