/*
 * Builds a user_register request in which the mobile number fills both the name and the mobile
 * keys, alongside the encoded password and the verification code.
 */
package cn.jalvetix.hotelfinder.model.param;

import cn.jalvetix.common.util.StringUtils;

public class HFUserRegisterParams extends HFHttpParam{

    public HFUserRegisterParams (String uid, String mobile, String pswd, String vertify_code, String invitation_code){
    	
    	mParams.put("type", "user_register");
    	mParams.put("name", mobile);
    	mParams.put("pswd", StringUtils.server_encrypt(pswd));
    	mParams.put("mobile", mobile);
    	mParams.put("verify_code", vertify_code);
    	
        // The invitation code is optional, so only a non-empty one is sent.
        if (!StringUtils.isTextEmpty(invitation_code))
        {
        	mParams.put("invitation_code", invitation_code);
        }
    }

}
