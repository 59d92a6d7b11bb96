/*
 * Builds a temporary-user-id request: the uid from the application plus the uri of the resource.
 */
package cn.jalvetix.hotelfinder.model.param;

import android.app.Application;

public class HFTempUserParams extends HFHttpParam {
	public HFTempUserParams(Application application)
	{		
		setUid(application);		
        setParam("uri", "/matrix/user/id/tmp.xml"); 
	}
}
