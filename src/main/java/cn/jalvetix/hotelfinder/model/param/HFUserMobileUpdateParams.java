/*
 * Builds a user_mobile_update request: uid, new mobile number and verification code as given, and
 * the password passed through StringUtils.server_encrypt before it goes into the parameters.
 */
package cn.jalvetix.hotelfinder.model.param;

import cn.jalvetix.common.util.StringUtils;

public class HFUserMobileUpdateParams extends HFHttpParam{

    public HFUserMobileUpdateParams (String uid, String mobile, String pswd, String verify_code){
    	mParams.put("type", "user_mobile_update");
    	mParams.put("uid", uid);
    	mParams.put("mobile", mobile);
    	mParams.put("pswd", StringUtils.server_encrypt(pswd));
    	mParams.put("verify_code", verify_code);
    }
}
