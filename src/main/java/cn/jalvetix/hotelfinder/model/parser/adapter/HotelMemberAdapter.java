/*
 * Holds one HotelMember, created empty at construction so getMember returns non-null until
 * setMember replaces it.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.HotelMember;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

/**
 * 酒店会员信息 -- 适配器
 */
public class HotelMemberAdapter extends DefaultBasicAdapter {

    private HotelMember member = new HotelMember();

    public HotelMember getMember() {
        return member;
    }


    public void setMember(HotelMember member) {
        this.member = member;
    }

}
