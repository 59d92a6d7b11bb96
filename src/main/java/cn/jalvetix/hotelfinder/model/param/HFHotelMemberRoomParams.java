/*
 * Builds the member price plan request for one hotel and stay; no_cache is always Y, as in the
 * regular room request.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFHotelMemberRoomParams extends HFHttpParam{

	public HFHotelMemberRoomParams(String uid, String hotel_id, String checkInDate, String checkOutDate){
		super();
		setParam(KEY_TYPE, "hotel_member_price_plan");
		setParam(KEY_UID, uid);
		setParam("hotel_id", hotel_id);
		setParam("date_checkin", checkInDate);
		setParam("date_checkout", checkOutDate);
		setParam("no_cache", "Y");
	}
}
