/*
 * Handles the city list version reply by reading one attribute of the data element after the base
 * class has recorded the code and uid.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.parser.adapter.CityAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the city list version, from the version attribute of data. The
 * adapter is the app-wide city list, so only its version (and the base code) is touched.
 */
public class CityVersionParser extends DefaultBasicParser<CityAdapter> {

	final String VERSION_KEY = "version";

	public CityVersionParser(CityAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// When the version attribute is absent, the shared adapter keeps its earlier version
		// instead of being set to null.
		if (DATA_KEY.equals(localName) && attributes.getValue(VERSION_KEY) != null) {
			adapter.setVersion(StringUtils.getTrimedText(attributes.getValue(VERSION_KEY)));
		}
	}
}
