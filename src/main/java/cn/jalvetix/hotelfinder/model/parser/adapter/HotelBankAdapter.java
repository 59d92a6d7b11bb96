package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.HotelBankItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

/**
 * 银行数据信息 -- 适配器
 */
public class HotelBankAdapter extends ItemAdapter<HotelBankItem> {

}
