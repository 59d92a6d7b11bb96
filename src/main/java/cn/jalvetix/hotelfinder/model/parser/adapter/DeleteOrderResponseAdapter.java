/*
 * Basic response adapter that adds one string field, succes, stored and returned exactly as given.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

public class DeleteOrderResponseAdapter extends DefaultBasicAdapter {

    private String succes;

    public String getSucces() {
        return succes;
    }

    public void setSucces(String succes) {
        this.succes = succes;
    }

}
