/*
 * Reads the review submit reply; besides the base envelope, it copies the message element's text
 * into the adapter's message field.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.parser.adapter.SubmitReviewResponseAdapter;

import org.xml.sax.SAXException;

/**
 * Keeps the message text whatever the code, since on success it is the text shown to the user.
 */
public class SubmitReviewParser extends DefaultBasicParser<SubmitReviewResponseAdapter> {

	public SubmitReviewParser(SubmitReviewResponseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (ERROR_KEY.equals(localName)) {
			// super.endElement then also stores the same text as the error description, so both
			// fields hold it.
			adapter.setMessage(StringUtils.getTrimedText(mBuffer.toString()));
		}
		super.endElement(uri, localName, qName);
	}
}
