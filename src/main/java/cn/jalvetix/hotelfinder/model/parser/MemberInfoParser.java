/*
 * Reads a member-info response with SAX into a MemberItem and adds it to the adapter when the
 * member element closes. The member start tag creates the item. The class element's code attribute
 * is read at its start tag. Closing tags of the card number, full name, mobile, email, name and
 * point elements store their trimmed text from mBuffer. An element named name sets the class name,
 * not the member's full name.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.item.MemberItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.MemberItemAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MemberInfoParser extends DefaultBasicParser<MemberItemAdapter>{
    
    private static final String NODE_MEMBER = "member";
    
    private static final String NODE_CARD_NO = "cardNo";
    private static final String NODE_FULL_NAME = "fullName";
    private static final String NODE_MOBILE = "mobile";
    private static final String NODE_EMAIL = "email";
    private static final String NODE_CLASS = "class";
    private static final String NODE_POINT = "point";
    private static final String NODE_NAME = "name";
    
    private static final String ATTR_CODE = "code";
    
    
    /**
     * Created at the member start tag and kept after it is added.
     */
    private MemberItem mMemberItem;
    
    public MemberInfoParser(MemberItemAdapter adapter) {
        super.adapter = adapter;
    }
    
    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes attributes) throws SAXException {
        super.startElement(namespaceURI, localName, qName, attributes);
        if (NODE_MEMBER.equals(localName)) {
            mMemberItem = new MemberItem();
        } else if (NODE_CLASS.equals(localName)) {
            // The class code comes from an attribute, so it is read at the start tag. The class's
            // name text is read later, when name closes.
            mMemberItem.setClassCode(StringUtils.getTrimedText(attributes.getValue(ATTR_CODE)));
        }
            
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        
        if (NODE_CARD_NO.equals(localName)) {
            mMemberItem.setCardNumber(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_FULL_NAME.equals(localName)) {
            mMemberItem.setName(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_MOBILE.equals(localName)) {
            mMemberItem.setPhoneNumber(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_EMAIL.equals(localName)) {
            mMemberItem.setEmail(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_NAME.equals(localName)) {
            // Every name element sets the class name here. The member's own name comes from
            // fullName.
            mMemberItem.setClassName(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_POINT.equals(localName)) {
            mMemberItem.setScore(StringUtils.getTrimedText(mBuffer.toString()));
        }
        else if (NODE_MEMBER.equals(localName)) {
            // The member is added only after its child elements have set its fields.
            adapter.add(mMemberItem);
        }
            
            
        // The base handler runs after mBuffer has been read for this element.
        super.endElement(namespaceURI, localName, qName);
    }
}
