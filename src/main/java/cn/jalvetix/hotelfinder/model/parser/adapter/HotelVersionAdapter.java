/*
 * Holds the city hotel data version reply: the base code, uid and message, plus the version text.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

/**
 * 城市酒店数据版本 -- 适配器
 */
public class HotelVersionAdapter extends DefaultBasicAdapter {

	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
