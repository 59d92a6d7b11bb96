/*
 * Base holder that every reply adapter extends, so the envelope parser can record the code, uid
 * and message text on any of them through these setters.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter.common;

/**
 * Result of one server reply: the code of the data element ("0" means success), the uid it may
 * carry and the message text. All stay null until a parser sets them.
 */
public class DefaultBasicAdapter {

	private String code;

	private String errorDescription;

	private String uid;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
