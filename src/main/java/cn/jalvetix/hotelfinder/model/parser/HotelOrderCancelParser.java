/*
 * Parses an order cancellation response and records an error code and message on a
 * DefaultBasicAdapter only when the request failed. The code attribute of the data element decides
 * the outcome. A code of "0" means success and nothing is stored, while any other value, including
 * a missing attribute, sets mIsError and saves the code. The trimmed text of the message element
 * becomes the error description only once that flag is set, so data must open before message
 * closes.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotelOrderCancelParser extends DefaultBasicParser<DefaultBasicAdapter> {

    private static final String ATTR_CODE = "code";

    private static final String NODE_DATA = "data";

    private static final String NODE_MESSAGE = "message";

    private static final String SUCCESS_CODE = "0";

    /**
     * Gate for the message branch: it starts false, so a message in a successful response is
     * ignored.
     */
    private boolean mIsError;

    public HotelOrderCancelParser(DefaultBasicAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (NODE_DATA.equals(localName)) {
            String code = attributes.getValue(ATTR_CODE);
            // For example, code="0" leaves everything untouched, while code="12" stores "12"; the
            // code is stored untrimmed.
            if (!SUCCESS_CODE.equals(code)) {
                mIsError = true;
                adapter.setCode(code);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (NODE_MESSAGE.equals(localName) && mIsError) {
            adapter.setErrorDescription(StringUtils.getTrimedText(mBuffer.toString()));
        }
        super.endElement(uri, localName, qName);
    }
}
