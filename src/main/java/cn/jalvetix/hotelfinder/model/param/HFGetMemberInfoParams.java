/*
 * Builds a request for the user's hotel member information at one source, sending uid and source
 * id as given, with no emptiness checks.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFGetMemberInfoParams extends HFHttpParam {

	private static final String VALUE_TYPE = "get_hotel_member_info";
	private static final String KEY_SOURCE_ID = "source_id";
	
	public HFGetMemberInfoParams(String uid, String sourceId){
		super();
        setParam(HFHttpParam.KEY_TYPE, VALUE_TYPE);
        
        setParam(HFHttpParam.KEY_UID, uid);
        setParam(KEY_SOURCE_ID, sourceId);
	}
}
