/*
 * Builds a send_verify_code request carrying the user's uid and the target the code is sent to.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFSendVertiCodeParams extends HFHttpParam{

	public HFSendVertiCodeParams(String uid, String target)
	{
		setParam("type", "send_verify_code"); 
		setParam("uid", uid);
		setParam("target", target);
	}
}
