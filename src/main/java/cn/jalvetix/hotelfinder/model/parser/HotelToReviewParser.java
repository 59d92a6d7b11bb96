/*
 * Reads a hotels-to-review list with SAX and builds one ReviewHotel for each hotelToReview
 * element, adding it to the adapter when that element closes. A flag is set while parsing is
 * inside hotelsToReview. Only while the flag is set do the closing tags of a hotel's child
 * elements copy their trimmed text from mBuffer onto the current hotel.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.item.ReviewHotel;
import cn.jalvetix.hotelfinder.model.parser.adapter.ReviewHotelAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotelToReviewParser extends DefaultBasicParser<ReviewHotelAdapter>{
	private static final String TAG = HotelToReviewParser.class
			.getSimpleName();

	private static final String NODE_HOTELS = "hotelsToReview";
	private static final String NODE_HOTEL = "hotelToReview";

	private static final String NODE_HOTEL_ID = "hotelId";
	private static final String NODE_SOURCE_ID = "sourceId";
	private static final String NODE_HOTEL_NAME = "hotelName";
	private static final String NODE_ORDER_NO = "orderNo";
	private static final String NODE_CHECK_IN = "checkIn";
	private static final String NODE_CHECK_OUT = "checkOut";
	private static final String NODE_HOTEL_LOGO = "hotelLogo";
	private static final String NODE_HOTEL_ADDRESS = "hotelAddress";

	/**
	 * This is replaced at each hotelToReview start and is not cleared after it is added.
	 */
	private ReviewHotel hotelToReview;
	/**
	 * True only between the start and end tags of hotelsToReview.
	 */
	private boolean isToReview;

	/**
	 * 构造函数，传入要填充目标Adapter最为参数
	 * 
	 * @param adapter
	 *            最终要填充并返回的Adapter
	 */
	public HotelToReviewParser(ReviewHotelAdapter adapter) {

		// Each hotel parsed is added to this adapter.
		super.adapter = adapter;
	}

	/**
	 * 
	 * Gets called when start tag is encountered. Create a new
	 * ReviewHotel object
	 * 
	 */

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attributes) throws SAXException {
		LogUtils.w(TAG, "startElement() -- localName is " + localName);
		super.startElement(namespaceURI, localName, qName, attributes);

		if (NODE_HOTELS.equals(localName)) {
			isToReview = true;

		} else if (NODE_HOTEL.equals(localName)) {
			// A fresh object for each hotel keeps each added entry separate.
			hotelToReview = new ReviewHotel();
			return;
		}
	}
	
	/**
	 * Gets called when close tag is encountered
	 */

	public void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		LogUtils.w(TAG, "endElement() -- localName is " + localName);

		// Child fields are mapped only inside the hotelsToReview list and are ignored elsewhere.
		if(isToReview){
			if (NODE_HOTEL_ID.equals(localName)) {

				hotelToReview
						.setId(StringUtils.getTrimedText(mBuffer.toString()));

			} else if (NODE_SOURCE_ID.equals(localName)) {
				hotelToReview.setSourceId(StringUtils.getTrimedText(mBuffer
						.toString()));

			} else if (NODE_HOTEL_NAME.equals(localName)) {
				hotelToReview.setName(StringUtils.getTrimedText(mBuffer
						.toString()));

			} else if (NODE_ORDER_NO.equals(localName)) {
				hotelToReview.setOrderNo(StringUtils.getTrimedText(mBuffer
						.toString()));

			} else if (NODE_CHECK_IN.equals(localName)) {
				hotelToReview.setCheckIn(StringUtils.getTrimedText(mBuffer
						.toString()));

			} else if (NODE_CHECK_OUT.equals(localName)) {
				hotelToReview.setCheckOut(StringUtils.getTrimedText(mBuffer
						.toString()));

			} else if (NODE_HOTEL_LOGO.equals(localName)) {
				hotelToReview.setImg(StringUtils.getTrimedText(mBuffer
						.toString()));

			} else if (NODE_HOTEL_ADDRESS.equals(localName)) {
				hotelToReview.setAddress(StringUtils.getTrimedText(mBuffer
						.toString()));

			} else if (NODE_HOTEL.equals(localName)) {
				// The hotel is added at its end tag, after all its fields have been set.
				adapter.add(hotelToReview);

			}
			
		}
		// This is checked outside the guard, so the flag is cleared when the list closes.
		if (NODE_HOTELS.equals(localName)) {
			isToReview = false;

		}
		
		super.endElement(namespaceURI, localName, qName);
	}

}
