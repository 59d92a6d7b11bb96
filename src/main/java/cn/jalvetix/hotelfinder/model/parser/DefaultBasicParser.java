/*
 * Base SAX handler for server replies. Subclasses set adapter in their constructors, call super
 * first in startElement and last in endElement, and read element text from mBuffer. The data
 * element's code decides mIsError and, with the uid, is copied into the adapter.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles the reply envelope: the code and uid of the data element and the message text. Element
 * text gathers in mBuffer, which is cleared when an element starts and after it ends, so
 * subclasses read it before calling super.endElement.
 */
public class DefaultBasicParser<T extends DefaultBasicAdapter> extends BasicParser {

	protected T adapter;

	/**
	 * Set from the data element: true unless its code is "0".
	 */
	protected boolean mIsError;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing at every start means a parent element's text holds only what follows its last
		// child.
		mBuffer.setLength(0);
		if (DATA_KEY.equals(localName)) {
			String code = attributes.getValue(CODE_ATTR);
			// A missing code attribute gives null, which also counts as an error; only the exact
			// text "0" clears the flag.
			mIsError = !"0".equals(code);
			if (adapter != null) {
				adapter.setCode(code);
				adapter.setUid(attributes.getValue(UID_ATTR));
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (ERROR_KEY.equals(localName) && adapter != null) {
			adapter.setErrorDescription(StringUtils.getTrimedText(mBuffer.toString()));
		}
		super.endElement(uri, localName, qName);
		mBuffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		mBuffer.append(ch, start, length);
	}
}
