/*
 * Builds a bank list request for one source; the uid is sent under user_id, not under uid.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFHotelBankListParams extends HFHttpParam {
    
    public HFHotelBankListParams(String uid, String source_id) {
        super();
        setParam(KEY_TYPE, "bank_list");
        setParam("user_id", uid);
        setParam("source_id", source_id);
    }
}
