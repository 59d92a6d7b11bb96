/*
 * Parses the bank list reply into a HotelBankAdapter one item at a time: a bank element opens a
 * new item, its name child fills it, and its closing tag hands it to the adapter. mBankItem holds
 * the item being built between those events.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.item.HotelBankItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelBankAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds one HotelBankItem per bank element: the id from its attribute, the name from the name
 * element inside it.
 */
public class HotelBankListParser extends DefaultBasicParser<HotelBankAdapter> {

	private static final String NODE_BANK = "bank";
	private static final String NODE_NAME = "name";
	private static final String ATTR_ID = "id";

	private HotelBankItem mBankItem;

	public HotelBankListParser(HotelBankAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (NODE_BANK.equals(localName)) {
			mBankItem = new HotelBankItem();
			mBankItem.setId(StringUtils.getTrimedText(attributes.getValue(ATTR_ID)));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (NODE_NAME.equals(localName)) {
			// Relies on every name element lying inside a bank element, where mBankItem is set.
			mBankItem.setName(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_BANK.equals(localName)) {
			adapter.add(mBankItem);
			// Reset so that each item is added once and the next bank starts from a new object.
			mBankItem = null;
		}
		super.endElement(uri, localName, qName);
	}
}
