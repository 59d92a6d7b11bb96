/*
 * Extends the envelope parsing with one text element whose trimmed value goes into the register
 * adapter.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.parser.adapter.HFRegisterAdapter;

import org.xml.sax.SAXException;

/**
 * Parses the register reply: the base code and message, plus the smsSent flag.
 */
public class HFUserRegisterParser extends DefaultBasicParser<HFRegisterAdapter> {

	final String SMS_SENT_KEY = "smsSent";

	public HFUserRegisterParser(HFRegisterAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (SMS_SENT_KEY.equals(localName)) {
			// Kept as text and taken from mBuffer before the base class clears it at the end of
			// the element.
			adapter.setSmsSent(StringUtils.getTrimedText(mBuffer.toString()));
		}
		super.endElement(uri, localName, qName);
	}
}
