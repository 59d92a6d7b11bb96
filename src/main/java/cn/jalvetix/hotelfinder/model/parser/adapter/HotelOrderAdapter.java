package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.OrderItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

/**
 * 酒店订单信息 -- 适配器
 */
public class HotelOrderAdapter extends ItemAdapter<OrderItem> {

}
