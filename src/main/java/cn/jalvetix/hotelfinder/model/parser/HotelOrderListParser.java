/*
 * Turns an order-list XML response into order items through SAX callbacks: startElement creates
 * the item or sub-object an element opens and reads its attributes, and endElement copies the
 * collected text into whichever object is current. When an order closes, endElement passes it to
 * the adapter. An order inside orders becomes a NormalOrderItem and one inside boutiqueOrders a
 * BoutiqueOrderItem, but only items flagged as normal orders reach the adapter. Both callbacks
 * share the fields as a cursor: mIsNormalOrder records the enclosing list, mNodeType the open
 * sub-element, and the room, rate and arguments fields hold objects under construction until their
 * closing tag attaches them.
 */
package cn.jalvetix.hotelfinder.model.parser;

import android.util.Log;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.item.Arguments;
import cn.jalvetix.hotelfinder.model.item.BoutiqueOrderItem;
import cn.jalvetix.hotelfinder.model.item.NormalOrderItem;
import cn.jalvetix.hotelfinder.model.item.OrderItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelOrderAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX parser that builds one OrderItem per order element: a NormalOrderItem inside an orders list,
 * a BoutiqueOrderItem inside boutiqueOrders. Only normal orders are passed to the adapter.
 */
public class HotelOrderListParser extends DefaultBasicParser<HotelOrderAdapter>{

    private static final String TAG = HotelOrderListParser.class.getSimpleName();

    private static final String NODE_ORDERS = "orders";
    private static final String NODE_BOUTIQUE_ORDERS = "boutiqueOrders";

    private static final String NODE_ORDER = "order";
    private static final String NODE_HOTEL = "hotel";
    private static final String NODE_CITY_ID = "cityId";
    private static final String NODE_CITY_NAME = "cityName";
    private static final String NODE_PRICE = "price";
    private static final String NODE_CHECK_IN = "checkIn";
    private static final String NODE_CHECK_OUT = "checkOut";
    private static final String NODE_ROOMS = "rooms";
    private static final String NODE_REFUND = "refund";
    private static final String NODE_GUEST_NAME = "guestName";
    private static final String NODE_GUEST_MOBILE = "guestMobile";

    private static final String NODE_STATUS = "status";
    private static final String NODE_PREPAY_PRICE = "prepayPrice";

    private static final String NODE_TYPE = "type";

    private static final String NODE_NAME = "name";
    private static final String NODE_TOKEN = "token";
    private static final String NODE_TRADE_NO = "tradeNo";

    private static final String ATTR_NO = "no";
    private static final String ATTR_ID = "id";
    private static final String ATTR_SOURCE_ID = "source_id";
    private static final String NODE_ROOM = "room";
    private static final String NODE_RATE = "rate";
    private static final String ATTR_CODE = "code";
    private static final String NODE_ROOM_NIGHT_COUNT = "roomNightCount";

    private static final String NODE_PAYMENT_CHANNEL = "paymentChannel";

    private static final String NODE_MESSAGE = "message";
    private static final String NODE_ARGUMENTS = "arguments";
    private static final String NODE_PAYMENT = "payment";



    /**
     * Which child of the current order is open; endElement uses it to decide where shared element
     * names such as name and type belong, and each closing hotel, room, rate, arguments or payment
     * tag sets it back to ORDER.
     */
    private enum NodeType {
        HOTEL,

        ROOM,
        RATE,

        ARGUMENTS,
        PAYMENT,

        ORDER
    }

    /**
     * Item for the order now being parsed, of either kind; fields common to both kinds are written
     * through it.
     */
    private OrderItem orderItem;
    /**
     * Same object as orderItem while a normal order is open and null otherwise, so the null checks
     * in endElement skip normal-only fields such as checkIn or cityId for boutique orders.
     */
    private NormalOrderItem mNormalOrderItem;
    private BoutiqueOrderItem mBoutiqueOrderItem;
    /**
     * Room and rate under construction, created at their opening tag, then attached to a normal
     * order and cleared at their closing tag.
     */
    private NormalOrderItem.OrderRoom mOrderRoom;
    private NormalOrderItem.OrderRate mOrderRate;
    /**
     * Created when arguments opens and attached to the order of either kind when it closes.
     */
    private Arguments mOrderArguments;

    /**
     * Three-valued: true inside orders, false inside boutiqueOrders, null before either list opens
     * and after it closes.
     */
    private Boolean mIsNormalOrder;

    private NodeType mNodeType;


    public HotelOrderListParser(HotelOrderAdapter hotelOrderAdapter) {
        this.adapter = hotelOrderAdapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // While mIsError is set, opening tags are ignored.
        if (!mIsError) {

            // The enclosing list tag decides which kind of item each later order element creates.
            if (NODE_ORDERS.equals(localName)){
                mIsNormalOrder = true;
            } else if (NODE_BOUTIQUE_ORDERS.equals(localName)) {
                mIsNormalOrder = false;
            }

            if (localName.equals(NODE_ORDER)) {
                mNodeType = NodeType.ORDER;
                // mIsNormalOrder is unboxed here, so an order element is expected inside orders or
                // boutiqueOrders.
                if (mIsNormalOrder) {
                    orderItem = new NormalOrderItem();
                    // Normal orders take their number, id and source id from the attributes no, id
                    // and source_id; boutique orders read no attributes here.
                    orderItem.setOrderNumber(StringUtils.getTrimedText(attributes.getValue(ATTR_NO)));
                    orderItem.setId(StringUtils.getTrimedText(attributes.getValue(ATTR_ID)));
                    orderItem.setSourceId(StringUtils.getTrimedText(attributes.getValue(ATTR_SOURCE_ID)));
                    orderItem.setIsNormalOrder(true);
                    mNormalOrderItem = (NormalOrderItem) orderItem;
                } else {
                    mBoutiqueOrderItem = new BoutiqueOrderItem();
                    orderItem = mBoutiqueOrderItem;
                }
            } else if (localName.equals(NODE_HOTEL)) {
                // The hotel id comes from the id attribute; mNodeType becomes HOTEL so a nested
                // name or type element is read as the hotel's name or type.
                orderItem.setHotelId(StringUtils.getTrimedText(attributes.getValue(ATTR_ID)));
                mNodeType = NodeType.HOTEL;
            } else if (localName.equals(NODE_RATE)) {
                // Rate and room ids come from the code attribute, not id.
                mOrderRate = new NormalOrderItem.OrderRate();
                mOrderRate.setId(StringUtils.getTrimedText(attributes.getValue(ATTR_CODE)));
                mNodeType = NodeType.RATE;
            } else if (localName.equals(NODE_ROOM)) {
                Log.d(TAG, localName);

                mNodeType = NodeType.ROOM;
                mOrderRoom = new NormalOrderItem.OrderRoom();
                mOrderRoom.setId(StringUtils.getTrimedText(attributes.getValue(ATTR_CODE)));
            } else if (localName.equals(NODE_PAYMENT_CHANNEL)) {
                // Set straight from the attribute; paymentChannel leaves mNodeType unchanged.
                orderItem.setPaymentChanelCode(StringUtils.getTrimedText(attributes.getValue(ATTR_CODE)));
            } else if (localName.equals(NODE_ARGUMENTS)) {
                mNodeType = NodeType.ARGUMENTS;
                mOrderArguments = new Arguments();
            } else if(localName.equals(NODE_PAYMENT)){
                mNodeType = NodeType.PAYMENT;
                // Payment code and name are kept only on normal orders, the name attribute being
                // looked up with the NODE_NAME constant; for boutique orders the element only
                // moves mNodeType to PAYMENT.
                if(mNormalOrderItem != null) {
                    mNormalOrderItem.setPaymentCode(StringUtils.getTrimedText(attributes.getValue(ATTR_CODE)));
                    mNormalOrderItem.setPaymentName(StringUtils.getTrimedText(attributes.getValue(NODE_NAME)));
                }
            }

        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (!mIsError) {
            // Closing an order hands it to the adapter only when isNormalOrder is true, so
            // boutique orders are built but not added. Clearing mNormalOrderItem keeps normal-only
            // fields of a following boutique order from landing on this one.
            if (NODE_ORDER.equals(localName)) {
                if (orderItem != null && orderItem.isNormalOrder())
                    adapter.add(orderItem);
                mNormalOrderItem = null;
                mBoutiqueOrderItem = null;
                mNodeType = null;


            } else if (NODE_NAME.equals(localName)) {
                // Example: in <order><hotel id="7"><name>A</name></hotel><room
                // code="R1"><name>B</name></room></order>, A becomes the hotel name because
                // mNodeType is HOTEL, and B the room name because mNodeType is ROOM; a name closed
                // under any other mNodeType is ignored.
                LogUtils.d(TAG, "endElement() -- meet NODE_NAME");
                if (mNodeType == NodeType.HOTEL) {
                    LogUtils.d(TAG, "endElement() -- mNodeType is hotel");
                    orderItem.setHotelName(StringUtils.getTrimedText(mBuffer.toString()));
                    LogUtils.d(TAG, "endElement() -- orderItem.getHotelName is " + orderItem.getHotelName());
                } else if (mNodeType == NodeType.ROOM && mOrderRoom != null) {
                    mOrderRoom.setName(StringUtils.getTrimedText(mBuffer.toString()));
                } else if (mNodeType == NodeType.RATE && mOrderRate != null) {
                    mOrderRate.setName(StringUtils.getTrimedText(mBuffer.toString()));
                }
            } else if (NODE_TYPE.equals(localName)) {
                // Only a type inside hotel is stored; elsewhere it is ignored.
                if (mNodeType == NodeType.HOTEL) {
                    orderItem.setHotelType(StringUtils.getTrimedText(mBuffer.toString()));
                }
            }  else if (NODE_CITY_ID.equals(localName) && mNormalOrderItem != null) {
                mNormalOrderItem.setHotelLocationId(StringUtils.getTrimedText(mBuffer.toString()));
            } else if (NODE_CITY_NAME.equals(localName) && mNormalOrderItem != null) {
                mNormalOrderItem.setHotelLocationName(StringUtils.getTrimedText(mBuffer.toString()));
            } else if (NODE_PRICE.equals(localName)) {
                // price, guestName, guestMobile, status and prepayPrice apply to both order kinds,
                // so they are written through orderItem.
                orderItem.setPrice(StringUtils.getTrimedText(mBuffer.toString()));
            } else if (NODE_CHECK_IN.equals(localName) && mNormalOrderItem != null) {
                mNormalOrderItem.setCheckIn(StringUtils.getTrimedText(mBuffer.toString()));
            } else if (NODE_CHECK_OUT.equals(localName) && mNormalOrderItem != null) {
                mNormalOrderItem.setCheckOut(StringUtils.getTrimedText(mBuffer.toString()));
            } else if (NODE_ROOMS.equals(localName)  && mNormalOrderItem != null){
                mNormalOrderItem.setRoomCount(StringUtils.getTrimedText(mBuffer.toString()));
            } else if (NODE_REFUND.equals(localName) && mNormalOrderItem != null) {
                mNormalOrderItem.setRefund(StringUtils.getTrimedText(mBuffer.toString()));
            } else if (NODE_GUEST_NAME.equals(localName)) {
                orderItem.setGuestName(StringUtils.getTrimedText(mBuffer.toString()));
            } else if (NODE_GUEST_MOBILE.equals(localName)) {
                orderItem.setGuestMobile(StringUtils.getTrimedText(mBuffer.toString()));
            } else if (NODE_STATUS.equals(localName)) {
                orderItem.setStatus(StringUtils.getTrimedText(mBuffer.toString()));
            } else if (NODE_HOTEL.equals(localName)) {
                // Closing hotel returns the cursor to ORDER so later name or type elements no
                // longer count as hotel fields.
                mNodeType = NodeType.ORDER;
            } else if (NODE_TOKEN.equals(localName) && mOrderArguments != null) {
                mOrderArguments.setToken(StringUtils.getTrimedText(mBuffer.toString()));
            } else if (NODE_TRADE_NO.equals(localName) && mOrderArguments != null) {
                mOrderArguments.setTradeNo(StringUtils.getTrimedText(mBuffer.toString()));
            } else if (NODE_ROOM.equals(localName)) {
                // The finished room, like the rate below, is attached only to a normal order and
                // then cleared.
                mNodeType = NodeType.ORDER;
                if(mNormalOrderItem != null) {
                    mNormalOrderItem.setOrderRoom(mOrderRoom);
                }

                mOrderRoom = null;
            } else if(NODE_RATE.equals(localName)) {
                mNodeType = NodeType.ORDER;
                if(mNormalOrderItem != null) {
                    mNormalOrderItem.setOrderRate(mOrderRate);
                }

                mOrderRate = null;
            } else if (NODE_ARGUMENTS.equals(localName)) {
                mNodeType = NodeType.ORDER;
                orderItem.setArguments(mOrderArguments);
                mOrderArguments = null;
            } else if(NODE_PAYMENT.equals(localName)) {
                mNodeType = NodeType.ORDER;
            } else if (NODE_ORDERS.equals(localName)) {
                // Leaving either list resets mIsNormalOrder to null until the next list opens.
                mIsNormalOrder = null;
            } else if (NODE_BOUTIQUE_ORDERS.equals(localName)){
                mIsNormalOrder = null;
            } else if (NODE_PREPAY_PRICE.equals(localName)) {
                LogUtils.d(TAG, "endElement()-- meet NODE_PREPAY_PRICE");
                LogUtils.d(TAG, "endElement() -- mBuffer.toString is " + mBuffer.toString());
                orderItem.setPrepayPrice(StringUtils.getTrimedText(mBuffer.toString()));
            }


        }
        // The base endElement runs last, after this element's text has been read from mBuffer.
        super.endElement(uri, localName, qName);
    }

}
