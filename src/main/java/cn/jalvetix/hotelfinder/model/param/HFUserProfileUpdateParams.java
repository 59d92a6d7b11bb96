/*
 * Builds a user_profile_update request that sends a new uname for the given uid.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFUserProfileUpdateParams extends HFHttpParam{

    public HFUserProfileUpdateParams (String uid, String uname){
    	mParams.put("type", "user_profile_update");
    	mParams.put("uid", uid);
    	mParams.put("uname", uname);
    }
}
