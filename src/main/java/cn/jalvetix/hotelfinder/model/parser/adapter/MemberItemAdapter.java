package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.MemberItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

/**
 * 酒店会员信息 -- 适配器
 */
public class MemberItemAdapter extends ItemAdapter<MemberItem> {

}
