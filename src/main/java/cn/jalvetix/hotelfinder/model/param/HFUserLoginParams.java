/*
 * Builds a user_login request from uid and name; the password is sent only after
 * StringUtils.server_encrypt.
 */
package cn.jalvetix.hotelfinder.model.param;

import cn.jalvetix.common.util.StringUtils;

public class HFUserLoginParams extends HFHttpParam{

    public HFUserLoginParams (String uid, String name, String pswd){
    	mParams.put("type", "user_login");
    	mParams.put("uid", uid);
    	mParams.put("name", name);
    	mParams.put("pswd", StringUtils.server_encrypt(pswd));
    }
   
}
