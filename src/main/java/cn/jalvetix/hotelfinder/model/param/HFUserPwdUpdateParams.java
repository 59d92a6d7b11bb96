/*
 * Builds a user_pswd_update request for uid; the old and the new password both go through
 * StringUtils.server_encrypt before they are stored.
 */
package cn.jalvetix.hotelfinder.model.param;

import cn.jalvetix.common.util.StringUtils;

public class HFUserPwdUpdateParams extends HFHttpParam{

    public HFUserPwdUpdateParams (String uid, String old_pswd, String pswd){
    	mParams.put("type", "user_pswd_update");
    	mParams.put("uid", uid);
    	mParams.put("old_pswd", StringUtils.server_encrypt(old_pswd)); 
    	mParams.put("pswd", StringUtils.server_encrypt(pswd));
    }
}
