/*
 * Builds one HotelReviewItem per review element and adds it to the adapter when the review closes,
 * provided it has positive, negative or custom content. The type attribute of each content
 * element, remembered in contentType, sorts its text: 0 and 1 append to the positive and negative
 * builders, and 2 sets custom content directly. The builders' text is copied onto the item only
 * when contents closes.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.item.HotelReviewItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelReviewAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotelReviewListParser extends DefaultBasicParser<HotelReviewAdapter>{

    private static final String TAG = HotelReviewListParser.class.getSimpleName();
    private final String REVIEWS = "reviews";
    private final String REVIEW = "review";
    private final String USERNAME = "userName";
    private final String USERID = "userId";
    private final String ENTERDATETIME = "entryDatetime";
    private final String CONTENT = "content";
    private final String KEY_CONTENTS = "contents";
    private final String KEY_TYPE = "type";

    /**
     * Renewed at each review start, so no text carries over to the next review.
     */
    private StringBuilder positiveBuilder;
    private StringBuilder negativeBuilder;

    /**
     * Type attribute of the latest content element; it is not cleared, and values other than 0, 1
     * and 2 make endElement skip that content.
     */
    private String contentType;

    /**
     * Review now being parsed; null between reviews, so user, date and content elements are
     * expected inside a review.
     */
    HotelReviewItem item;
    public HotelReviewListParser(HotelReviewAdapter adapter){
        this.adapter = adapter;
        positiveBuilder = new StringBuilder();
        negativeBuilder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        LogUtils.w(TAG, "startElement() -- localName is " + localName);
        super.startElement(uri, localName, qName, attributes);
        if(REVIEW.equals(localName)) {
            item = new HotelReviewItem();
            positiveBuilder = new StringBuilder();
            negativeBuilder = new StringBuilder();
        } else if (CONTENT.equals(localName)) {
            contentType = attributes.getValue(KEY_TYPE);
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        LogUtils.w(TAG, "endElement() -- localName is " + localName);
        if (localName.equals(REVIEW)) {

            // A review with no positive, negative or custom text is not added; user name and date
            // alone do not make it count.
            if (!StringUtils.isTextEmpty(item.getPositiveContent())
                    || !StringUtils.isTextEmpty(item.getNegativeContent())
                    || !StringUtils.isTextEmpty(item.getCusomContent())) {
                LogUtils.w(TAG, "endElement() -- add item");
                adapter.add(item);
                positiveBuilder = new StringBuilder();
                negativeBuilder = new StringBuilder();
            }

            item = null;
        }else if(localName.equals(USERNAME)){
            item.setUserName(StringUtils.getTrimedText(mBuffer.toString()));
        } else if(localName.equals(USERID)){
            item.setUserId(StringUtils.getTrimedText(mBuffer.toString()));
        } else if(localName.equals(CONTENT)) {
            if ("0".equals(contentType)) {
                // Each piece is followed by a comma; example: type 0 texts clean and quiet give
                // clean,quiet, which the contents close trims to clean,quiet.
                positiveBuilder.append(StringUtils.getTrimedText(mBuffer.toString())).append(",");
            } else if ("1".equals(contentType)){
                negativeBuilder.append(StringUtils.getTrimedText(mBuffer.toString())).append(",");
            } else if ("2".equals(contentType)) {
                item.setCusomContent(StringUtils.getTrimedText(mBuffer.toString()));
            }
        } else if (KEY_CONTENTS.equals(localName)) {
            // Drops the single trailing comma; an empty builder leaves the item's field unset.
            String positiveDesc = positiveBuilder.toString();
            if(!StringUtils.isTextEmpty(positiveDesc)) {
                positiveDesc = positiveDesc.substring(0, positiveDesc.length() - 1);
                item.setPositiveContent(positiveDesc);
            }

            String negativeDesc = negativeBuilder.toString();
            if(!StringUtils.isTextEmpty(negativeDesc)) {
                negativeDesc = negativeDesc.substring(0, negativeDesc.length() - 1);
                item.setNegativeContent(negativeDesc);
            }
        } else if(localName.equals(ENTERDATETIME)){
            item.setEntryDatetime(StringUtils.getTrimedText(mBuffer.toString()));
        }
        super.endElement(uri, localName, qName);
    }
}
