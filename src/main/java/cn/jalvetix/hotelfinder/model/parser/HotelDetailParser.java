/*
 * Reads one hotel's detail XML through SAX callbacks and copies the values onto the
 * HotelDetailAdapter passed to the constructor. When the hotel element opens, its attributes set
 * id, recommend and type. Text fields such as name, address, coordinates and description are taken
 * from the trimmed contents of mBuffer as each element closes. Images are gathered in two shared
 * fields: an images element opens a fresh list, each image element builds one ImageItem whose url
 * child fills it in, and the list goes to the adapter when images closes.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.item.ImageItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelDetailAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotelDetailParser extends DefaultBasicParser<HotelDetailAdapter> {

    final String ID_ATTR = "id";

    final String RECOMMEND_ATTR = "recommend";

    final String TYPE_ATTR = "type";

    final String NAME_KEY = "name";

    final String ADDRESS_KEY = "address";

    final String LOGO_KEY = "logo";

    final String LAT_KEY = "latitude";

    final String LON_KEY = "longitude";

    final String STAR_RATING_KEY = "starRating";

    final String DIRECTIONS_KEY = "directions";

    final String DESC_KEY = "desc";

    final String IMAGES_KEY = "images";

    final String IMAGE_KEY = "image";

    final String TITLE_ATTR = "title";

    final String URL_KEY = "url";

    /**
     * Element name whose attributes carry the hotel's id, recommend and type.
     */
    final String SHOP_FRONT_KEY = "hotel";

    public HotelDetailParser(HotelDetailAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Null before the first images element opens and again after each one closes.
     */
    List<ImageItem> images;

    /**
     * The image whose title and url are being filled in; it is added to images and cleared when
     * its image element ends.
     */
    ImageItem image;

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Only these three elements are read at start time, from their attributes; every other
        // element is handled on close from its text.
        if (localName.equals(SHOP_FRONT_KEY)) {
            adapter.setId(attributes.getValue(ID_ATTR));
            adapter.setRecommend(attributes.getValue(RECOMMEND_ATTR));
            adapter.setType(attributes.getValue(TYPE_ATTR));
        } else if (localName.equals(IMAGES_KEY)) {
            images = new ArrayList<ImageItem>();
        } else if (localName.equals(IMAGE_KEY)) {
            image = new ImageItem();
            image.setTitle(attributes.getValue(TITLE_ATTR));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(IMAGES_KEY)) {
            adapter.setImages(images);
            // Dropping the reference leaves the handed-over list held by the adapter alone, and
            // the next images element creates its own list.
            images = null;
        } else if (localName.equals(IMAGE_KEY)) {
            // The image is appended only when it closes, so its url, set when the nested url
            // element ended earlier, is already in place.
            images.add(image);
            image = null;
        } else if (localName.equals(URL_KEY)) {
            image.setUrl(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(NAME_KEY)) {
            adapter.setName(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(ADDRESS_KEY)) {
            adapter.setAddress(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(LOGO_KEY)) {
            adapter.setLogo(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(LAT_KEY)) {
            adapter.setLat(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(LON_KEY)) {
            adapter.setLon(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(STAR_RATING_KEY)) {
            adapter.setStarRating(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(DIRECTIONS_KEY)) {
            adapter.setDirections(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(DESC_KEY)) {
            adapter.setDescription(StringUtils.getTrimedText(mBuffer.toString()));
        }
        // The base class is called last, after mBuffer has been read for this element.
        super.endElement(uri, localName, qName);
    }

}
