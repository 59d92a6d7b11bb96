/*
 * Holds a room count and a total as strings; it declares no supertype and does not implement
 * Serializable.
 */
package cn.jalvetix.hotelfinder.model.item;

public class HotelRewardDetail {
	private String numRoom;
	private String total;
	
	
	public String getNumRoom() {
		return numRoom;
	}
	public void setNumRoom(String numRoom) {
		this.numRoom = numRoom;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	
	
	

}
