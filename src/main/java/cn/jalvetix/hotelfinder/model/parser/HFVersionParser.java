/*
 * Parses a client_version response straight into an HFVersionAdapter, keeping its own text buffer
 * instead of using DefaultBasicParser. The buffer is cleared at every start tag and filled by
 * characters. As a result, each end tag reads only the text that came after the latest start tag.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.hotelfinder.model.parser.adapter.HFVersionAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HFVersionParser extends BasicParser {

	final String VERSION_ATTR = "version";
	final String FORCEUPDATE_ATTR = "forceUpdate";
	final String REASON_ATTR      = "reason";
	final String DESC_ATTR        = "description";
	final String URL_ATTR         = "url";
	final String VALUE_ATTR       = "value";

	private HFVersionAdapter adapter;
	
	public HFVersionParser(HFVersionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		mBuffer.delete(0, mBuffer.length());
		if (DATA_KEY.equals(localName)) {
			adapter.setCode(attributes.getValue(CODE_ATTR));
			// Version and forceUpdate are read only when the code attribute is "0"; the code
			// itself is stored in every case.
			if ("0".equals(attributes.getValue(CODE_ATTR))) {
				adapter.setVersion(attributes.getValue(VERSION_ATTR));
				adapter.setForceUpdate(attributes.getValue(FORCEUPDATE_ATTR));
			}
		}
		else if (URL_ATTR.equals(localName)){
			// The url comes from the value attribute, not from the element's text.
			adapter.setUrl(attributes.getValue(VALUE_ATTR));
		}
    }

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if (ERROR_KEY.equals(localName)) {
			adapter.setErrorDescription(mBuffer.toString());
		}
		if (REASON_ATTR.equals(localName)){
			adapter.setReason(mBuffer.toString());
		}
		else if (DESC_ATTR.equals(localName))
		{
			adapter.setDesc(mBuffer.toString());
		}
		
		super.endElement(uri, localName, qName);
	}

	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// BasicParser overrides none of the SAX callbacks, so the super calls reach
		// DefaultHandler's empty methods; the append is what collects the text.
		if (!new String(ch, start, length).matches("\\s+")) {
			super.characters(ch, start, length);
			mBuffer.append(ch, start, length);
		}
	}
}
