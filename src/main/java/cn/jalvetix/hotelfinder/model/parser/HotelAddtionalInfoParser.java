/*
 * Parses hotel price and availability data into HotelItem objects added to a
 * HotelAddtionalInfoAdapter. A hotel start tag creates an item from its id and lastMinute
 * attributes. The price and roomAvai children fill it from the buffered text, and the hotel end
 * tag adds the item and clears it. Text collection, whitespace included, is left entirely to
 * DefaultBasicParser.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelAddtionalInfoAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotelAddtionalInfoParser extends DefaultBasicParser<HotelAddtionalInfoAdapter> {
    public HotelItem item;
    final String SHOPFRONTS_KEY = "hotels>";
    final String SHOPFRONT_KEY = "hotel";
    final String ID_KEY = "id";
    final String LASTMINUTES_KEY = "lastMinute";
    final String PRICE_KEY = "price";
    final String ROOMAVAI_KEY = "roomAvai";
	
    public HotelAddtionalInfoParser (HotelAddtionalInfoAdapter adapter){
    	this.adapter = adapter;
    }
           
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (SHOPFRONT_KEY.equals(localName)) {
            item = new HotelItem();
            item.setId(attributes.getValue(ID_KEY));
            item.setLastMinute(attributes.getValue(LASTMINUTES_KEY));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
                    throws SAXException {
    	// item is null outside a hotel element, so price and roomAvai tags are expected only
    	// inside one.
    	if (SHOPFRONT_KEY.equals(localName)) {
    		adapter.add(item);
    		item = null;
    	}else if (PRICE_KEY.equals(localName)) {
        	item.setPrice(mBuffer.toString());
        }else if (ROOMAVAI_KEY.equals(localName)) {
        	item.setRoomAvai(mBuffer.toString());
        }
        super.endElement(uri, localName, qName);
    }
}
