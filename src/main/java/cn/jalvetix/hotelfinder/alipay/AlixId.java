/*
 * Defines integer ids for remote calls, each one offset upward from a zero base value.
 */
package cn.jalvetix.hotelfinder.alipay;

/**
 * 本文件定义了安全支付客户端内部使用的一些常量
 *
 */
public final class AlixId {

	public final static int BASE_ID 				= 0;

	//远程调用的id编号
	public final static int RQF_PAY					= BASE_ID + 1;
	public final static int RQF_INSTALL_CHECK		= BASE_ID + 2;
}
