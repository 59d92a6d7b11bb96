/*
 * Checks rules the hotel list and login depend on, without going through their screens. These are
 * Filter's matching and condition count, HotelMapListActivity's private distance sort (reached by
 * reflection), the favourites DAO's grouping by city, the saved password, and StringUtils' phone
 * and e-mail checks. The hotel helper builds bare HotelItem objects, so each test sets only the
 * fields its rule reads. The matching helper returns, in argument order, the ids of those hotels
 * the Filter passes.
 */
package cn.jalvetix.hotelfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.amap.mapapi.core.GeoPoint;

import cn.jalvetix.common.util.Filter;
import cn.jalvetix.common.util.Filter.RateType;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.activity.HotelMapListActivity;
import cn.jalvetix.hotelfinder.model.dao.DaoFactory;
import cn.jalvetix.hotelfinder.model.dao.HotelFavoriteDao;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.item.LocationItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelItemAdapter;

/** Rules under the hotel list (filter, distance sort), the favourites store and the saved login. */
public class ModelRulesTest extends AppTest {

	private static HotelItem hotel(String id, String name, String star, String price, String lat, String lon) {
		HotelItem h = new HotelItem();
		h.setId(id);
		h.setName(name);
		h.setStar(star);
		h.setPrice(price);
		h.setLatitude(lat);
		h.setLongitude(lon);
		return h;
	}

	private static List<String> matching(Filter filter, HotelItem... hotels) {
		List<String> ids = new ArrayList<String>();
		for (HotelItem h : hotels) {
			if (filter.isMatch(h)) {
				ids.add(h.getId());
			}
		}
		return ids;
	}

	/** FilterWindow's submit: reset, keyword, rates, brands, then min and max price from the bar. */
	private static Filter submit(Filter f, String keyword, List<RateType> rates, List<String> brands, int min, int max) {
		f.reset();
		f.setKeyWord(keyword);
		f.setRates(rates);
		f.setBrandList(brands);
		f.setMinPrice(min);
		f.setMaxPrice(max);
		return f;
	}

	@Test
	public void filterKeepsHotelsPassingEveryChosenCondition() {
		HotelItem rujia = hotel("101", "如家快捷酒店(王府井店)", "2", "199", null, null);
		HotelItem hanting = hotel("102", "汉庭酒店(西单店)", "2", "219", null, null);
		HotelItem jinghua = hotel("115", "京华商务酒店", "3", "399", null, null);
		HotelItem beijing = hotel("107", "北京饭店", "5", "1280", null, null);
		HotelItem[] all = {rujia, hanting, jinghua, beijing};
		List<RateType> none = Collections.emptyList();
		List<String> noBrand = Collections.emptyList();

		// A blank keyword and the full 0 to 3000 range count as no condition, so all four hotels
		// pass.
		Filter f = submit(new Filter(), " ", none, noBrand, 0, 3000);
		assertEquals(0, f.getConditionCount());
		assertEquals(4, matching(f, all).size());

		// Rates, brands and a raised minimum make three conditions. Hotel 101 at 199 is under the
		// 200 minimum, and 115 and 107 fail the brand list, so only 102 at 219 remains.
		submit(f, "", Arrays.asList(RateType.ECONOMY), Arrays.asList("如家", "汉庭"), 200, 3000);
		assertEquals(3, f.getConditionCount());
		assertEquals(Arrays.asList("102"), matching(f, all));

		// a new submit replaces the earlier choice instead of adding to it
		submit(f, "", Arrays.asList(RateType.THREE, RateType.FIVE), noBrand, 0, 500);
		// Two rates make one condition and the lowered maximum the second; 115 (star 3, price 399)
		// passes, while 107 at 1280 is over 500.
		assertEquals(2, f.getConditionCount());
		assertEquals(Arrays.asList("115"), matching(f, all));

		submit(f, "饭店", none, noBrand, 0, 3000);
		assertEquals(1, f.getConditionCount());
		// Only hotel 107's name contains the keyword; the others end in a different word.
		assertEquals(Arrays.asList("107"), matching(f, all));

		// the bar's open top sets no upper limit
		submit(f, "", none, noBrand, 1000, 3000);
		assertEquals(Arrays.asList("107", "108"), matching(f, beijing, hotel("108", "国贸大酒店", "5", "3280", null, null)));
	}

	/** The list screen's own distance sort (binary insertion): every hotel with a position kept, nearest first. */
	@Test
	public void distanceSortKeepsEveryHotelNearestFirst() throws Exception {
		// The activity is only created, not set up: sortAsDistance reads just mDestPoint, which is
		// set directly below.
		HotelMapListActivity screen = Robolectric.buildActivity(HotelMapListActivity.class).get();
		Field dest = HotelMapListActivity.class.getDeclaredField("mDestPoint");
		dest.setAccessible(true);
		// The integers are the destination's latitude and longitude times one million (39.9042,
		// 116.4074), while hotel positions are decimal strings.
		dest.set(screen, new GeoPoint(39904200, 116407400));
		Method sort = HotelMapListActivity.class.getDeclaredMethod("sortAsDistance", HotelItemAdapter.class);
		sort.setAccessible(true);

		HotelItemAdapter hotels = new HotelItemAdapter();
		// Positions 0 and 14 are identical, so the sort must keep hotels with equal distances
		// rather than drop one.
		double[][] at = {{39.9147, 116.4108}, {39.9110, 116.3740}, {39.8990, 116.3980}, {39.9410, 116.4350},
				{39.9080, 116.4350}, {39.9087, 116.4600}, {39.9095, 116.4105}, {39.9090, 116.4590}, {39.9400, 116.3550},
				{39.9330, 116.4540}, {39.9830, 116.3160}, {39.9920, 116.3380}, {39.9030, 116.4270}, {39.9960, 116.4700},
				{39.9147, 116.4108}, {39.9160, 116.4120}, {39.9500, 116.4600}, {39.9700, 116.3250}, {39.8810, 116.4150}};
		for (int i = 0; i < at.length; i++) {
			hotels.add(hotel("" + i, "h" + i, "2", "199", "" + at[i][0], "" + at[i][1]));
		}
		// This hotel has no coordinates; the size check below shows the sort leaves it out,
		// keeping only the 19 positioned hotels.
		hotels.add(hotel("nowhere", "h", "2", "199", null, null));
		sort.invoke(screen, hotels);

		assertEquals(at.length, hotels.size());
		for (int i = 1; i < hotels.size(); i++) {
			assertTrue("row " + i, hotels.get(i - 1).getDistanceDouble() <= hotels.get(i).getDistanceDouble());
		}
		// Hotel 6 lies about 0.005° north and 0.003° west of the destination, the smallest offset
		// in the table, so it comes first with distance text 0.64.
		assertEquals("6", hotels.get(0).getId());
		assertEquals("0.64", hotels.get(0).getDistance());
	}

	@Test
	public void favouritesAreGroupedByCityAndEmptyCitiesDrop() {
		HotelFavoriteDao dao = (HotelFavoriteDao) DaoFactory.getInstance().createItemDao(5);
		dao.deleteAll();
		HotelItem a = hotel("101", "如家快捷酒店(王府井店)", "2", "199", "39.9147", "116.4108");
		HotelItem b = hotel("107", "北京饭店", "5", "1280", "39.9095", "116.4105");
		HotelItem c = hotel("301", "如家快捷酒店(人民广场店)", "2", "229", "31.2320", "121.4740");
		HotelItem noCity = hotel("999", "无城市", "2", "1", null, null);
		a.setCityId("1");
		a.setCityName("北京");
		b.setCityId("1");
		b.setCityName("北京");
		c.setCityId("3");
		c.setCityName("上海");
		// Hotel a is saved twice and noCity has no city; the checks below show the repeat adds no
		// second row and the city-less hotel is not stored.
		for (HotelItem h : new HotelItem[] {a, b, c, a, noCity}) {
			dao.saveItem(h);
		}
		assertNull(dao.findItemById("999"));
		assertEquals("1", dao.findItemById("107").getCityId());

		List<LocationItem> cities = dao.getCityList();
		List<List<HotelItem>> groups = dao.getHotelListsGroupByCity();
		assertEquals(2, cities.size());
		assertEquals(2, groups.size());
		for (int i = 0; i < cities.size(); i++) {
			for (HotelItem h : groups.get(i)) {
				assertEquals(cities.get(i).getId(), h.getCityId());
			}
		}
		// The test does not fix the order of cities, so the group for city 1 is found through the
		// city list; it holds only 101 and 107.
		assertEquals(2, groups.get(cities.get(0).getId().equals("1") ? 0 : 1).size());

		dao.deleteItem(c);
		dao.deleteItem(a);
		// Removing the only city-3 hotel drops that city from the list, while city 1 stays as long
		// as 107 is saved.
		assertEquals(1, dao.getCityList().size());
		assertEquals("北京", dao.getCityList().get(0).getName());
		assertEquals("107", dao.getHotelListsGroupByCity().get(0).get(0).getId());
		dao.deleteItem(b);
		// With no favourites left, grouping gives an empty list, not a list holding one empty
		// group.
		assertTrue(dao.getHotelListsGroupByCity().isEmpty());
	}

	/** The remembered password comes back as typed; checks of phone numbers pick the right message. */
	@Test
	public void savedPasswordRoundTripsAndPhonesAreChecked() {
		HotelFinderApplication app = (HotelFinderApplication) RuntimeEnvironment.getApplication();
		// The cases cover plain digits, spaces, symbols, non-ASCII text and the empty string.
		for (String pwd : new String[] {"123456", "pä ss/+=中文密码&1", ""}) {
			app.saveUserLoginPwd(pwd);
			assertEquals(pwd, app.getUserLoginPwd());
		}
		app.saveUserLoginPwd("123456");
		// Dumping every entry of MTPref shows the plain password is stored nowhere in it.
		String stored = app.getSharedPreferences("MTPref", Context.MODE_PRIVATE).getAll().toString();
		assertFalse(stored, stored.contains("123456"));
		// the form sent to the server: fixed per text, never the text itself
		assertEquals(StringUtils.server_encrypt("123456"), StringUtils.server_encrypt("123456"));
		assertNotEquals(StringUtils.server_encrypt("123456"), StringUtils.server_encrypt("123457"));
		assertNotEquals("123456", StringUtils.server_encrypt("123456"));

		// isMoPhone returns 0 for a valid number and otherwise the string resource of the message
		// to show. Blank input gets mobile_null_error; ten digits, a leading 2 or non-digits get
		// mobile_format_error.
		assertEquals(0, StringUtils.isMoPhone("13800000000"));
		assertEquals(R.string.mobile_null_error, StringUtils.isMoPhone(" "));
		assertEquals(R.string.mobile_format_error, StringUtils.isMoPhone("1380000000"));
		assertEquals(R.string.mobile_format_error, StringUtils.isMoPhone("23800000000"));
		assertEquals(R.string.mobile_format_error, StringUtils.isMoPhone("小王"));
		assertTrue(StringUtils.isValidEmail("zhangsan@example.com"));
		assertFalse(StringUtils.isValidEmail("zhangsan@"));
	}
}
