/*
 * Collects the payment-creation response into one Arguments object: the opening arguments tag
 * creates it, the closing tags of tradeNo, token, alipayContent and xml store their trimmed text
 * on it, and the closing arguments tag hands it to the adapter.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.item.Arguments;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelPaymentCreateAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotelPaymentCreateParser extends DefaultBasicParser<HotelPaymentCreateAdapter>{


    private static final String NODE_XML = "xml";
    private static final String NODE_ARGUMENTS = "arguments";
    private static final String NODE_TRADE_NO = "tradeNo";
    private static final String NODE_TOKEN = "token";
    private static final String NODE_ALIPAY_CONTENT = "alipayContent";

    /**
     * Created only when an arguments element opens, so tradeNo, token, alipayContent and xml
     * elements are expected inside it; before that it is null.
     */
    private Arguments mArguments;

    public HotelPaymentCreateParser(HotelPaymentCreateAdapter paymentCreateAdapter) {
        this.adapter = paymentCreateAdapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if(NODE_ARGUMENTS.equals(localName)) {
            mArguments = new Arguments();
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if(NODE_TRADE_NO.equals(localName)) {
            mArguments.setTradeNo(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_TOKEN.equals(localName)) {
            mArguments.setToken(StringUtils.getTrimedText(mBuffer.toString()));
        } else if(NODE_ALIPAY_CONTENT.equals(localName)) {
            mArguments.setAlipayContent(StringUtils.getTrimedText(mBuffer.toString()));
        } else if(NODE_XML.equals(localName)) {
            mArguments.setXml(StringUtils.getTrimedText(mBuffer.toString()));
        } else if(NODE_ARGUMENTS.equals(localName)) {
            // The adapter receives the object once arguments closes; a second arguments element
            // would create and pass a fresh object.
            adapter.setArguments(mArguments);
        }
        super.endElement(uri, localName, qName);
    }
}
