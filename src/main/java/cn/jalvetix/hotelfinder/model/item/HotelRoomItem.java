/*
 * Holds one bookable plan as parsed values: a Room, a Rate and a Payment, plan-level prices, and a
 * list of MemberClass entries that repeat the price fields per member class. The nested types are
 * static and extend Item, so a plan and its parts serialize together in a bundle, as long as the
 * lists set are serializable (ArrayList is). None of these classes declares its own
 * serialVersionUID, so the runtime computes one from each class's shape, and that id changes when
 * fields are added or removed.
 */
package cn.jalvetix.hotelfinder.model.item;

import java.util.List;

/**
 * One price plan of a hotel: room, rate, payment and prices, all as text. The nested classes are
 * Items, so they carry their own id (the code attribute) and name.
 */
public class HotelRoomItem extends Item {

	/**
	 * Room type; sellUnit is "bed" or "room".
	 */
	public static class Room extends Item {
		private String service;
		private String sellUnit;
		private String adult;
		private String child;
		/**
		 * A count kept as text; parse it before doing any arithmetic.
		 */
		private String avaiCount;
		private String description;

		public String getService() {
			return service;
		}

		public void setService(String service) {
			this.service = service;
		}

		public String getSellUnit() {
			return sellUnit;
		}

		public void setSellUnit(String sellUnit) {
			this.sellUnit = sellUnit;
		}

		public void setAdult(String adult) {
			this.adult = adult;
		}

		public void setChild(String child) {
			this.child = child;
		}

		public String getAvaiCount() {
			return avaiCount;
		}

		public void setAvaiCount(String avaiCount) {
			this.avaiCount = avaiCount;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}

	/**
	 * Carries only the inherited id and name.
	 */
	public static class Rate extends Item {
	}

	/**
	 * Payment way; id "0" pay at hotel, "1" guarantee, "2" prepay.
	 */
	public static class Payment extends Item {
		/**
		 * null until setChannels is called; getChannels returns this same list, not a copy.
		 */
		private List<PaymentChannel> channels;

		public List<PaymentChannel> getChannels() {
			return channels;
		}

		public void setChannels(List<PaymentChannel> channels) {
			this.channels = channels;
		}
	}

	/**
	 * Carries only the inherited id and name.
	 */
	public static class PaymentChannel extends Item {
	}

	/**
	 * The price, total, refund rule and Rate for one member class, held in the plan's
	 * memberClasses.
	 */
	public static class MemberClass extends Item {
		private Rate rate;
		private String price;
		private String totalPrice;
		private String refund;
		private String extraRefundAvail;

		public void setRate(Rate rate) {
			this.rate = rate;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public void setTotalPrice(String totalPrice) {
			this.totalPrice = totalPrice;
		}

		public void setRefund(String refund) {
			this.refund = refund;
		}

		public void setExtraRefundAvail(String extraRefundAvail) {
			this.extraRefundAvail = extraRefundAvail;
		}
	}

	private String tel;
	private String providerID;
	private String hotelID;
	/**
	 * True for a last-minute (lplan) plan.
	 */
	private boolean sale;
	private Room room;
	/**
	 * "0" means bookable; anything else is full.
	 */
	private String roomAvail;
	private Rate rate;
	private Payment payment;
	/**
	 * Prices stay text, as received; currencySymbol is kept separately for display.
	 */
	private String price;
	private String totalPrice;
	private String currencySymbol;
	private String refund;
	private String guestType;
	private String guarantee;
	private List<MemberClass> memberClasses;

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getProviderID() {
		return providerID;
	}

	public void setProviderID(String providerID) {
		this.providerID = providerID;
	}

	public void setHotelID(String hotelID) {
		this.hotelID = hotelID;
	}

	public boolean isSale() {
		return sale;
	}

	public void setSale(boolean sale) {
		this.sale = sale;
	}

	public Room getRoom() {
		return room;
	}

	public void setRoom(Room room) {
		this.room = room;
	}

	/**
	 * "0".equals(getRoomAvail()) tests bookability, and a null value reads as full.
	 */
	public String getRoomAvail() {
		return roomAvail;
	}

	public void setRoomAvail(String roomAvail) {
		this.roomAvail = roomAvail;
	}

	public Rate getRate() {
		return rate;
	}

	public void setRate(Rate rate) {
		this.rate = rate;
	}

	public Payment getPayment() {
		return payment;
	}

	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public String getRefund() {
		return refund;
	}

	public void setRefund(String refund) {
		this.refund = refund;
	}

	public String getGuestType() {
		return guestType;
	}

	public void setGuestType(String guestType) {
		this.guestType = guestType;
	}

	public String getGuarantee() {
		return guarantee;
	}

	public void setGuarantee(String guarantee) {
		this.guarantee = guarantee;
	}

	public void setMemberClasses(List<MemberClass> memberClasses) {
		this.memberClasses = memberClasses;
	}
}
