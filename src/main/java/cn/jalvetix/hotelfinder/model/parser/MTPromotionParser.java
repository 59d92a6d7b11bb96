/*
 * Reads a promotions list with SAX. The num and version attributes of the promotions element go
 * straight onto the adapter. Each promotion element becomes a PromotionItem. Its id and isWebView
 * come from its own attributes, and the rest comes from the trimmed text of its child elements.
 * The item is added to the adapter when the promotion closes.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.hotelfinder.model.item.PromotionItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.PromotionAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MTPromotionParser extends DefaultBasicParser<PromotionAdapter> {
	final String PROMOTIONS = "promotions";
	final String NUM = "num";
	final String VERSION = "version";
	
	final String PROMOTION = "promotion";
	final String ID = "id";
	final String ISWEBVIEW = "isWebView";
	final String TITLE = "title";
	final String BODY = "body";
	final String LINK = "link";
	final String SHARETEXT = "shareText";
	final String SHARELINK = "shareLink";
	final String BANNER = "banner";
	final String ENDED = "ended";
	
	PromotionItem item;
	
	public MTPromotionParser(PromotionAdapter adapter) {
		super.adapter = adapter;
	}
	
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(namespaceURI, localName, qName, attributes);
		if(localName.equals(PROMOTIONS)) {
			// SAX getValue returns null for a missing attribute, so num and version may be null.
			adapter.num = attributes.getValue(NUM);
			adapter.version = attributes.getValue(VERSION);
		} else if(localName.equals(PROMOTION)) {
			item = new PromotionItem();
			// isWebView and id are read at the start tag. The other fields are filled later from
			// the text of child elements.
			item.setIsWebView(attributes.getValue(ISWEBVIEW));
			item.id = attributes.getValue(ID);
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if(localName.equals(PROMOTION)) {
			// The finished item is added here and cleared before the next promotion.
			adapter.add(item);
			item = null;
		} else if(localName.equals(TITLE)) {
			item.title = mBuffer.toString().trim();
		} else if(localName.equals(BODY)) {
			item.body = mBuffer.toString().trim();
		} else if(localName.equals(LINK)) {
			item.link = mBuffer.toString().trim();
		} else if(localName.equals(SHARETEXT)) {
			item.shareText = mBuffer.toString().trim();
		} else if(localName.equals(SHARELINK)) {
			item.shareLink = mBuffer.toString().trim();
		} else if(localName.equals(BANNER)) {
			item.banner = mBuffer.toString().trim();
		} else if(localName.equals(ENDED)) {
			// ended goes through a setter, unlike the fields above, which are assigned directly.
			item.setEnded(mBuffer.toString().trim());
		}
        super.endElement(namespaceURI, localName, qName);
	}
}
