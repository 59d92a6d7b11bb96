package cn.jalvetix.common.util;

/**
 * Fixed choices shared by the screens.
 */
public class Constants {

	/** Arrival time choices of the order form; the three lists are index-aligned. */
	public static final String[] ARRIVE_TIME_LIST = {
			"14:00-18:00", "18:00-20:00", "20:00-22:00", "22:00-23:59" };

	/** Sent as arrival_earliest_time ("HH:mm"). */
	public static final String[] ARRIVE_EARLIEST_TIME_LIST = {
			"14:00", "18:00", "20:00", "22:00" };

	/** Sent as arrival_latest_time ("HH:mm"). */
	public static final String[] ARRIVE_LATEST_TIME_LIST = {
			"18:00", "20:00", "22:00", "23:59" };
}
