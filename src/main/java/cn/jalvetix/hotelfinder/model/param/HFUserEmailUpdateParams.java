/*
 * Builds a user_email_update request carrying the user's uid and the new email address.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFUserEmailUpdateParams extends HFHttpParam{


    public HFUserEmailUpdateParams (String uid, String email){
    	mParams.put("type", "user_email_update");
    	mParams.put("uid", uid);
    	mParams.put("email", email);
    }
}
