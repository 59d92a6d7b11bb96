package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.HotelReviewItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

/**
 * 酒店评论数据信息 -- 适配器
 */
public class HotelReviewAdapter extends ItemAdapter<HotelReviewItem> {

}
