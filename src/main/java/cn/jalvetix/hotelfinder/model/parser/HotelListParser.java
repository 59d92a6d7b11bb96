/*
 * Parses a hotel list XML with SAX, feeding summary attributes and one HotelItem per hotel element
 * into an ItemAdapter. The root hotels element supplies count, version and cityId. Each hotel
 * element opens a new item in the shared item field, and its child elements fill name, address,
 * logo, coordinates, price, star and type from trimmed mBuffer text. Closing the hotel element
 * decides whether the item is added. The child fields only make sense inside a hotel element,
 * since each one writes to the current item.
 */
package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotelListParser extends DefaultBasicParser<ItemAdapter<HotelItem>> {

    final String SHOP_FRONTS = "hotels";

    final String COUNT_ATTR = "count";

    final String VERSION_ATTR = "version";

    final String CITY_ID_ATTR = "cityId";

    final String SHOP_FRONT = "hotel";

    final String ID_ATTR = "id";

    final String TYPE_KEY = "type";

    final String RECOMMEND = "recommend";

    final String NAME = "name";

    final String LOGO = "logo";

    final String ADDRESS = "address";

    /**
     * Coordinates use the short element names lat and lng here, and the logo text is stored in the
     * item's img field.
     */
    final String LAT = "lat";

    final String LON = "lng";

    final String PRICE = "price";

    final String STAR = "star";

    public HotelListParser(ItemAdapter<HotelItem> adapter) {
        this.adapter = adapter;
    }

    /**
     * The hotel being built; it is set when a hotel element opens and reset to null after it is
     * checked on close.
     */
    HotelItem item;

    String type;

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals(SHOP_FRONTS)) {
            adapter.setCount(attributes.getValue(COUNT_ATTR));
            adapter.setVersion(attributes.getValue(VERSION_ATTR));
            adapter.setCityId(attributes.getValue(CITY_ID_ATTR));
        } else if (localName.equals(SHOP_FRONT)) {
            // id and recommend come from attributes, but type comes later from a child element, so
            // the filter on close only runs after every child has set its value.
            item = new HotelItem();
            item.setRecommend(attributes.getValue(RECOMMEND));
            item.setId(attributes.getValue(ID_ATTR));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Using "2".equals means a type that reads back as null keeps the item instead of
        // throwing; type text " 2 " trims to "2", so that hotel is dropped.
        if (localName.equals(SHOP_FRONT)) {
            // hotels of type "2" are left out of the list
            if (!"2".equals(item.getType()))
                adapter.add(item);
            item = null;
        } else if (localName.equals(NAME)) {
            item.setName(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(ADDRESS)) {
            item.setAddress(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(LOGO)) {
            item.setImg(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(LAT)) {
            item.setLatitude(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(LON)) {
            item.setLongitude(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(PRICE)) {
            item.setPrice(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(STAR)) {
            item.setStar(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(TYPE_KEY)) {
            item.setType(StringUtils.getTrimedText(mBuffer.toString()));
        }
        super.endElement(uri, localName, qName);
    }
}
