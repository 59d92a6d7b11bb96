/*
 * Holds the update reply: the base code, uid and message, plus the update flag kept as text.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

/**
 * 用户信息修改 -- 适配器. "Y" in update means the change was made.
 */
public class HFUserInfoUpdateAdapter extends DefaultBasicAdapter {

	private String update;

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}
}
