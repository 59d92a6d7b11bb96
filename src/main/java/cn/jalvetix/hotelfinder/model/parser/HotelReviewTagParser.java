/*
 * Builds one HotelReviewTag per tag element: id and type come from attributes at the opening tag,
 * the trimmed text becomes the value at the closing tag, and the finished tag is then added to the
 * adapter.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.item.HotelReviewTag;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelReviewTagAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotelReviewTagParser extends DefaultBasicParser<HotelReviewTagAdapter>{

    private static final String TAG = HotelReviewTagParser.class.getSimpleName();

    private static final String KEY_TAGS = "review_tags";
    private static final String KEY_TAG = "tag";
    private static final String KEY_ID = "id";
    private static final String KEY_TYPE = "type";

    private HotelReviewTag reviewTag;

    public HotelReviewTagParser(HotelReviewTagAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (KEY_TAG.equals(localName)) {
            reviewTag = new HotelReviewTag();
            // The id is stored as given, without the trimming applied to type.
            reviewTag.setId(attributes.getValue(KEY_ID));
            // A missing or non-numeric type attribute, for example x, makes parsing throw and
            // leaves type 0, while 3 gives 3.
            int type = 0;
            try {
                type = Integer.parseInt(StringUtils.getTrimedText(attributes.getValue(KEY_TYPE)));
            } catch (Exception e) {}

            reviewTag.setType(type);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if(KEY_TAG.equals(localName)) {
            reviewTag.setValue(StringUtils.getTrimedText(mBuffer.toString()));
            adapter.add(reviewTag);
        }
        super.endElement(uri, localName, qName);
    }
}
