/*
 * Loads a city's hotel list from an XML file bundled in assets or from the server, and parses it
 * into the hotel adapter. Callers set the city ID and version through the setters before calling
 * getDataFromService. That method checks extraHotelVersionMap and the asset listing. It then
 * either starts a worker thread that reads the asset, or hands the request to NetworkManager with
 * this service as the parser. Both paths end in onDataParse unless the local path is given its own
 * parse listener; onDataParse saves the raw XML to a private file, parses it and records the
 * version through HotelDao, and results reach the download listener through the Handler.
 */
package cn.jalvetix.hotelfinder.service;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.dao.DaoFactory;
import cn.jalvetix.hotelfinder.model.dao.HotelDao;
import cn.jalvetix.hotelfinder.model.dao.IItemDao;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.param.HFHttpParam;
import cn.jalvetix.hotelfinder.model.parser.HotelListParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelItemAdapter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.xml.sax.SAXException;

/**
 * HotelService - 酒店列表服务<BR>
 * 部分城市的酒店列表随应用打包在 assets 中，版本足够新时直接从本地读取。<BR>
 */
public abstract class HotelService extends
		BasicService<HotelItem, HotelItemAdapter> {
	/**
	 * Prefix shared by the asset name (city_<id>.xml) and the private file that onDataParse writes
	 * (city_<id>, with no extension).
	 */
	public static final String CITY_PRE = "city_";
	private static final String TAG = HotelService.class.getSimpleName();
	/**
	 * A city missing from this map always downloads; for a city that is present, the stored value
	 * is compared against the requested version in getDataFromService.
	 */
	public static final Map<Integer, Integer> extraHotelVersionMap = new HashMap<Integer, Integer>();
	/**
	 * Created when the service is constructed, so posted callbacks run on the Looper of the
	 * constructing thread.
	 */
	private Handler mHandler = new Handler();
	private String mCityID = null;
	private String mVersion = null;

	static {
		// 城市ID -> 打包的酒店列表版本
		extraHotelVersionMap.put(1, 93);
		extraHotelVersionMap.put(609, 93);
		extraHotelVersionMap.put(540, 93);
		extraHotelVersionMap.put(242, 93);
		extraHotelVersionMap.put(180, 93);
		extraHotelVersionMap.put(3, 93);
		extraHotelVersionMap.put(542, 93);
		extraHotelVersionMap.put(491, 93);
	}

	public HotelService() {
		// onDataParse hands this inherited adapter to HotelListParser, which fills it.
		adapter = new HotelItemAdapter();
	}

	/**
	 * 若当前城市在 assets 中有不低于服务器版本的酒店列表，则从本地读取并解析，
	 * 否则从服务器下载。<BR>
	 */
	@Override
	public int getDataFromService(HFHttpParam requestItem,
			NetworkManager.OnHttpDownloadListener listener,
			final NetworkManager.OnDataParseListener parseListener) {
		LogUtils.w(TAG, "getDataFromService() -- start");

		// An unset or non-numeric version stays 0, so any bundled list counts as new enough.
		int curVersion = 0;
		try {
			curVersion = Integer.parseInt(mVersion);
		} catch (Exception e) {
		}

		// A missing or bad city ID stays 0, which is not a key in the map, so the request
		// downloads.
		int cityID = 0;
		try {
			cityID = Integer.parseInt(mCityID);
		} catch (Exception e) {
		}

		Integer version = extraHotelVersionMap.get(cityID);
		// A mapped city whose list is not in assets downloads, as a city not mapped does.
		try {
			if (version != null && mContext != null && !Arrays.asList(mContext.getAssets().list(""))
					.contains(CITY_PRE + mCityID + ".xml")) {
				version = null;
			}
		} catch (IOException e) {
			version = null;
		}

		final NetworkManager.OnHttpDownloadListener httpListener = listener;
		// The local path needs a non-empty uid other than "0", a bundled version and a context;
		// with bundled 93, a requested "95" fails and downloads, while "93" or an unset version
		// reads the asset.
		if (!StringUtils.isTextEmpty(requestItem.getUid())
				&& !"0".equals(requestItem.getUid()) && version != null
				&& mContext != null && version >= curVersion) {
			LogUtils.w(TAG, "getDataFromService() -- start to get hoel list from extra cache");
			mDownloadTaskID = ++NetworkManager.mDownLoadID;
			// The worker reports under this request's ID even if a later request replaces
			// mDownloadTaskID.
			final int localTaskID = mDownloadTaskID;
			Thread localCityThread = new Thread() {
				@Override
				public void run() {
					StringBuilder fileNameBuilder = new StringBuilder();
					fileNameBuilder.append(CITY_PRE).append(mCityID)
							.append(".xml");
					InputStream ins = null;
					try {
						ins = mContext.getAssets().open(
								fileNameBuilder.toString());
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (ins != null) {
						// The \\A delimiter makes the whole stream one token, so next() returns
						// the entire file.
						String result = new Scanner(ins, "UTF-8")
								.useDelimiter("\\A").next();
						if (parseListener != null) {
							final String parseResult = parseListener.onDataParse(
									localTaskID, result);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (httpListener != null) {
										httpListener.onHttpDownLoadDone(localTaskID, parseResult);
									}
								}
							});
						} else {
							// With no caller parser, onDataParse runs on this worker thread, so
							// the file write and the XML parse happen off the Handler's thread.
							final String parseResult = onDataParse(
									localTaskID, result);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (httpListener != null) {
										httpListener.onHttpDownLoadDone(localTaskID, parseResult);
									}
								}
							});
						}

						try {
							ins.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			};
			localCityThread.start();
		} else {
			// The service itself is passed as the parse callback, so downloaded XML also goes
			// through onDataParse.
			mDownloadTaskID = NetworkManager.instance().getXML(
					NetworkManager.getTask(requestItem, httpListener, this));
		}
		return mDownloadTaskID;
	}

	public void setCityID(String id) {
		mCityID = id;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	@Override
	public String onDataParse(int taskId, String result) {
		String state = null;
		// A task other than the latest request is not parsed and yields null.
		if (taskId == mDownloadTaskID) {
			PrintStream out = null;
			try {
				// The raw XML is written before parsing, so a SAXException leaves the file saved,
				// skips the DAO update and returns null.
				FileOutputStream fos = mContext.openFileOutput(CITY_PRE
						+ mCityID, Context.MODE_PRIVATE);
				out = new PrintStream(fos);
				out.print(result);
				out.flush();
				out.close();
				Xml.parse(result, new HotelListParser(adapter));

				HotelDao dao = (HotelDao) DaoFactory.getInstance()
						.createItemDao(IItemDao.HOTEL_TYPE);
				// Records the city with mVersion only after the parse succeeds.
				dao.update(mCityID, mVersion);
				state = "Success";
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
		return state;
	}
}
