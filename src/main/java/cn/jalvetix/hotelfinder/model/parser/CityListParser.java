/*
 * Parses a city list response into LocationItem objects handed to a CityAdapter. A city start tag
 * creates an item from its id attribute. The child text elements fill its fields as each one
 * closes, and the city end tag adds the item to the adapter and clears it. Text chunks made only
 * of whitespace are dropped before they reach the shared handling.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.hotelfinder.model.item.LocationItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.CityAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CityListParser extends DefaultBasicParser<CityAdapter>{
	
	/**
	 * The city being built; it is null outside a city element, so name, latitude and the other
	 * field tags must appear inside one.
	 */
	private LocationItem item;
	final String LOCATIONGROUNP_KEY = "locationGroup";
	final String LOCATIONS_KEY = "cities";
	final String LOCATION_KEY = "city";
	final String ID_ATTR = "id";
	final String NAME = "name";
	final String NAME_PINYIN = "namePinyin";
	final String LAT = "latitude";
	final String LON = "longitude";
	final String HOTINDEX = "hotIndex";
	final String TYPE = "type";
	final String SUPPORTSUBSYS = "supportedSubSystem";
	
	public CityListParser(CityAdapter cityAdapter){
		adapter = cityAdapter;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(LOCATION_KEY)) {
			item = new LocationItem();
			item.setId(attributes.getValue(ID_ATTR));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Each field is read from mBuffer before super.endElement runs for the same tag.
		if (localName.equals(LOCATION_KEY)) {
			adapter.add(item);
			item = null;
		}else if (localName.equals(NAME)) {
			item.setName(mBuffer.toString());
		}else if (localName.equals(NAME_PINYIN)) {
			item.setNamePinyin(mBuffer.toString());
		}else if (localName.equals(LAT)) {
			item.setLat(mBuffer.toString());
		}else if (localName.equals(LON)) {
			item.setLon(mBuffer.toString());
		}else if (localName.equals(HOTINDEX)) {
			item.setHotIndex(mBuffer.toString());
		}else if (localName.equals(TYPE)) {
			item.setType(mBuffer.toString());
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Skips chunks that are whitespace only, such as the newline and indent between tags; a
		// chunk like "  abc " still passes whole.
		if (!new String(ch, start, length).matches("\\s+")) {
			super.characters(ch, start, length);
		}
	}
		
}
