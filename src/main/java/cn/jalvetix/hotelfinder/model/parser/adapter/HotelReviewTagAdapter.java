package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.HotelReviewTag;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

/**
 * 酒店评论标签数据信息 -- 适配器
 */
public class HotelReviewTagAdapter extends ItemAdapter<HotelReviewTag> {

}
