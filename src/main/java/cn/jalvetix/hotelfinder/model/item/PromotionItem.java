/*
 * Promotion record with public text fields and two flags parsed from "Y"/other strings.
 */
package cn.jalvetix.hotelfinder.model.item;

public class PromotionItem extends Item {
    public String title;
    public String banner;
    public String link;
    public String body;
    public String id;
    public String shareLink;
    public String shareText;
    
    private boolean mIsWebView;
    private boolean mEnded;

    public boolean getIsWebView() {
        return mIsWebView;
    }

    public void setIsWebView(String isWebView) {
        // Only exactly "Y" sets true; null, "y", "N" or any other text gives false.
        if (isWebView != null && isWebView.equals("Y")) {
            mIsWebView = true;
        } else {
            mIsWebView = false;
        }
    }
    
    public boolean getEnded() {
        return mEnded;
    }

    /**
     * Same rule as setIsWebView: only exactly "Y" marks the promotion ended.
     */
    public void setEnded(String ended) {
        if (ended != null && ended.equals("Y")) {
            mEnded = true;
        } else {
            mEnded = false;
        }
    }
}
