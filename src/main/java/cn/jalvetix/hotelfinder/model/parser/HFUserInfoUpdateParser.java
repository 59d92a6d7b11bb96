/*
 * Adds one element to the base envelope parsing and stores its trimmed text in the adapter as the
 * update flag.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.parser.adapter.HFUserInfoUpdateAdapter;

import org.xml.sax.SAXException;

/**
 * Parses the replies to the verify code, password reset and user info update requests. Besides
 * the base code and message it reads the update element.
 */
public class HFUserInfoUpdateParser extends DefaultBasicParser<HFUserInfoUpdateAdapter> {

	final String UPDATE_KEY = "update";

	public HFUserInfoUpdateParser(HFUserInfoUpdateAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (UPDATE_KEY.equals(localName)) {
			// Read before super.endElement clears mBuffer; the last update element in the reply
			// wins.
			adapter.setUpdate(StringUtils.getTrimedText(mBuffer.toString()));
		}
		super.endElement(uri, localName, qName);
	}
}
