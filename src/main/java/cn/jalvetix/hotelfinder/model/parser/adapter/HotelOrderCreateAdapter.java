/*
 * Holds the order creation reply: the created order plus the payment details the server sends
 * beside it. A parser fills it through the setters, and callers read the values back through the
 * getters.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.Arguments;
import cn.jalvetix.hotelfinder.model.item.NormalOrderItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

/**
 * 下单请求返回 -- 适配器. Payment code, payment channel, tel and arguments are the ones given
 * outside the order element (code 1001 tells which payment the order still needs).
 */
public class HotelOrderCreateAdapter extends DefaultBasicAdapter {

	/**
	 * Null until setOrder is called.
	 */
	private NormalOrderItem mOrder;

	private String mTel;

	private String mPaymentCode;

	private String mPaymentChannel;

	/**
	 * Set only through setArguments, and kept apart from any arguments stored on the order itself.
	 */
	private Arguments mArguments;

	public NormalOrderItem getOrder() {
		return mOrder;
	}

	public void setOrder(NormalOrderItem order) {
		mOrder = order;
	}

	public String getTel() {
		return mTel;
	}

	public void setTel(String tel) {
		mTel = tel;
	}

	public String getPaymentCode() {
		return mPaymentCode;
	}

	public void setPaymentCode(String paymentCode) {
		mPaymentCode = paymentCode;
	}

	public String getPaymentChannel() {
		return mPaymentChannel;
	}

	public void setPaymentChannel(String paymentChannel) {
		mPaymentChannel = paymentChannel;
	}

	public void setArguments(Arguments arguments) {
		mArguments = arguments;
	}
}
