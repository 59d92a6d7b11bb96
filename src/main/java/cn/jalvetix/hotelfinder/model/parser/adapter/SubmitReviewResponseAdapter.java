/*
 * Holds the review submit reply; the message field carries the same text as the base error
 * description.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

/**
 * 提交点评返回 -- 适配器. The message is the server text shown after a successful submit.
 */
public class SubmitReviewResponseAdapter extends DefaultBasicAdapter {

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
