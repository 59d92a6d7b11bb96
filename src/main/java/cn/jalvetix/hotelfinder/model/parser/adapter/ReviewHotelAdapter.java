package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.ReviewHotel;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

/**
 * 酒店评论信息 -- 适配器
 */
public class ReviewHotelAdapter extends ItemAdapter<ReviewHotel> {

}
