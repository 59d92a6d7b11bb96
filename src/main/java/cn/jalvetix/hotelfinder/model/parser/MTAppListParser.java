/*
 * Reads an apps list with SAX, creates an AppItem for each app element, and adds it to the adapter
 * when that element closes. The name, logo, url, price, desc and index elements inside an app each
 * set the matching field from the trimmed text in mBuffer.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.hotelfinder.model.item.AppItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.AppAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MTAppListParser extends DefaultBasicParser<AppAdapter> {
	final String NAME = "name";
	final String LOGO = "logo";
	final String URL = "url";
	final String PRICE = "price";
	final String DESC = "desc";
	final String INDEX = "index";
	final String APP = "app";
	final String APPS = "apps";
	final String TYPE_ATTR = "type";
	AppItem item;
	
	public MTAppListParser(AppAdapter adapter) {
		super.adapter = adapter;
	}
	
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(namespaceURI, localName, qName, attributes);
		// Apart from the base handler, the apps start tag has no effect.
		if(localName.equals(APPS)) {

		} else if(localName.equals(APP)) {
			item = new AppItem();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if(localName.equals(APP)) {
			// The item is handed over at its end tag and then cleared before the next app.
			adapter.add(item);
			item = null;
		} else if(localName.equals(NAME)) {
			item.setName(mBuffer.toString().trim());
		} else if(localName.equals(LOGO)) {
			item.setLogo(mBuffer.toString().trim());
		} else if(localName.equals(URL)) {
			item.setUrl(mBuffer.toString().trim());
		} else if(localName.equals(PRICE)) {
			item.setPrice(mBuffer.toString().trim());
		} else if(localName.equals(DESC)) {
			item.setDesc(mBuffer.toString().trim());
		} else if(localName.equals(INDEX)) {
			item.setIndex(mBuffer.toString().trim());
		}
        super.endElement(namespaceURI, localName, qName);
	}
}
