/*
 * Builds a user_pswd_reset request keyed by account name: it sends the name, the verification code
 * and the new password encoded by StringUtils.server_encrypt.
 */
package cn.jalvetix.hotelfinder.model.param;

import cn.jalvetix.common.util.StringUtils;

public class HFUserPwdResetParams extends HFHttpParam{

    public HFUserPwdResetParams (String uid, String name, String new_pswd, String verify_code){
    	mParams.put("type", "user_pswd_reset");
    	mParams.put("name", name);
    	mParams.put("new_pswd", StringUtils.server_encrypt(new_pswd));
    	mParams.put("verify_code", verify_code);
    }
}
