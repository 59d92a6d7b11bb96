/*
 * Reads the per-city hotel data version from the data element once the base class has recorded its
 * code and uid.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelVersionAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the hotel data version of a city, from the version attribute of data.
 */
public class HotelVersionParser extends DefaultBasicParser<HotelVersionAdapter> {

	final String VERSION_KEY = "version";

	public HotelVersionParser(HotelVersionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Without the attribute the adapter's version stays as it was, which is null for a new
		// adapter.
		if (DATA_KEY.equals(localName) && attributes.getValue(VERSION_KEY) != null) {
			adapter.setVersion(StringUtils.getTrimedText(attributes.getValue(VERSION_KEY)));
		}
	}
}
