/*
 * Removes from the inherited list the first AppItem whose name equals the fixed Chinese app name,
 * leaving the list unchanged if none matches.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.AppItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

import java.util.Iterator;

public class AppAdapter extends ItemAdapter<AppItem> {

    public void removeHFApp() {
        AppItem hf_app = null;
        for (Iterator<AppItem> it = list.iterator(); it.hasNext(); ) {
            hf_app = it.next();
            if ("酒店达人".equals(hf_app.getName())) {
                // Removing while iterating is only safe because the loop breaks at once, so the
                // iterator is never advanced after the change.
                list.remove(hf_app);
                break;
            }
        }
    }

}
