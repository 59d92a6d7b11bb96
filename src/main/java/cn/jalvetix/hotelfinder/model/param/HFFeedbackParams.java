/*
 * Builds a user feedback request from the text and uid; the contact is sent under uname only when
 * it is non-null.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFFeedbackParams extends HFHttpParam{
    public HFFeedbackParams(String uid, String content, String contanct) {
        super();
        setParam(KEY_TYPE, "user_feedback");
        setParam(KEY_UID, uid);            
        setParam("feedback", content);
        if(contanct != null)
        	setParam("uname", contanct);
    }
}
