/*
 * Parses a member bind reply into a MemberBindResultAdapter on top of the envelope handling of
 * DefaultBasicParser. The rank code is taken when a class element opens, and the rank name when a
 * name element closes.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.parser.adapter.MemberBindResultAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the member class of a bind reply as MemberInfoParser does: the rank code from the code
 * attribute of class, the rank name from the name element.
 */
public class BindMemberParser extends DefaultBasicParser<MemberBindResultAdapter> {

	private static final String NODE_CLASS = "class";
	private static final String NODE_NAME = "name";
	private static final String ATTR_CODE = "code";

	public BindMemberParser(MemberBindResultAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (NODE_CLASS.equals(localName)) {
			// Each class element overwrites the rank code, so the last one in the reply wins.
			adapter.setRankCode(StringUtils.getTrimedText(attributes.getValue(ATTR_CODE)));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (NODE_NAME.equals(localName)) {
			// Read before super.endElement, which clears mBuffer; a name element anywhere in the
			// reply sets it, not only one inside class.
			adapter.setRankName(StringUtils.getTrimedText(mBuffer.toString()));
		}
		super.endElement(uri, localName, qName);
	}
}
