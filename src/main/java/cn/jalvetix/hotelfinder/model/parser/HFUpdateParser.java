/*
 * Parses a client update response into one UpdateItem that is passed to an UpdateAdapter. The data
 * start tag supplies the version and forceUpdate attributes. Reason, desc and each url child fill
 * the item as they close, and the data end tag hands the item over.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.hotelfinder.model.item.UpdateItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.UpdateAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HFUpdateParser extends DefaultBasicParser<UpdateAdapter> {

	final String KEY_DATA = "data";
	final String ATTR_VERSION = "version";
	final String ATTR_FORCEUPDATE = "forceUpdate";
	final String KEY_REASON = "reason";
	final String KEY_DESC = "desc";
	final String KEY_URLS = "urls";
	final String KEY_URL = "url";
	/**
	 * Created once in the constructor and set to null after the data end tag, so each instance
	 * parses a single response.
	 */
	private UpdateItem item;

	public HFUpdateParser(UpdateAdapter updateAdapter) {
		adapter = updateAdapter;
		item = new UpdateItem();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (KEY_DATA.equals(localName)) {
			item.version = attributes.getValue(ATTR_VERSION);
			item.setForceUpdate(attributes.getValue(ATTR_FORCEUPDATE));
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(KEY_DATA)) {
			adapter.add(item);
			item = null;
		} else if (localName.equals(KEY_REASON)) {
			item.reason = mBuffer.toString();
		} else if (localName.equals(KEY_DESC)) {
			item.desc = mBuffer.toString();
		} else if (localName.equals(KEY_URL)) {
			// Each url element appends to the list, so the urls keep document order.
			item.urlList.add(mBuffer.toString());
		} 

		super.endElement(uri, localName, qName);

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Chunks made only of whitespace are dropped here.
		if (!new String(ch, start, length).matches("\\s+")) {
			super.characters(ch, start, length);
		}
	}

}
