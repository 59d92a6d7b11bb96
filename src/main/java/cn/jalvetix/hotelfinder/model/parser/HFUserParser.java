/*
 * Fills the user held by a UserAdapter from a user response. As each known element closes, its
 * buffered text is copied into the matching user field. Unknown elements are ignored, and text
 * chunks made only of whitespace never reach DefaultBasicParser.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.hotelfinder.model.parser.adapter.UserAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HFUserParser extends DefaultBasicParser<UserAdapter> {

	public HFUserParser(UserAdapter adapter) {
		this.adapter = adapter;
	}
	final String USERID_KEY = "uid";
	final String USERNAME_KEY = "uname";
	final String USERTEL_KEY = "mobile";
	final String USEREMAIL_KEY = "email";
	final String USERSCORE_KEY = "point";
	final String NUMTOREVIEW_KEY = "numToReview";
	final String INVITATIONCODE_KEY = "invitationCode";

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
		// adapter.getUser() is called for each field, so the adapter must already hold a user;
		// every value is stored as a string, point and numToReview included.
		if (USERID_KEY.equals(localName)) {
			adapter.getUser().setId(mBuffer.toString());
		} else if (USERNAME_KEY.equals(localName)) {
			adapter.getUser().setName(mBuffer.toString());
		} else if (USERTEL_KEY.equals(localName)) {
			adapter.getUser().setTelephone(mBuffer.toString());
		} else if (USEREMAIL_KEY.equals(localName)) { 
			adapter.getUser().setEmail(mBuffer.toString());
		} else if (USERSCORE_KEY.equals(localName)) { 
			adapter.getUser().setPoint(mBuffer.toString());
		} else if (NUMTOREVIEW_KEY.equals(localName)) { 
			adapter.getUser().setNumToReview(mBuffer.toString());
		} else if (INVITATIONCODE_KEY.equals(localName)) {
			adapter.getUser().setInvitationCode(mBuffer.toString());
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Drops chunks made only of whitespace, such as the indentation between tags, so they are
		// not passed on.
		if (!new String(ch, start, length).matches("\\s+")) {
			super.characters(ch, start, length);
		}
	}
}
