/*
 * Adds no members to DefaultBasicAdapter; it only gives this response its own type.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

public class HotelOrderCancelAdatper extends DefaultBasicAdapter {

}
