/*
 * PromotionItem list adapter with two public string fields, version and num, read and written
 * directly.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.PromotionItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

/**
 * 
 * 推广广告 -- 适配器
 */
public class PromotionAdapter extends ItemAdapter<PromotionItem> {
	
	public String version;
	
	public String num;
}
