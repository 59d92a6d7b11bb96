/*
 * Builds an order_hidden request that names the order by number, source and user; every value is
 * sent as given.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFDeleteOrderParam extends HFHttpParam {

	public HFDeleteOrderParam(String userId, String orderNo, String sourceId){
		super();
		
		setParam(HFHttpParam.KEY_TYPE, "order_hidden");
		setParam("order_no", orderNo);
		setParam("source_id", sourceId);
		setParam(HFHttpParam.KEY_UID, userId);
	}
}
