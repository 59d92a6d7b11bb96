/*
 * Sets the common contract for data services: read from the local database, save an item, and
 * start a server fetch that returns a task ID, plus setters for the context and the service type.
 * The int constants are type codes. ServiceFactory.createService switches on some of them, and any
 * code it does not list yields null.
 */
package cn.jalvetix.hotelfinder.service;

import android.content.Context;

import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.param.HFHttpParam;

import java.util.List;

/**
 * IService是所有 Service 的接口要求<BR><BR>
 *
 * @param <E>
 */
public interface IService<E> {
	/**
	 * The codes are not contiguous; those used as case labels in ServiceFactory must stay
	 * distinct.
	 */
	public static final int HOTEL = 1;
	public static final int HOTEL_ROOM = 2;
	public static final int ORDER = 3;
	public static final int NOTICE = 4;
	public static final int USER = 5;
	public static final int COMMENT = 6;
	public static final int SHOWTIMES = 7;
	public static final int SIMPLE = 8;
	public static final int CITY = 9;
	public static final int HOTEL_BANK = 37;
	public static final int HOTEL_ADD_ON = 35;
	
	public static final int SEAT = 16;
	public static final int COUPON = 17;
	public static final int CAR = 18;
	public static final int POI = 19;
	public static final int SEARCH = 20;
	public static final int CANTEEN = 21;
	public static final int FLIGHT_CREDITCARD = 22;
	public static final int HOTEL_REVIEW = 23;
	public static final int HTML = 25;
	
	public static final int RULE_XML = 32;
	public static final int WEATHER = 34;
	public static final int REGION = 36;
	
	public static final int BUSINESS_RECOMMEND = 38;
	
	public static final int AVAILABILITY = 39;
	
	public static final int DISCLAIMER = 41;
	
	
	/**
	 * 拿本地数据
	 * 
	 * @return
	 */
	public List<E> getDataFromDB();

	public void saveData2DB(E item);

	/**
	 * 从服务器拿数据<BR><BR>
	 *
	 * @param requestItem
	 * @param listener
	 * @param parser
	 * @return 下载任务ID
	 */
	public int getDataFromService(final HFHttpParam requestItem,
			final NetworkManager.OnHttpDownloadListener listener,
			final NetworkManager.OnDataParseListener parser);

	/**
	 * HotelService takes the server path when no context has been set.
	 */
	public void setContext(Context context);

	public void setServiceType(int service);
}
