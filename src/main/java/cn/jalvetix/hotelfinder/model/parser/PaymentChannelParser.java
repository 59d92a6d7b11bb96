/*
 * Builds a list of PaymentChannel items in a PaymentChannelAdapter. Each paymentChannel element
 * opens one, with id and priority taken from its attributes; a name child sets its name, and the
 * closing tag adds it. Channels are added in reply order, and priority stays text and is not used
 * for sorting here.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.item.PaymentChannel;
import cn.jalvetix.hotelfinder.model.parser.adapter.PaymentChannelAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Adds one PaymentChannel per paymentChannel element. Its code attribute ("1" UMPay, "2" UnionPay,
 * "3" Alipay) becomes the id.
 */
public class PaymentChannelParser extends DefaultBasicParser<PaymentChannelAdapter> {

	private static final String NODE_PAYMENT_CHANNEL = "paymentChannel";
	private static final String NODE_NAME = "name";
	private static final String ATTR_CODE = "code";
	private static final String ATTR_PRIORITY = "priority";

	private PaymentChannel mChannel;

	public PaymentChannelParser(PaymentChannelAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (NODE_PAYMENT_CHANNEL.equals(localName)) {
			mChannel = new PaymentChannel();
			mChannel.setId(StringUtils.getTrimedText(attributes.getValue(ATTR_CODE)));
			mChannel.setPriority(StringUtils.getTrimedText(attributes.getValue(ATTR_PRIORITY)));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (NODE_NAME.equals(localName)) {
			// Assumes name elements appear only inside paymentChannel, where mChannel is set.
			mChannel.setName(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_PAYMENT_CHANNEL.equals(localName)) {
			adapter.add(mChannel);
			// Cleared so that the next channel starts from a new object.
			mChannel = null;
		}
		super.endElement(uri, localName, qName);
	}
}
