/*
 * Parses an order creation response with SAX, filling a HotelOrderCreateAdapter with either a full
 * NormalOrderItem or top-level payment details. An order element opens orderItem. Its attributes
 * give the hotel id, order number and id, and its children give price, dates, refund and phone;
 * closing it hands the item to the adapter. The payment, paymentChannel, tel and arguments
 * elements are routed by whether an order is open: inside one they go to orderItem, outside to the
 * adapter. An arguments element builds an Arguments object from its token, tradeNo, xml and prepay
 * children and attaches it on close.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.item.Arguments;
import cn.jalvetix.hotelfinder.model.item.NormalOrderItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelOrderCreateAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotelOrderCreateParser extends DefaultBasicParser<HotelOrderCreateAdapter> {
    
    /**
     * Tag for the debug lines written as elements close.
     */
    private static final String TAG = HotelOrderCreateParser.class.getSimpleName();

    final String ORDER_KEY = "order";

    final String NO_ATTR = "no";

    final String ID_ATTR = "id";

    final String HOTEL_ID_ATTR = "hotelId";

    final String PRICE_KEY = "totalPrice";

    final String CHECK_IN_KEY = "checkIn";

    final String CHECK_OUT_KEY = "checkOut";

    final String REFUND_KEY = "refund";

    final String TEL_KEY = "tel";

    final String STATUS_KEY = "status";

    final String PAYMENT_KEY = "payment";

    final String CODE_ATTR = "code";

    final String PAYMENTCHANNEL_KEY = "paymentChannel";

    final String ARGUMENTS_KEY = "arguments";

    final String TOKEN_KEY = "token";

    final String TRADENO_KEY = "tradeNo";

    final String XML_KEY = "xml";

    final String ALICONTENT_KEY = "alipayContent";

    final String PREPAY_KEY = "prepayTel";
    
    final String NODE_PREPAY_PRICE = "prepayPrice";

    public HotelOrderCreateParser(HotelOrderCreateAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Non-null only between an order element's start and end; this null check is what routes the
     * shared elements to the order or to the adapter.
     */
    private NormalOrderItem orderItem;

    /**
     * Set when arguments opens and cleared after it closes, so its child elements must sit inside
     * it.
     */
    private Arguments arguments;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals(ORDER_KEY)) {
            orderItem = new NormalOrderItem();
            // Attribute values are trimmed here, whereas HotelDetailParser and HotelListParser
            // store their attributes as given.
            orderItem.setHotelId(StringUtils.getTrimedText(attributes.getValue(HOTEL_ID_ATTR)));
            orderItem.setOrderNumber(StringUtils.getTrimedText(attributes.getValue(NO_ATTR)));
            orderItem.setId(StringUtils.getTrimedText(attributes.getValue(ID_ATTR)));
        } else if (localName.equals(PAYMENT_KEY)) {
            // payment and paymentChannel both read the same code attribute; <payment code="1">
            // inside an order sets the order's payment code to "1", and at top level it sets the
            // adapter's.
            if (orderItem != null)
                orderItem.setPaymentCode(StringUtils
                        .getTrimedText(attributes.getValue(CODE_ATTR)));
            else
                adapter.setPaymentCode(StringUtils.getTrimedText(attributes.getValue(CODE_ATTR)));
        } else if (localName.equals(PAYMENTCHANNEL_KEY)) {
            if (orderItem != null)
                orderItem.setPaymentChanelCode(StringUtils.getTrimedText(attributes
                        .getValue(CODE_ATTR)));
            else
                adapter.setPaymentChannel(StringUtils.getTrimedText(attributes.getValue(CODE_ATTR)));
        } else if (localName.equals(ARGUMENTS_KEY)) {
            // A new object for each arguments element, so values from an earlier block never carry
            // into a later one.
            arguments = new Arguments();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        LogUtils.d(TAG, "endElement() -- localName is " + localName);
        if (localName.equals(ORDER_KEY)) {
            // The order is handed over with every child value already set, because each child
            // element closes before its parent.
            adapter.setOrder(orderItem);
            orderItem = null;
        } else if (localName.equals(PRICE_KEY)) {
            orderItem.setPrice(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(CHECK_IN_KEY)) {
            orderItem.setCheckIn(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(CHECK_OUT_KEY)) {
            orderItem.setCheckOut(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(TEL_KEY)) {
            // A tel outside an order is the adapter's contact number; inside one, it becomes the
            // customer's number on the order.
            if (orderItem == null)
                adapter.setTel(StringUtils.getTrimedText(mBuffer.toString()));
            else
                orderItem.setCustomerTel(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(REFUND_KEY)) {
            orderItem.setRefund(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(ARGUMENTS_KEY)) {
            // The same open-order check as in startElement decides whether the payment arguments
            // belong to the order or to the response as a whole.
            if (orderItem != null)
                orderItem.setArguments(arguments);
            else
                adapter.setArguments(arguments);
            arguments = null;
        } else if (localName.equals(TOKEN_KEY)) {
            // This branch and the ones after it write into the current arguments object, which
            // exists only while the arguments element is open.
            arguments.setToken(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(TRADENO_KEY)) {
            arguments.setTradeNo(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(XML_KEY)) {
            arguments.setXml(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(ALICONTENT_KEY)) {
            arguments.setAlipayContent(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (PREPAY_KEY.equals(localName)) {
            arguments.setPrepayTel(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_PREPAY_PRICE.equals(localName)) {
            LogUtils.d(TAG, "endElement() -- NODE_PREPAY_PRICE");
            // The raw, untrimmed buffer is logged before the trimmed value is stored.
            LogUtils.d(TAG, "endElement() -- node_prepay_price is " + mBuffer.toString());
            arguments.setPrepayPrice(StringUtils.getTrimedText(mBuffer.toString()));
        }
        // The base class is called after mBuffer has been read for this element, the same order
        // the other parsers use.
        super.endElement(uri, localName, qName);
    }
}
