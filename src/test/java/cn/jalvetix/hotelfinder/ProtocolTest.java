/*
 * Sends the app's own request parameter classes through its services and NetworkManager to
 * StandInServer, and reads the replies with the app's parsers and adapters as the screens do. Both
 * send helpers block until the download listener has run and return the string it got. Each test
 * checks that result first, then inspects the adapter filled along the way, which adapter reads
 * back from a service. The tests cover city, hotel and room flows, the error envelope and
 * network-level failures.
 */
package cn.jalvetix.hotelfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.dao.CityDao;
import cn.jalvetix.hotelfinder.model.dao.DaoFactory;
import cn.jalvetix.hotelfinder.model.dao.HotelDao;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.item.HotelRoomItem;
import cn.jalvetix.hotelfinder.model.item.LocationItem;
import cn.jalvetix.hotelfinder.model.param.HFCityListParams;
import cn.jalvetix.hotelfinder.model.param.HFCityVersionParams;
import cn.jalvetix.hotelfinder.model.param.HFHotelAddOnParams;
import cn.jalvetix.hotelfinder.model.param.HFHotelListParams;
import cn.jalvetix.hotelfinder.model.param.HFHotelRoomParams;
import cn.jalvetix.hotelfinder.model.param.HFHotelVersionParams;
import cn.jalvetix.hotelfinder.model.param.HFHttpParam;
import cn.jalvetix.hotelfinder.model.param.HFUserLoginParams;
import cn.jalvetix.hotelfinder.model.parser.CityVersionParser;
import cn.jalvetix.hotelfinder.model.parser.HFUserParser;
import cn.jalvetix.hotelfinder.model.parser.HotelVersionParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.CityAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelAddtionalInfoAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelItemAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelRoomItemAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelVersionAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.UserAdapter;
import cn.jalvetix.hotelfinder.service.BasicService;
import cn.jalvetix.hotelfinder.service.CityService;
import cn.jalvetix.hotelfinder.service.HotelAddOnService;
import cn.jalvetix.hotelfinder.service.HotelRoomService;
import cn.jalvetix.hotelfinder.service.HotelService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;
import standin.server.StandInServer;

/**
 * The app's requests (its param classes, NetworkManager, services) against the server stand-in, read
 * with the app's parsers as the screens read them.
 */
public class ProtocolTest extends AppTest {

	/**
	 * Fixed stay dates shared by the hotel and room requests; the error test passes OUT twice so
	 * check-in equals check-out.
	 */
	private static final String IN = "2013-05-01", OUT = "2013-05-03";

	/** Sends as a screen does and returns what its download listener gets for this task. */
	private static String send(IService<?> service, HFHttpParam param, NetworkManager.OnDataParseListener parse) {
		final List<Object> done = new ArrayList<Object>();
		// getDataFromService returns the task id at once; the listener later puts its task and
		// result string into done, which the wait below polls.
		int id = service.getDataFromService(param, (task, result) -> {
			done.add(task);
			done.add(result);
		}, parse);
		waitUntil(() -> !done.isEmpty());
		// Matching the task id ties the result to this request rather than to any other sent
		// through the same service.
		assertEquals(id, done.get(0));
		return (String) done.get(1);
	}

	/** A simple-service request whose answer is parsed with the given parser, as the screens' onDataParse do. */
	private static String send(HFHttpParam param, ContentHandler parser) {
		// The callback reports "Success" only after Xml.parse has run the whole reply through the
		// SAX handler, and null on a parse error; the handler keeps what it read for the caller to
		// inspect.
		return send(ServiceFactory.instance().createService(IService.SIMPLE), param, (task, xml) -> {
			try {
				Xml.parse(xml, parser);
				return "Success";
			} catch (SAXException e) {
				return null;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> T adapter(IService<?> service) {
		// The cast is unchecked: the caller's variable decides T, and a wrong type fails only
		// where the value is used.
		return (T) ((BasicService<?, ?>) service).getDownloadAdapterData().get(0);
	}

	/** Splash: city_version, then city_list into the city table (emptied first, as on every newer version). */
	@Test
	public void cityVersionAndCityListFillTheCityTable() {
		CityAdapter version = new CityAdapter();
		// The version request with code "0" yields version 2 and no cities, which is why the list
		// request follows.
		assertEquals("Success", send(new HFCityVersionParams("0"), new CityVersionParser(version)));
		assertEquals("0", version.getCode());
		assertEquals("2", version.getVersion());
		assertEquals(0, version.size());

		CityService service = (CityService) ServiceFactory.instance().createService(IService.CITY);
		// With a null parse listener the service parses the reply itself, and its adapter is read
		// below.
		assertEquals("Success", send(service, new HFCityListParams("0"), null));
		CityAdapter cities = adapter(service);
		assertEquals("0", cities.getCode());
		assertEquals(4, cities.size());
		LocationItem shanghai = cities.findItemById("3");
		assertEquals("上海", shanghai.getName());
		assertEquals("shang hai", shanghai.getNamePinyin());
		assertEquals("2", shanghai.getHotIndex());
		assertEquals("31.2304", shanghai.getLat());

		CityDao dao = (CityDao) DaoFactory.getInstance().createItemDao(1);
		// Each round empties the table before saving, so after two rounds it must still hold
		// exactly 4 rows.
		for (int round = 0; round < 2; round++) {
			dao.deleteAll();
			dao.saveAllItem(cities.getAllCity());
		}
		List<LocationItem> stored = dao.findAllItems();
		assertEquals(4, stored.size());
		for (LocationItem c : stored) {
			LocationItem sent = cities.findItemById(c.getId());
			assertEquals(sent.getName(), c.getName());
			assertEquals(sent.getNamePinyin(), c.getNamePinyin());
			assertEquals(sent.getHotIndex(), c.getHotIndex());
			assertEquals(sent.getLon(), c.getLon());
			assertEquals(c.getName(), dao.findItemById(c.getId()).getName());
		}
	}

	/** Hotel list: version, the list (stored with its version for the next visit), then the add-on badges. */
	@Test
	public void hotelListIsStoredWithItsVersionAndTakesTheAddOn() throws Exception {
		HotelVersionAdapter version = new HotelVersionAdapter();
		assertEquals("Success", send(new HFHotelVersionParams("0", "1"), new HotelVersionParser(version)));
		assertEquals("0", version.getCode());

		HotelService service = (HotelService) ServiceFactory.instance().createService(IService.HOTEL);
		// City id, version and context are set before sending; the checks below show the service
		// then stores the list and its version for city 1.
		service.setCityID("1");
		service.setVersion(version.getVersion());
		service.setContext(RuntimeEnvironment.getApplication());
		assertEquals("Success", send(service, new HFHotelListParams("0", "1", IN, OUT), null));
		HotelItemAdapter hotels = adapter(service);
		assertEquals("0", hotels.getCode());
		// The list reply assigns a uid; the assertion message shows it if it falls below 5001.
		assertTrue(hotels.getUid(), Integer.parseInt(hotels.getUid()) >= 5001);
		assertEquals(24, hotels.size());
		assertNull("member-only hotels stay off the list", hotels.findItemById("125"));
		assertEquals("39.9147", hotels.findItemById("101").getLatitude());

		HotelDao dao = (HotelDao) DaoFactory.getInstance().createItemDao(3);
		assertEquals(version.getVersion(), dao.getVersion("1"));
		// findItemById returns a file name; that app file holds the raw list reply, including the
		// hotel names.
		InputStream saved = RuntimeEnvironment.getApplication().openFileInput(dao.findItemById("1"));
		assertTrue(new Scanner(saved, "UTF-8").useDelimiter("\\A").next().contains("如家快捷酒店(王府井店)"));
		saved.close();
		// update replaces the stored version only; the file name for city 1 stays city_1.
		dao.update("1", "96");
		assertEquals("96", dao.getVersion("1"));
		assertEquals("city_1", dao.findItemById("1"));

		HotelAddOnService addOn = (HotelAddOnService) ServiceFactory.instance().createService(IService.HOTEL_ADD_ON);
		assertEquals("Success", send(addOn, new HFHotelAddOnParams("0", "1", IN, OUT), null));
		HotelAddtionalInfoAdapter extra = adapter(addOn);
		assertEquals("0", extra.getCode());
		// mergeAddon writes the add-on data into the list by hotel id. Hotel 102 becomes
		// last-minute at 175, 109 is marked unavailable, and 101 keeps Y for availability and N
		// for last-minute.
		addOn.mergeAddon(extra, hotels);
		HotelItem sale = hotels.findItemById("102");
		assertEquals("Y", sale.getLastMinute());
		assertEquals("175", sale.getPrice());
		assertEquals("N", hotels.findItemById("109").getRoomAvai());
		assertEquals("Y", hotels.findItemById("101").getRoomAvai());
		assertEquals("N", hotels.findItemById("101").getLastMinute());
	}

	/** Room prices as the room list shows them: sale plans first, then bookable by price, full rooms last. */
	@Test
	public void roomPlansParseAndSortSaleFirstFullLast() {
		HotelRoomService service = (HotelRoomService) ServiceFactory.instance().createService(IService.HOTEL_ROOM);
		assertEquals("Success", send(service, new HFHotelRoomParams("0", "102", IN, OUT), null));
		HotelRoomItemAdapter rooms = adapter(service);
		assertEquals("0", rooms.getCode());
		rooms.sortAsPrice();
		StringBuilder order = new StringBuilder();
		for (HotelRoomItem r : rooms.getList()) {
			// Each room is written as its room id, "s" when on sale, then its availability value,
			// so the whole order compares as one string.
			order.append(r.getRoom().getId()).append(r.isSale() ? "s" : "").append(r.getRoomAvail()).append(' ');
		}
		// The sale plan R6 comes first, then R4, R1, R2 and R3, and R5, the only one with
		// availability 1, last.
		assertEquals("R6s0 R40 R10 R20 R30 R51 ", order.toString());
		// Index 4 is the R3 plan, paid in advance, with rate RT3 and three payment channels.
		HotelRoomItem prepay = rooms.get(4);
		assertEquals("2", prepay.getPayment().getId());
		assertEquals(3, prepay.getPayment().getChannels().size());
		assertEquals("RT3", prepay.getRate().getId());
		assertEquals("8", prepay.getProviderID());
		assertEquals("328", prepay.getPrice());
		assertEquals("需在线支付全部房费", prepay.getGuarantee());
	}

	/** A refused request comes as <data code="N"><message>: every parser keeps code and message, no items. */
	@Test
	public void errorEnvelopeGivesCodeAndMessage() {
		UserAdapter user = new UserAdapter();
		// "Success" here only means the error reply was parsed; the refusal shows in the code and
		// message kept by the adapter.
		assertEquals("Success", send(new HFUserLoginParams("0", "13800000000", "654321"), new HFUserParser(user)));
		assertEquals("3", user.getCode());
		assertEquals("密码错误", user.getErrorDescription());

		HotelRoomService service = (HotelRoomService) ServiceFactory.instance().createService(IService.HOTEL_ROOM);
		// OUT as both check-in and check-out is a zero-night stay, which comes back as code 9 with
		// no rooms.
		assertEquals("Success", send(service, new HFHotelRoomParams("0", "102", OUT, OUT), null));
		HotelRoomItemAdapter rooms = adapter(service);
		assertEquals("9", rooms.getCode());
		assertEquals("入住或离店日期有误", rooms.getErrorDescription());
		assertEquals(0, rooms.size());

		HotelVersionAdapter version = new HotelVersionAdapter();
		// City 999 gets code 1, and no version is set.
		assertEquals("Success", send(new HFHotelVersionParams("0", "999"), new HotelVersionParser(version)));
		assertEquals("1", version.getCode());
		assertEquals("暂不支持该城市", version.getErrorDescription());
		assertNull(version.getVersion());
	}

	/** Failures still reach the listener: "Http Err:<code>" for a non-200 answer, null with no server. */
	@Test
	public void networkFailuresReachTheListener() throws Exception {
		HFHttpParam missing = new HFHotelVersionParams("0", "1");
		missing.setURL("http://apps.hotelfinder.example/hotelfinder/missing.php");
		// A non-200 reply reaches the listener as "Http Err:" plus the status code, not as a
		// parser result.
		assertEquals("Http Err:404", send(missing, new HotelVersionParser(new HotelVersionAdapter())));

		// Stopping the server makes the connection fail; the finally block restarts it so later
		// tests still have a server.
		StandInServer.stop();
		try {
			// httpclient 4.5 reports a refused connection as a plain ConnectException (no
			// HttpHostConnectException, which would give "error_no_connect"): the listener gets null
			HotelVersionAdapter version = new HotelVersionAdapter();
			assertNull(send(new HFHotelVersionParams("0", "1"), new HotelVersionParser(version)));
			// No reply reached the parser, so the adapter's code stays null.
			assertNull(version.getCode());
		} finally {
			StandInServer.start();
		}
	}
}
