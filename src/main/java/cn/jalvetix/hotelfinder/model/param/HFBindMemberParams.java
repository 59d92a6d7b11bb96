/*
 * Builds the form fields for a hotel-member login that may also bind the member account. The
 * request type is fixed. Each text argument is trimmed and sent only when it is not empty. The
 * bind flag is always sent, as Y or N.
 */
package cn.jalvetix.hotelfinder.model.param;

import cn.jalvetix.common.util.StringUtils;

public class HFBindMemberParams extends HFHttpParam {

	private static final String VALUE_TYPE = "hotel_member_login";
	
	private static final String KEY_SOURCE_ID = "source_id";
	private static final String KEY_MEMBER_ACCOUNT = "member_account";
	private static final String KEY_MEMBER_PASSWORD = "member_pswd";
	private static final String KEY_BIND = "bind";
	
	private static final String VALUE_BIND = "Y";
	private static final String VALUE_NO_BIND = "N";
	
	public HFBindMemberParams(String uid, String sourceId, String memberAccount, String memberPassword, boolean bind){
		super();
		setParam(HFHttpParam.KEY_TYPE, VALUE_TYPE);
		
		if (!StringUtils.isTextEmpty(uid)) {
			setParam(HFHttpParam.KEY_UID, StringUtils.getTrimedText(uid));
		}
		if (!StringUtils.isTextEmpty(sourceId)) {
			setParam(KEY_SOURCE_ID, StringUtils.getTrimedText(sourceId));
		}
		
		if (!StringUtils.isTextEmpty(memberAccount)) {
			setParam(KEY_MEMBER_ACCOUNT, StringUtils.getTrimedText(memberAccount));
		}
		
		// The password is trimmed like the other fields, so surrounding spaces never reach the
		// body; HFHttpParam masks this key when it logs the fields.
		if (!StringUtils.isTextEmpty(memberPassword)) {
			setParam(KEY_MEMBER_PASSWORD, StringUtils.getTrimedText(memberPassword));
		}
		
		String bindText;
		if(!bind){
			bindText = VALUE_NO_BIND;
		}else{
			bindText = VALUE_BIND;
		}
		
		setParam(KEY_BIND, bindText);
	}
}
