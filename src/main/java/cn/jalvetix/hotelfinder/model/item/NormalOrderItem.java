/*
 * Order record built on OrderItem that adds hotel location, the booked room and rate, check-in and
 * check-out, room count, refund and payment method. The room and the rate are small nested
 * Serializable holders of an id and a name. Each has a public no-arg constructor, so it can be
 * built empty and filled through setters. All scalar values, dates and counts included, stay as
 * unparsed strings.
 */
package cn.jalvetix.hotelfinder.model.item;

import java.io.Serializable;

public class NormalOrderItem extends OrderItem  {

    /**
     * Static nested, so it holds no reference to an enclosing order and serializes on its own.
     */
    public static class OrderRoom implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mId;

        private String mName;

        public OrderRoom() {}

        public void setId(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * Same id-and-name shape as OrderRoom, but a separate type, so a rate cannot be passed where a
     * room is expected.
     */
    public static class OrderRate implements Serializable {
		private static final long serialVersionUID = 1L;
	private String mId;

        private String mName;

        public OrderRate() {}

        public void setId(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

	/**
	 * Fixed UID for the outer order, independent of the UIDs of the nested classes.
	 */
	private static final long serialVersionUID = 1L;
	private String mHotelLocationId;
    private String mHotelLocationName;

    private OrderRate mOrderRate;
    private OrderRoom mOrderRoom;

    private String mCheckIn;
    private String mCheckOut;

    private String mRoomCount;
    private String mRefund;
    
    private String mPaymentCode;
    private String mPaymentName;

    public NormalOrderItem() {}

    public void setHotelLocationId(String id) {
        mHotelLocationId = id;
    }

    public String getHotelLocationId() {
        return mHotelLocationId;
    }

    public void setHotelLocationName(String name) {
        mHotelLocationName = name;
    }

    public String getHotelLocationName() {
        return mHotelLocationName;
    }

    /**
     * Stores the given reference, so later changes to that OrderRoom show up in this order.
     */
    public void setOrderRoom(OrderRoom room) {
        mOrderRoom = room;
    }

    public OrderRoom getOrderRoom() {
        return mOrderRoom;
    }

    public void setOrderRate(OrderRate rate) {
        mOrderRate = rate;
    }

    public OrderRate getOrderRate() {
        return mOrderRate;
    }

    public String getCheckIn() {
        return mCheckIn;
    }

    public void setCheckIn(String checkIn) {
        mCheckIn = checkIn;
    }

    public String getCheckOut() {
        return mCheckOut;
    }

    public void setCheckOut(String checkOut) {
        mCheckOut = checkOut;
    }

    public void setRoomCount(String roomCount) {
        mRoomCount = roomCount;
    }

    public String getRoomCount() {
        return mRoomCount;
    }

    public void setRefund(String refund) {
        mRefund = refund;
    }

    public String getRefund() {
        return mRefund;
    }

	/**
	 * The payment code and name are set separately; nothing ties one to the other.
	 */
	public void setPaymentCode(String ppCode) {
		this.mPaymentCode = ppCode;
	}

	public String getPaymentCode() {
		return mPaymentCode;
	}

	public void setPaymentName(String ppName) {
		this.mPaymentName = ppName;
	}

	public String getPaymentName() {
		return mPaymentName;
	}

}
