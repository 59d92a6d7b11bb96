/*
 * Holds one UserItem, created in the constructor so getUser returns non-null until setUser
 * replaces it, possibly with null.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.UserItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

/**
 * 用户相关 -- 适配器
 */
public class UserAdapter extends DefaultBasicAdapter {

    private UserItem user;

    public UserAdapter() {
        user = new UserItem();
    }

    public UserItem getUser() {
        return user;
    }


    public void setUser(UserItem user) {
        this.user = user;
    }

}
