/*
 * Binds ItemAdapter to PaymentChannel items and adds no members of its own.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.PaymentChannel;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

public class PaymentChannelAdapter extends ItemAdapter<PaymentChannel> {
}
