package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

public class HFRegisterAdapter extends DefaultBasicAdapter {
	
	/**
	 * Stored as a String, not a boolean, and null until setSmsSent is called.
	 */
	private String smsSent;

	/**
	 * @return the smsSent
	 */
	public String getSmsSent() {
		return smsSent;
	}

	/**
	 * @param smsSent the smsSent to set
	 */
	public void setSmsSent(String smsSent) {
		this.smsSent = smsSent;
	}
}
