/*
 * Builds a client_version request for the given uid.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFVersionParams extends HFHttpParam{

    public HFVersionParams (String uid){
    	mParams.put("uid", uid);
    	mParams.put("type", "client_version");
    }
}
