/*
 * Holds the client version reply: the latest version, whether the update is forced, where to get
 * it and text describing it, all as text. isNeedUpdate compares the server version with the
 * caller's.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

/**
 * 客户端版本信息 -- 适配器
 */
public class HFVersionAdapter extends DefaultBasicAdapter {

	private String version;
	/**
	 * Kept as text; "Y" means the update is forced.
	 */
	private String forceUpdate;
	private String url;
	private String reason;
	private String desc;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * curVersion goes to compareVersion unchanged; forceUpdate plays no part in the answer.
	 */
	public boolean isNeedUpdate(String curVersion) {
		// True only when compareVersion returns exactly 1; a null server version means no update.
		return (version != null &&
				(StringUtils.compareVersion(version, curVersion) == 1));
	}
}
