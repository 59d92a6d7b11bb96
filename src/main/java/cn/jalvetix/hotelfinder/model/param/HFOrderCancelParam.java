/*
 * Builds an order cancellation request that names the order by number, source and hotel and is
 * tagged with the user id. Every value is sent as given, with no emptiness checks.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFOrderCancelParam extends HFHttpParam{

    private static final String VALUE_TYPE = "order_cancel";
    
    private static final String KEY_ORDER_NO = "order_no";
    private static final String KEY_SOURCE_ID = "source_id";
    private static final String KEY_HOTEL_ID = "hotel_id";
	
    public HFOrderCancelParam(String userId, String orderNo, String sourceId, String hotelId){
        super();

        setParam(KEY_TYPE, VALUE_TYPE);

        setParam(KEY_UID, userId);
        setParam(KEY_ORDER_NO, orderNo);
        setParam(KEY_SOURCE_ID, sourceId);
        setParam(KEY_HOTEL_ID, hotelId);
    }
}
