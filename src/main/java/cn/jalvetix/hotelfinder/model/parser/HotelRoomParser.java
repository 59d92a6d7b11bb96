/*
 * Reads a room-plan XML response with SAX and builds HotelRoomItem objects, adding each finished
 * one to the adapter. startElement opens objects for plan, room, rate, payment, payment channel
 * and member class, and keeps each in a field. endElement fills them from the text in mBuffer.
 * When a child element closes, endElement attaches the child to its parent and clears its field.
 * Hotel ID, telephone and provider ID come from the enclosing sources and source elements and are
 * copied into each plan started inside them. Whether a member class is open decides if rate,
 * price, total price and refund go to that class or to the plan.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.item.HotelRoomItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelRoomItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotelRoomParser extends DefaultBasicParser<HotelRoomItemAdapter> {
	private static final String TAG = HotelRoomParser.class.getSimpleName();
	// "Source"
	final String SOURCES_KEY = "sources";
	final String SOURCE_KEY = "source";
	
	final String TEL_ATTR = "tel";
	final String PROVIDER_ID_ATTR = "id";
	final String HOTEL_ID_ATTR = "hotelId";
	// "Plans"
	final String PLANS_KEY = "plans";
	final String PLAN_KEY = "plan";
	final String SALE_PLAN_KEY = "lplan";
	
	final String GUESTTYPE_KEY = "guestType";
	
	final String GUARANTEE_KEY = "guarantee";
	// "Room"
	final String ROOM_KEY = "room";
	final String ID_ATTR = "id";
	final String NAME_KEY = "name";
	final String SERVICE_KEY = "service";
	final String ADULT_KEY = "adult";
	final String CHILD_KEY = "child";
	final String SELL_UNIT_KEY = "sellUnit";
	final String AVAI_COUNT_KEY = "avaiCount";
	final String DESC_KEY = "desc";
	
	// "Rate"
	final String RATE_KEY = "rate";
	
	// "Payments"
	final String PAYMENTS_KEY = "payments";
	final String PAYMENT_KEY = "payment";
	final String EXTRA_KEY = "extra";
	
	final String KEY_PAYMENT_CHANNELS = "paymentChannels";
	final String kEY_PATMENT_CHANNEL = "paymentChannel";
	final String NAME_ATTR = "name";
	final String TOTAL_PRICE_KEY = "totalPrice";
	final String PRICE_KEY = "price";
	final String REFUND_KEY = "refund";
	final String ROOM_AVAIL_KEY = "roomAvai";
	final String CURRENCY_SYMBOL_KEY = "currencySymbol";
	
	/**
	 * Rooms, rates, payments and payment channels all take their id from this attribute. The code
	 * on the extra element is stored on the adapter instead.
	 */
	final String CODE_ATTR = "code";
	
	final String MEMBERCLASSES_KEY = "memberClasses";
	final String MEMBERCLASS_KEY = "memberClass";
	
	final String EXTRAREFUNDAVAIL_KEY = "extraRefundAvail";

	/**
	 * This is the plan being built between a plan or lplan start tag and its end tag. It is null
	 * outside a plan.
	 */
	HotelRoomItem item;
	/**
	 * The open room is non-null only between room tags. That is why name text goes to the room
	 * first.
	 */
	HotelRoomItem.Room room;
	HotelRoomItem.Payment payment;
	HotelRoomItem.PaymentChannel channel;
	HotelRoomItem.Rate rate;
	/**
	 * While a member class is open, rate, price, totalPrice and refund are stored on it instead of
	 * on the plan.
	 */
	HotelRoomItem.MemberClass memberClass;
	/**
	 * Holds the channels of the current payment. Both the payment start tag and the
	 * paymentChannels start tag begin a new list here.
	 */
	List<HotelRoomItem.PaymentChannel> channels;
	List<HotelRoomItem.MemberClass> memberClasses;
	
	/**
	 * These are copied from the enclosing source and sources elements into each new plan. They are
	 * cleared at those elements' end tags, so a plan outside them gets null.
	 */
	String tel;
	String providerID;
	String hotelID;
	
	public HotelRoomParser(HotelRoomItemAdapter adapter) {
		super.adapter = adapter;
	}
	
	/**
	 * Gets called when start tag is encountered.
	 * Create an new Item object
	 */
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(namespaceURI, localName, qName, attributes);
		if(localName.equals(SOURCES_KEY)) {
			// hotelId is read only from the sources element and kept until it ends, so plans in
			// every source under it get the hotel ID.
			hotelID = attributes.getValue(HOTEL_ID_ATTR);
		} else if(localName.equals(SOURCE_KEY)) {
			// tel and provider id apply to every plan until this source closes.
			tel = attributes.getValue(TEL_ATTR);
			providerID = attributes.getValue(PROVIDER_ID_ATTR);
		} else if(localName.equals(PLAN_KEY)) {
			LogUtils.d(TAG, "Start PLAN_KEY");
			// Each plan starts a fresh item stamped with the current tel, provider and hotel IDs.
			item = new HotelRoomItem();
			item.setTel(tel);
			item.setProviderID(providerID);
			item.setHotelID(hotelID);
		} else if(localName.equals(SALE_PLAN_KEY)) {
			LogUtils.d(TAG, "Start PLAN_KEY");
			item = new HotelRoomItem();
			// Only lplan marks the item as a sale. Both kinds close in the same branch of
			// endElement.
			item.setSale(true);
			item.setTel(tel);
			item.setProviderID(providerID);
			item.setHotelID(hotelID);
		} else if(localName.equals(ROOM_KEY)) {
			room = new HotelRoomItem.Room();
			room.setId(attributes.getValue(CODE_ATTR));
		} else if(localName.equals(RATE_KEY)) {
			rate = new HotelRoomItem.Rate();
			rate.setId(attributes.getValue(CODE_ATTR));
		} else if(localName.equals(PAYMENT_KEY)) {
			payment = new HotelRoomItem.Payment();
			payment.setId(attributes.getValue(CODE_ATTR));
			payment.setName(attributes.getValue(NAME_ATTR));
			channels = new ArrayList<HotelRoomItem.PaymentChannel>();
		} else if(localName.equals(EXTRA_KEY)) {
			// The message branch of endElement tests this code later. For an error description to
			// be stored, extra must come before message.
			adapter.setExtra_code(attributes.getValue(CODE_ATTR));
		} else if(KEY_PAYMENT_CHANNELS.equals(localName)) {
			// This replaces the list that payment began. The new list reaches the payment when
			// paymentChannels closes.
			channels = new ArrayList<HotelRoomItem.PaymentChannel>();
		} else if(localName.equals(kEY_PATMENT_CHANNEL)) {
			channel = new HotelRoomItem.PaymentChannel();
			channel.setId(attributes.getValue(CODE_ATTR));
		} else if(localName.equals(MEMBERCLASSES_KEY)) {
			memberClasses = new ArrayList<HotelRoomItem.MemberClass>();
		} else if(localName.equals(MEMBERCLASS_KEY)) {
			memberClass = new HotelRoomItem.MemberClass();
		}
	}

	/**
	 * Gets called when close tag is encountered
	 */
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Clearing these on close stops one source's tel and provider from reaching plans of the
		// next source.
		if(localName.equals(SOURCE_KEY)) {
			tel = null;
			providerID = null;
		} else if(localName.equals(SOURCES_KEY)) {
			hotelID = null;
		} else if(localName.equals(PLAN_KEY) || localName.equals(SALE_PLAN_KEY)) {
			LogUtils.d(TAG, "end PLAN_KEY");
			// The finished plan, whether plan or lplan, is handed to the adapter.
			adapter.add(item);
			item = null;
		} else if(localName.equals(ROOM_KEY)) {
			// The room is attached only at its end tag, after its child elements have filled it.
			item.setRoom(room);
			room = null;
		} else if(localName.equals(ROOM_AVAIL_KEY)) {
			item.setRoomAvail(StringUtils.getTrimedText(mBuffer.toString()));
		} else if(localName.equals(RATE_KEY)) {
			// A rate inside a member class belongs to that class. Otherwise it is the plan's rate.
			if (memberClass == null) {
				item.setRate(rate);
			} else {
				memberClass.setRate(rate);
			}
			rate = null;
		} else if(localName.equals(NAME_KEY)) {
			// Priority is room, then an open rate, then member class. For memberClass > rate > name
			// the text becomes the rate's name.
			if (room!= null) {
				room.setName(StringUtils.getTrimedText(mBuffer.toString()));
			} else if (memberClass != null && rate == null) {
				memberClass.setName(StringUtils.getTrimedText(mBuffer.toString()));
			} else if(rate != null){
				rate.setName(StringUtils.getTrimedText(mBuffer.toString()));
			}
		} else if(localName.equals(SERVICE_KEY)) {
			// These room fields are read only while a room is open.
			room.setService(StringUtils.getTrimedText(mBuffer.toString()));
		} else if(localName.equals(SELL_UNIT_KEY)) {
			room.setSellUnit(StringUtils.getTrimedText(mBuffer.toString()));
		} else if(localName.equals(ADULT_KEY)) {
			room.setAdult(StringUtils.getTrimedText(mBuffer.toString()));
		} else if(localName.equals(CHILD_KEY)) {
			room.setChild(StringUtils.getTrimedText(mBuffer.toString()));
		} else if(localName.equals(AVAI_COUNT_KEY)) {
			room.setAvaiCount(StringUtils.getTrimedText(mBuffer.toString()));
		} else if(localName.equals(DESC_KEY)) {
			room.setDescription(StringUtils.getTrimedText(mBuffer.toString()));
		} else if(localName.equals(PAYMENT_KEY)) {
			// Example: payment > paymentChannels > two paymentChannel. The paymentChannels start
			// replaces the list, both channels go into the new list, and that list is set on the
			// payment at both end tags before it is dropped here.
			payment.setChannels(channels);
			channels = null;
			item.setPayment(payment);
		} else if(localName.equals(kEY_PATMENT_CHANNEL)) {
			// A channel joins the current list at its end tag, after its code was read at its
			// start tag.
			channels.add(channel);
			channel = null;
		} else if(KEY_PAYMENT_CHANNELS.equals(localName)) {
			// The list is attached only when a payment is held.
			if (payment != null) {
				payment.setChannels(channels);
			}
		} else if(localName.equals(PRICE_KEY)) {
			// price, totalPrice and refund follow the same rule: they go to the member class when
			// one is open and to the plan otherwise.
			if (memberClass == null) {
				item.setPrice(StringUtils.getTrimedText(mBuffer.toString()));
			} else {
				memberClass.setPrice(StringUtils.getTrimedText(mBuffer.toString()));
			}
		} else if(localName.equals(GUESTTYPE_KEY)) {
			LogUtils.d(TAG, "end GUESTTYPE_KEY");
			item.setGuestType(StringUtils.getTrimedText(mBuffer.toString()));
		} else if(localName.equals(TOTAL_PRICE_KEY)) {
			if (memberClass == null) {
				item.setTotalPrice(StringUtils.getTrimedText(mBuffer.toString()));
			} else {
				memberClass.setTotalPrice(StringUtils.getTrimedText(mBuffer.toString()));
			}
		} else if(localName.equals(CURRENCY_SYMBOL_KEY)) {
			item.setCurrencySymbol(StringUtils.getTrimedText(mBuffer.toString()));
		} else if(localName.equals(REFUND_KEY)) {
			if (memberClass == null) {
				item.setRefund(StringUtils.getTrimedText(mBuffer.toString()));
			} else {
				memberClass.setRefund(StringUtils.getTrimedText(mBuffer.toString()));
			}
		} else if (localName.equals(GUARANTEE_KEY)) {
			LogUtils.d(TAG, "GUARANTEE is " + mBuffer.toString());
			// Unlike the other text fields, guarantee is stored untrimmed.
			item.setGuarantee(mBuffer.toString());
		} else if(localName.equals(EXTRAREFUNDAVAIL_KEY)) {
			// extraRefundAvail is stored only on an open member class.
			memberClass.setExtraRefundAvail(StringUtils.getTrimedText(mBuffer.toString()));
		} else if(localName.equals(MEMBERCLASS_KEY)) {
			// Clearing the field here sends later rate and price text back to the plan.
			memberClasses.add(memberClass);
			memberClass = null;
		} else if(localName.equals(MEMBERCLASSES_KEY)) {
			item.setMemberClasses(memberClasses);
			memberClasses = null;
		} else if (localName.equals("message")
				&& "0".equals(adapter.getExtra_code())) {
			adapter.setErrorDescription(mBuffer.toString());
		}
        // The base handler runs after this element's text has been read from mBuffer.
        super.endElement(namespaceURI, localName, qName);
	}
}
