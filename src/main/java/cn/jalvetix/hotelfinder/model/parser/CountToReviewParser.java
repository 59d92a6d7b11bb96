/*
 * Reads the integer in a numToReview element into a ReviewHotelCountAdapter. Every other element
 * is only logged and passed to DefaultBasicParser.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.parser.adapter.ReviewHotelCountAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CountToReviewParser extends DefaultBasicParser<ReviewHotelCountAdapter> {

	private static final String TAG = CountToReviewParser.class.getSimpleName();

	public CountToReviewParser(ReviewHotelCountAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		LogUtils.w(TAG, "element() -- localName is " + localName);
		if (localName.equals("numToReview")) {
			String countText = mBuffer.toString();
			countText = StringUtils.getTrimedText(countText);
			LogUtils.w(TAG, "countText is " + countText);
			// The text is trimmed first, so " 7 " gives 7; text that does not parse, such as
			// "abc", leaves the count at 0 and only prints a stack trace.
			int numToReview = 0;
			try {
				numToReview = Integer.parseInt(countText);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The adapter is set even when parsing fails, so it always receives a value.
			adapter.setNumToReview(numToReview);
		}
		super.endElement(uri, localName, qName);
	}
	
}
