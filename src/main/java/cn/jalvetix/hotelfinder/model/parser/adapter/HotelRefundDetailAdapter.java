/*
 * Binds BasicAdapter to HotelRewardDetail and declares no members of its own.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.HotelRewardDetail;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.BasicAdapter;

public class HotelRefundDetailAdapter extends BasicAdapter<HotelRewardDetail> {

}
