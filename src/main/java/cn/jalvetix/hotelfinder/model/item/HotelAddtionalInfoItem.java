/*
 * Holds last-minute, price and room availability strings for a hotel. Unlike HotelItem, its price
 * getter returns the stored text unchanged.
 */
package cn.jalvetix.hotelfinder.model.item;

public class HotelAddtionalInfoItem  extends Item {
	private String lastMinute;
	private String price;
	private String roomAvai;
	
	public String getLastMinute() {
		return lastMinute;
	}
	public void setLastMinute(String lastMinute) {
		this.lastMinute = lastMinute;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getRoomAvai() {
		return roomAvai;
	}
	public void setRoomAvai(String roomAvai) {
		this.roomAvai = roomAvai;
	}
	
	
}
