/*
 * Parses refund details into a HotelRefundDetailAdapter: a refundDetail element opens a
 * HotelRewardDetail, its numRoom and total children fill it as text, and its closing tag adds it
 * to the adapter.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.item.HotelRewardDetail;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelRefundDetailAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Adds one HotelRewardDetail per refundDetail element, in document order; the caller takes entry
 * i as the refund for i + 1 rooms.
 */
public class HotelRefundDetailParser extends DefaultBasicParser<HotelRefundDetailAdapter> {

	private static final String NODE_REFUND_DETAIL = "refundDetail";
	private static final String NODE_NUM_ROOM = "numRoom";
	private static final String NODE_TOTAL = "total";

	private HotelRewardDetail mRewardDetail;

	public HotelRefundDetailParser(HotelRefundDetailAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (NODE_REFUND_DETAIL.equals(localName)) {
			mRewardDetail = new HotelRewardDetail();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// numRoom and total must lie inside refundDetail, where mRewardDetail is set; for example,
		// details with numRoom 1 and 2 land at indexes 0 and 1.
		if (NODE_NUM_ROOM.equals(localName)) {
			mRewardDetail.setNumRoom(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_TOTAL.equals(localName)) {
			mRewardDetail.setTotal(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (NODE_REFUND_DETAIL.equals(localName)) {
			adapter.add(mRewardDetail);
			// Cleared after adding so that a detail is never added twice.
			mRewardDetail = null;
		}
		super.endElement(uri, localName, qName);
	}
}
