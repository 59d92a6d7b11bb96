package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

/**
 * 获取酒店附加信息(目前支持附加酒店信息的Adapter)
 */
public class HotelAddtionalInfoAdapter extends ItemAdapter<HotelItem>{
    
}
