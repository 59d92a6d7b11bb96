/* Stand-in for the Hotel Finder server (apps.hotelfinder.example, api.example, payment.example and the
 * image/apk host img.hotelfinder.example): answers the app's form POSTs with XML computed from the request,
 * the data file server-data.txt (class path) and in-memory state (users, orders, reviews, feedback, verify
 * codes, member cards). Tests and the start command call start()/stop() in-process. */
package standin.server;

import cn.jalvetix.common.util.StringUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public class StandInServer implements HttpHandler {

	private static final String IMG = "http://img.hotelfinder.example";
	private static StandInServer sInstance;

	private final HttpServer mServer;
	/** Rows of the data file by kind ("hotel", "room", ...); users, reviews and member cards change at run time. */
	private final Map<String, List<Map<String, String>>> mData = new HashMap<>();
	private final Map<String, String> mConf = new HashMap<>();
	private final List<Map<String, String>> mOrders = new ArrayList<>();
	private final List<Map<String, String>> mFeedback = new ArrayList<>();
	private final List<Map<String, String>> mRequests = new ArrayList<>();
	private final Map<String, String> mVerifyCodes = new HashMap<>();
	private final Random mRandom = new Random();
	private int mNextTempUid;
	private int mNextOrderId = 9001;

	/** A wrong request: answered as code + message. */
	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Starts on 127.0.0.1:80, or the address in system property standin.host (no-op when running). */
	public static void start() throws IOException {
		start(80);
	}

	/** Starts on 127.0.0.1:port with fresh state (no-op when running). */
	public static synchronized void start(int port) throws IOException {
		if (sInstance == null) {
			sInstance = new StandInServer(port);
		}
	}

	public static synchronized void stop() {
		if (sInstance != null) {
			sInstance.mServer.stop(0);
			sInstance = null;
		}
	}

	/** Last verify code sent to the mobile and not used yet, or null. */
	public static synchronized String getVerifyCode(String mobile) {
		return sInstance.mVerifyCodes.get(mobile);
	}

	/** Stored orders: the order_place fields plus no, id, uid, hotel, room, checkIn, checkOut, rooms, price,
	 *  status, payment, channel, prepayPrice, created, hidden, reviewed. */
	public static synchronized List<Map<String, String>> getOrders() {
		return new ArrayList<>(sInstance.mOrders);
	}

	/** Changes a setting of the data file's conf lines, as a new release on the server would. */
	public static synchronized void setConf(String key, String value) {
		sInstance.mConf.put(key, value);
	}

	/** Stored user_feedback requests (fields uid, feedback, uname). */
	public static synchronized List<Map<String, String>> getFeedback() {
		return new ArrayList<>(sInstance.mFeedback);
	}

	/** The form fields of every request answered so far, oldest first. */
	public static synchronized List<Map<String, String>> getRequests() {
		return new ArrayList<>(sInstance.mRequests);
	}

	private StandInServer(int port) throws IOException {
		load();
		// State belongs to the instance: stop() then start() reloads the data file and forgets
		// orders, users and codes added since.
		mServer = HttpServer.create(new InetSocketAddress(System.getProperty("standin.host", "127.0.0.1"), port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	/** Reads "@kind|field|..." heads and "kind|value|..." rows. */
	private void load() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				StandInServer.class.getResourceAsStream("server-data.txt"), StandardCharsets.UTF_8));
		Map<String, String[]> fields = new HashMap<>();
		for (String line; (line = in.readLine()) != null;) {
			String[] p = line.split("\\|", -1);
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			} else if (p[0].startsWith("@")) {
				fields.put(p[0].substring(1), p);
				continue;
			}
			String[] f = fields.get(p[0]);
			Map<String, String> r = new LinkedHashMap<>();
			for (int i = 1; i < f.length; i++) {
				r.put(f[i], i < p.length ? p[i] : "");
			}
			rows(p[0]).add(r);
		}
		in.close();
		for (Map<String, String> c : rows("conf")) {
			mConf.put(c.get("key"), c.get("value"));
		}
		mNextTempUid = Integer.parseInt(mConf.get("temp_uid_start"));
		for (Map<String, String> u : rows("user")) {
			// Data-file users keep server_encrypt output while registered and reset passwords are
			// stored as sent; login compares the sent pswd directly, so a data-file user logs in
			// only with the encrypted form.
			u.put("pswd", StringUtils.server_encrypt(u.remove("password")));
		}
		for (Map<String, String> o : rows("order")) {
			LocalDate checkIn = LocalDate.now().minusDays(Integer.parseInt(o.get("daysAgo")));
			// newOrder takes this id before incrementing, so the seed order keeps the row's id and
			// later orders start at the last row's id plus one.
			mNextOrderId = Integer.parseInt(o.get("id"));
			Map<String, String> order = newOrder(new HashMap<>(), o.get("uid"), find("hotel", "id", o.get("hotel")),
					find("room", "code", o.get("room")), checkIn, Integer.parseInt(o.get("nights")),
					Integer.parseInt(o.get("rooms")), o.get("guestName"), o.get("guestMobile"));
			// Status and created replace newOrder's values; created falls two days before the
			// check-in, which is daysAgo days before today.
			order.put("status", o.get("status"));
			order.put("created", checkIn.minusDays(2).toString());
		}
	}

	private List<Map<String, String>> rows(String kind) {
		return mData.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	private Map<String, String> find(String kind, String key, String value) {
		for (Map<String, String> r : rows(kind)) {
			if (r.get(key).equals(value)) {
				return r;
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "text/xml; charset=utf-8";
		byte[] body;
		int status = 200;
		// Requests and the static accessors all lock StandInServer.class, so requests are answered
		// one at a time.
		synchronized (StandInServer.class) {
			// The request method is never checked, and .apk paths get a short text body rather
			// than a package.
			if (path.endsWith(".apk")) {
				type = "application/vnd.android.package-archive";
				body = ("stand-in apk " + path).getBytes(StandardCharsets.UTF_8);
			} else if (path.matches(".*\\.(png|jpg|jpeg|gif)")) {
				type = "image/png";
				body = png(path);
			} else {
				// Only the body is read; query-string fields are ignored.
				Map<String, String> p = form(ex);
				mRequests.add(p);
				String xml;
				try {
					xml = answer(path, p);
				} catch (Fail f) {
					xml = "<data code=\"" + f.code + "\"><message>" + esc(f.getMessage()) + "</message></data>";
				}
				if (xml == null) {
					status = 404;
					xml = "";
				}
				System.out.println("[stand-in server] " + path + " " + p.get("type") + " -> "
						+ xml.substring(0, Math.min(xml.length(), 60)));
				body = xml.getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The form fields; a name without "=" maps to null. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = ex.getRequestBody().read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : buf.toString("UTF-8").split("&")) {
			int i = pair.indexOf('=');
			if (!pair.isEmpty()) {
				p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
						i < 0 ? null : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return p;
	}

	/** A small one-colour PNG, the colour taken from the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(48, 36, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48 * 36; x++) {
			img.setRGB(x % 48, x / 48, path.hashCode() & 0xffffff);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private String answer(String path, Map<String, String> p) {
		if (path.equals("/matrix/payment/channel/list.xml")) {
			return ok(list(new StringBuilder("<paymentChannels>"), rows("channel"), "paymentChannel",
					new String[] {"code", "priority"}, "name").append("</paymentChannels>"));
		} else if (path.equals("/matrix/payment/create.xml")) {
			return paymentCreate(p);
		} else if (!path.equals("/hotelfinder/HotelFinder.php")) {
			return null;
		}
		String t = s(p, "type");
		StringBuilder b = new StringBuilder();
		switch (t) {
		case "city_version":
			return "<data code=\"0\" version=\"" + mConf.get("city_version") + "\"/>";
		case "city_list":
			for (Map<String, String> c : rows("city")) {
				els(b.append("<city id=\"" + c.get("id") + "\">"), c, "name", "namePinyin=pinyin", "latitude=lat",
						"longitude=lng");
				if (!c.get("hot").isEmpty()) {
					el(b, "hotIndex", c.get("hot"));
				}
				b.append("</city>");
			}
			return ok("<cities>" + b + "</cities>");
		case "client_version":
			b.append("<data code=\"0\" version=\"" + mConf.get("client_version") + "\" forceUpdate=\""
					+ mConf.get("force_update") + "\">");
			els(b, mConf, "reason=update_reason", "description=update_desc");
			return b.append("<url value=\"" + esc(mConf.get("apk_url")) + "\"/></data>").toString();
		case "hotel_version":
			// The city is only checked to exist; every city gets the same fixed hotel version.
			city(p);
			return "<data code=\"0\" version=\"" + mConf.get("hotel_version") + "\"/>";
		case "hotel_search":
			return hotelSearch(p);
		case "hotel_search_add_on":
			return addOn(p);
		case "hotel_detail":
			return hotelDetail(hotel(p));
		case "hotel_price_plan":
		// Both types give the same answer here; nothing member-specific is read.
		case "hotel_member_price_plan":
			return plans(hotel(p), nights(p));
		case "refund_detail":
			Map<String, String> r = plan(hotel(p), p);
			// Always five rows, for 1 to 5 rooms: a refund of 50 over 2 nights gives totals 100,
			// 200, … 500.
			for (int i = 1; i <= 5; i++) {
				el(el(b.append("<refundDetail>"), "numRoom", i), "total",
						Integer.parseInt(r.get("refund")) * nights(p) * i).append("</refundDetail>");
			}
			return ok("<refundDetails>" + b + "</refundDetails>");
		case "order_place":
			return orderPlace(p);
		case "bank_list":
			need(!s(p, "source_id").isEmpty(), "1", "缺少酒店来源");
			return ok(list(b.append("<banks>"), rows("bank"), "bank", new String[] {"id"}, "name").append("</banks>"));
		case "user_orders":
			return userOrders(p);
		case "order_hidden":
			order(p).put("hidden", "Y");
			return ok("");
		case "order_cancel":
			Map<String, String> o = order(p);
			need("PNW".contains(o.get("status")), "8", "该订单不能取消");
			o.put("status", "C");
			return ok("");
		case "hotel_history_review_list":
			return reviews(hotel(p));
		case "review_tag_list":
			for (Map<String, String> g : rows("tag")) {
				b.append("<tag id=\"" + g.get("id") + "\" type=\"" + g.get("type") + "\">" + esc(g.get("text")) + "</tag>");
			}
			return ok("<review_tags>" + b + "</review_tags>");
		case "promotion_request":
			b.append("<promotions num=\"" + rows("promo").size() + "\" version=\"" + mConf.get("promotion_version") + "\">");
			return ok(list(b, rows("promo"), "promotion", new String[] {"id", "isWebView=web"}, "title", "body", "link",
					"shareText", "shareLink", "banner", "ended").append("</promotions>"));
		case "app_recommendation_list":
			return ok(list(b.append("<apps>"), rows("app"), "app", new String[] {"type"}, "name", "logo", "url", "price",
					"desc", "index").append("</apps>"));
		case "hotel_member_login":
			Map<String, String> m = find("member", "account", s(p, "member_account"));
			need(m != null && m.get("source").equals(s(p, "source_id"))
					&& m.get("password").equals(s(p, "member_pswd")), "1", "会员卡号或密码错误");
			m.put("uid", s(p, "uid"));
			return ok(memberClass(b.append("<member>"), m).append("</member>"));
		case "get_hotel_member_info":
			for (Map<String, String> c : rows("member")) {
				if (c.get("uid").equals(s(p, "uid")) && c.get("source").equals(s(p, "source_id"))) {
					els(b.append("<member>"), c, "cardNo", "fullName", "mobile", "email");
					return ok(els(memberClass(b, c), c, "point").append("</member>"));
				}
			}
			throw new Fail("1", "未绑定会员卡");
		default:
			return user(t, p);
		}
	}

	private static StringBuilder memberClass(StringBuilder b, Map<String, String> m) {
		return els(b.append("<class code=\"" + m.get("class") + "\">"), m, "name=className").append("</class>");
	}

	// ---- users, verify codes, reviews, feedback

	private String user(String t, Map<String, String> p) {
		Map<String, String> u = find("user", "uid", s(p, "uid"));
		StringBuilder b = new StringBuilder();
		switch (t) {
		case "send_verify_code":
			String mobile = mobile(s(p, "target"));
			// The code is only printed and kept for getVerifyCode; a new request replaces it, and
			// verify() removes it after one correct use.
			mVerifyCodes.put(mobile, String.format("%06d", mRandom.nextInt(1000000)));
			System.out.println("[stand-in server] verify code for " + mobile + ": " + mVerifyCodes.get(mobile));
			return ok("");
		case "user_login":
			u = find("user", "mobile", s(p, "name"));
			need(u != null, "2", "用户不存在");
			need(u.get("pswd").equals(s(p, "pswd")), "3", "密码错误");
			els(b.append("<user>"), u, "uid", "uname", "mobile", "email", "point", "invitationCode");
			return ok(el(b, "numToReview", toReview(u.get("uid")).size()).append("</user>"));
		case "user_register":
			mobile = mobile(s(p, "mobile"));
			need(find("user", "mobile", mobile) == null, "5", "该手机号已注册");
			need(!s(p, "pswd").isEmpty(), "1", "请输入密码");
			verify(mobile, p);
			int uid = 0;
			for (Map<String, String> r : rows("user")) {
				uid = Math.max(uid, Integer.parseInt(r.get("uid")) + 1);
			}
			rows("user").add(map("uid", "" + uid, "mobile", mobile, "pswd", s(p, "pswd"), "uname", mobile,
					"email", "", "point", "0", "invitationCode", "HF" + uid));
			return ok("<smsSent>Y</smsSent>");
		case "user_pswd_reset":
			u = find("user", "mobile", s(p, "name"));
			need(u != null, "2", "用户不存在");
			need(!s(p, "new_pswd").isEmpty(), "1", "请输入新密码");
			verify(u.get("mobile"), p);
			u.put("pswd", s(p, "new_pswd"));
			return ok("<update>Y</update>");
		case "user_reviews":
			List<Map<String, String>> l = toReview(s(p, "uid"));
			if ("Y".equals(p.get("only_count"))) {
				return ok("<numToReview>" + l.size() + "</numToReview>");
			}
			for (Map<String, String> o : l) {
				els(b.append("<hotelToReview>"), o, "hotelId=hotel", "sourceId=source", "hotelName", "orderNo=no",
						"checkIn", "checkOut", "hotelLogo", "hotelAddress").append("</hotelToReview>");
			}
			return ok("<hotelsToReview>" + b + "</hotelsToReview>");
		case "user_review_submit":
			Map<String, String> o = null;
			for (Map<String, String> r : toReview(s(p, "uid"))) {
				if (r.get("no").equals(s(p, "order_no")) && r.get("hotel").equals(s(p, "hotel_id"))) {
					o = r;
				}
			}
			need(o != null, "7", "没有可点评的订单");
			for (String id : (s(p, "positive") + "," + s(p, "negative")).split(",")) {
				need(id.isEmpty() || find("tag", "id", id) != null, "1", "点评标签有误");
			}
			need(!(s(p, "positive") + s(p, "negative") + s(p, "custome")).trim().isEmpty(), "1", "请填写点评内容");
			rows("review").add(0, map("hotel", o.get("hotel"), "userName", u != null ? u.get("mobile") : o.get("guestName"),
					"userId", s(p, "uid"), "time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
					"positive", s(p, "positive"), "negative", s(p, "negative"), "custom", s(p, "custome"),
					"score", s(p, "score")));
			o.put("reviewed", "Y");
			return ok("<message>点评成功，感谢您对" + esc(o.get("hotelName")) + "的点评</message>");
		case "user_feedback":
			need(!s(p, "feedback").trim().isEmpty(), "1", "请输入反馈内容");
			mFeedback.add(p);
			return ok("");
		case "user_mobile_update":
		case "user_pswd_update":
		case "user_email_update":
		case "user_profile_update":
			need(u != null, "6", "请先登录");
			break;
		default:
			throw new Fail("1", "未知请求类型: " + t);
		}
		if (t.equals("user_mobile_update")) {
			String mobile = mobile(s(p, "mobile"));
			need(u.get("pswd").equals(s(p, "pswd")), "3", "密码错误");
			need(find("user", "mobile", mobile) == null, "5", "该手机号已注册");
			verify(mobile, p);
			u.put("mobile", mobile);
		} else if (t.equals("user_pswd_update")) {
			need(u.get("pswd").equals(s(p, "old_pswd")), "3", "原密码错误");
			need(!s(p, "pswd").isEmpty(), "1", "请输入新密码");
			u.put("pswd", s(p, "pswd"));
		} else if (t.equals("user_email_update")) {
			need(s(p, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "1", "邮箱格式错误");
			u.put("email", s(p, "email"));
		} else {
			need(!s(p, "uname").trim().isEmpty(), "1", "请输入姓名");
			u.put("uname", s(p, "uname").trim());
		}
		return ok("<update>Y</update>");
	}

	private static String mobile(String m) {
		need(m.matches("1[3-9]\\d{9}"), "1", "手机号格式错误");
		return m;
	}

	private void verify(String mobile, Map<String, String> p) {
		need(s(p, "verify_code").equals(mVerifyCodes.get(mobile)), "4", "验证码错误");
		mVerifyCodes.remove(mobile);
	}

	/** The user's orders whose check-out has come, not cancelled and not reviewed yet. */
	private List<Map<String, String>> toReview(String uid) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> o : mOrders) {
			if (o.get("uid").equals(uid) && !o.get("status").equals("C") && !"Y".equals(o.get("reviewed"))
					&& !LocalDate.parse(o.get("checkOut")).isAfter(LocalDate.now())) {
				l.add(o);
			}
		}
		return l;
	}

	private String reviews(Map<String, String> h) {
		StringBuilder b = new StringBuilder("<reviews>");
		for (Map<String, String> r : rows("review")) {
			if (r.get("hotel").equals(h.get("id"))) {
				els(b.append("<review>"), r, "userName", "userId", "entryDatetime=time").append("<contents>");
				for (int type = 0; type < 2; type++) {
					for (String id : r.get(type == 0 ? "positive" : "negative").split(",")) {
						if (!id.isEmpty()) {
							b.append("<content type=\"" + type + "\">" + esc(find("tag", "id", id).get("text")) + "</content>");
						}
					}
				}
				if (!r.get("custom").isEmpty()) {
					b.append("<content type=\"2\">" + esc(r.get("custom")) + "</content>");
				}
				b.append("</contents></review>");
			}
		}
		return ok(b.append("</reviews>"));
	}

	// ---- hotels, plans

	private Map<String, String> city(Map<String, String> p) {
		Map<String, String> c = find("city", "id", s(p, "city_id"));
		need(c != null, "1", "暂不支持该城市");
		return c;
	}

	private Map<String, String> hotel(Map<String, String> p) {
		Map<String, String> h = find("hotel", "id", s(p, "hotel_id"));
		need(h != null, "1", "酒店不存在");
		return h;
	}

	private static String logo(Map<String, String> h) {
		return IMG + "/logo/" + h.get("id") + ".png";
	}

	/** Nights from date_checkin to date_checkout (yyyy-MM-dd), at least 1. */
	private static int nights(Map<String, String> p) {
		long n = 0;
		try {
			n = ChronoUnit.DAYS.between(LocalDate.parse(s(p, "date_checkin")), LocalDate.parse(s(p, "date_checkout")));
		} catch (RuntimeException e) {
			// stays 0
		}
		need(n > 0, "9", "入住或离店日期有误");
		return (int) n;
	}

	/** Plans of a hotel: every room row, the sale ones only where the hotel has flag S; none with flag P. */
	private List<Map<String, String>> plans(Map<String, String> h) {
		List<Map<String, String>> l = new ArrayList<>();
		// Every room row of the data file is offered by every hotel; rows are not tied to one
		// hotel.
		for (Map<String, String> r : rows("room")) {
			if (!h.get("flags").contains("P") && (r.get("sale").equals("N") || h.get("flags").contains("S"))) {
				l.add(r);
			}
		}
		return l;
	}

	private Map<String, String> plan(Map<String, String> h, Map<String, String> p) {
		for (Map<String, String> r : plans(h)) {
			if (r.get("code").equals(s(p, "room_code")) && r.get("rate").equals(s(p, "rate_code"))) {
				return r;
			}
		}
		throw new Fail("1", "房型不存在");
	}

	private static int price(Map<String, String> h, Map<String, String> r) {
		// Integer division: price 399 at pct 85 gives 33915 / 100 = 339.
		return Integer.parseInt(h.get("price")) * Integer.parseInt(r.get("pct")) / 100;
	}

	private static boolean bookable(Map<String, String> h, Map<String, String> r) {
		return !h.get("flags").contains("F") && r.get("full").equals("N");
	}

	private static String recommend(Map<String, String> h) {
		return h.get("flags").contains("R") ? "Y" : "N";
	}

	/** The city's hotels; a caller with uid "0" gets a new temporary uid in data@uid. */
	private String hotelSearch(Map<String, String> p) {
		Map<String, String> c = city(p);
		nights(p);
		String uid = s(p, "uid");
		if (uid.isEmpty() || uid.equals("0")) {
			// Temporary uids only count up from conf temp_uid_start; no user row is made for them.
			uid = "" + mNextTempUid++;
		}
		StringBuilder b = new StringBuilder();
		int count = 0;
		for (Map<String, String> h : rows("hotel")) {
			if (h.get("city").equals(c.get("id"))) {
				count++;
				els(b.append("<hotel id=\"" + h.get("id") + "\" recommend=\"" + recommend(h) + "\">"), h, "name",
						"address");
				el(b, "logo", logo(h));
				els(b, h, "lat", "lng", "price", "star", "type").append("</hotel>");
			}
		}
		return "<data code=\"0\" uid=\"" + uid + "\"><hotels count=\"" + count + "\" version=\""
				+ mConf.get("hotel_version") + "\" cityId=\"" + c.get("id") + "\">" + b + "</hotels></data>";
	}

	/** Per hotel of the city: lowest bookable room (not bed) price, sale badge, full badge. */
	private String addOn(Map<String, String> p) {
		Map<String, String> c = city(p);
		nights(p);
		StringBuilder b = new StringBuilder("<hotels>");
		for (Map<String, String> h : rows("hotel")) {
			if (h.get("city").equals(c.get("id"))) {
				int min = Integer.MAX_VALUE;
				boolean sale = false;
				for (Map<String, String> r : plans(h)) {
					if (bookable(h, r) && r.get("unit").equals("room")) {
						min = Math.min(min, price(h, r));
						sale |= r.get("sale").equals("Y");
					}
				}
				b.append("<hotel id=\"" + h.get("id") + "\" lastMinute=\"" + (sale ? "Y" : "N") + "\">");
				el(b, "price", min == Integer.MAX_VALUE ? h.get("price") : min);
				el(b, "roomAvai", min == Integer.MAX_VALUE ? "N" : "Y").append("</hotel>");
			}
		}
		return ok(b.append("</hotels>"));
	}

	private String hotelDetail(Map<String, String> h) {
		Map<String, String> c = find("city", "id", h.get("city"));
		double lat = Double.parseDouble(c.get("lat"));
		// Flat approximation at 111 km per degree, longitude scaled by cos(latitude): a hotel 0.1°
		// north of the centre gives 11.1 km.
		double km = 111 * Math.hypot(Double.parseDouble(h.get("lat")) - lat,
				(Double.parseDouble(h.get("lng")) - Double.parseDouble(c.get("lng"))) * Math.cos(Math.toRadians(lat)));
		StringBuilder b = new StringBuilder("<hotel id=\"" + h.get("id") + "\" recommend=\"" + recommend(h)
				+ "\" type=\"" + h.get("type") + "\">");
		els(b, h, "name", "address");
		el(b, "logo", logo(h));
		els(b, h, "latitude=lat", "longitude=lng", "starRating=star");
		el(b, "directions", String.format("距%s市中心约%.1f公里", c.get("name"), km));
		el(b, "desc", h.get("name") + "位于" + c.get("name") + h.get("address") + "。").append("<images>");
		String[] titles = mConf.get("image_titles").split(",");
		for (int i = 0; i < titles.length; i++) {
			b.append("<image title=\"" + esc(titles[i]) + "\">");
			el(b, "url", IMG + "/hotel/" + h.get("id") + "_" + (i + 1) + ".png").append("</image>");
		}
		return ok(b.append("</images></hotel>"));
	}

	/** Price plans for n nights; sale rows are "lplan". */
	private String plans(Map<String, String> h, int n) {
		StringBuilder b = new StringBuilder("<sources hotelId=\"" + h.get("id") + "\"><source id=\""
				+ mConf.get("source_id") + "\" tel=\"" + mConf.get("tel") + "\"><plans>");
		for (Map<String, String> r : plans(h)) {
			String tag = r.get("sale").equals("Y") ? "lplan" : "plan";
			Map<String, String> pay = find("payment", "code", r.get("payment"));
			els(b.append("<" + tag + "><room code=\"" + r.get("code") + "\">"), r, "name", "service", "adult");
			el(b, "child", 0);
			el(b, "sellUnit", r.get("unit"));
			el(b, "avaiCount", bookable(h, r) ? r.get("avai") : "0");
			el(b.append("</room><rate code=\"" + r.get("rate") + "\">"), "name", r.get("rateName"));
			b.append("</rate><payments><payment code=\"" + pay.get("code") + "\" name=\"" + esc(pay.get("name"))
					+ "\"><paymentChannels>");
			for (String ch : r.get("channels").split(",")) {
				b.append("<paymentChannel code=\"" + ch + "\"/>");
			}
			el(b.append("</paymentChannels></payment></payments>"), "price", price(h, r));
			el(b, "totalPrice", price(h, r) * n);
			el(b, "refund", r.get("refund"));
			el(b, "roomAvai", bookable(h, r) ? "0" : "1");
			if (!pay.get("note").isEmpty()) {
				el(b, "guarantee", pay.get("note"));
			}
			b.append("</" + tag + ">");
		}
		return ok(b.append("</plans></source></sources>"));
	}

	// ---- orders, payment

	/** Stores an order made from the request fields p; prepay (payment 2) orders wait for payment ("W"). */
	private Map<String, String> newOrder(Map<String, String> p, String uid, Map<String, String> h,
			Map<String, String> r, LocalDate in, int n, int rooms, String guestName, String guestMobile) {
		Map<String, String> c = find("city", "id", h.get("city"));
		String total = "" + price(h, r) * n * rooms;
		String id = "" + mNextOrderId++;
		boolean prepay = r.get("payment").equals("2");
		Map<String, String> o = new LinkedHashMap<>(p);
		o.putAll(map("id", id, "no", "HF" + id, "uid", uid, "source", mConf.get("source_id"), "hotel", h.get("id"),
				"hotelName", h.get("name"), "hotelType", h.get("type"), "hotelLogo", logo(h),
				"hotelAddress", h.get("address"), "cityId", c.get("id"), "cityName", c.get("name"),
				"room", r.get("code"), "roomName", r.get("name"), "rate", r.get("rate"), "rateName", r.get("rateName"),
				"checkIn", in.toString(), "checkOut", in.plusDays(n).toString(), "rooms", "" + rooms, "price", total,
				"refund", "" + Integer.parseInt(r.get("refund")) * n * rooms, "payment", r.get("payment"),
				"paymentName", find("payment", "code", r.get("payment")).get("name"), "channel", "0",
				"prepayPrice", prepay ? total : "", "status", prepay ? "W" : "N", "guestName", guestName,
				"guestMobile", guestMobile, "created", LocalDate.now().toString(), "token", "", "tradeNo", ""));
		mOrders.add(o);
		return o;
	}

	/** Checks the fields; a room needing a guarantee without card fields gets code 1001. */
	private String orderPlace(Map<String, String> p) {
		Map<String, String> h = hotel(p);
		Map<String, String> r = plan(h, p);
		int n = nights(p);
		need(bookable(h, r), "2", "该房型已满");
		need(s(p, "num_room").matches("\\d{1,2}") && Integer.parseInt(s(p, "num_room")) > 0
				&& Integer.parseInt(s(p, "num_room")) <= Integer.parseInt(r.get("avai")), "1", "预订数量有误");
		need(!s(p, "guest_name").trim().isEmpty(), "1", "请填写入住人姓名");
		mobile(s(p, "guest_mobile"));
		need(!s(p, "arrival_earliest_time").isEmpty() && !s(p, "arrival_latest_time").isEmpty(), "1", "请选择到店时间");
		String pay = r.get("payment");
		if (s(p, "credit_card").isEmpty()) {
			// Payment 1 always needs a guarantee, payment 0 only when the latest arrival sorts
			// after conf guarantee_after as a string, e.g. 20:00 after 18:00.
			if (pay.equals("1")
					|| pay.equals("0") && s(p, "arrival_latest_time").compareTo(mConf.get("guarantee_after")) > 0) {
				return "<data code=\"1001\"><message>该订单需要信用卡担保</message><payment code=\"" + pay
						+ "\"/><paymentChannel code=\"0\"/><tel>" + mConf.get("tel") + "</tel></data>";
			}
		} else {
			// Card fields are only checked for being non-empty, and the bank id must exist; no
			// card is charged or validated further.
			for (String k : new String[] {"card_holder", "certificate_number", "expire_month", "expire_year",
					"verify_code"}) {
				need(!s(p, k).isEmpty(), "3", "信用卡信息不完整");
			}
			need(find("bank", "id", s(p, "bank_id")) != null, "3", "请选择银行");
		}
		Map<String, String> o = newOrder(p, s(p, "uid"), h, r, LocalDate.parse(s(p, "date_checkin")), n,
				Integer.parseInt(s(p, "num_room")), s(p, "guest_name"), s(p, "guest_mobile"));
		o.put("tel", mConf.get("tel"));
		StringBuilder b = new StringBuilder("<order no=\"" + o.get("no") + "\" id=\"" + o.get("id") + "\" hotelId=\""
				+ h.get("id") + "\">");
		els(b, o, "totalPrice=price", "checkIn", "checkOut", "tel", "refund");
		b.append("<payment code=\"" + pay + "\"/><paymentChannel code=\"" + o.get("channel") + "\"/><arguments>");
		els(b, o, "prepayPrice", "prepayTel=tel", "token", "tradeNo").append("<xml/><alipayContent/></arguments></order>");
		return ok(els(b, o, "tel"));
	}

	/** The caller's order named by order_no. */
	private Map<String, String> order(Map<String, String> p) {
		for (Map<String, String> o : mOrders) {
			if (o.get("no").equals(s(p, "order_no")) && o.get("uid").equals(s(p, "uid"))) {
				return o;
			}
		}
		throw new Fail("7", "订单不存在");
	}

	/** The caller's shown orders made between date_from and date_to, of the given statuses if any, then the
	 *  caller's boutique orders. */
	private String userOrders(Map<String, String> p) {
		List<String> status = Arrays.asList(s(p, "status").split(","));
		StringBuilder b = new StringBuilder("<orders>");
		for (Map<String, String> o : mOrders) {
			String created = o.get("created");
			if (o.get("uid").equals(s(p, "uid")) && !"Y".equals(o.get("hidden"))
					&& created.compareTo(s(p, "date_from")) >= 0
					&& (s(p, "date_to").isEmpty() || created.compareTo(s(p, "date_to")) <= 0)
					&& (s(p, "status").isEmpty() || status.contains(o.get("status")))) {
				b.append("<order no=\"" + o.get("no") + "\" id=\"" + o.get("id") + "\" source_id=\"" + o.get("source")
						+ "\"><hotel id=\"" + o.get("hotel") + "\">");
				els(b, o, "name=hotelName", "type=hotelType").append("</hotel>");
				els(b, o, "cityId", "cityName", "price", "checkIn", "checkOut", "rooms", "refund", "guestName",
						"guestMobile", "status");
				els(b.append("<room code=\"" + o.get("room") + "\">"), o, "name=roomName");
				els(b.append("</room><rate code=\"" + o.get("rate") + "\">"), o, "name=rateName");
				b.append("</rate><paymentChannel code=\"" + o.get("channel") + "\"/><payment code=\"" + o.get("payment")
						+ "\" name=\"" + esc(o.get("paymentName")) + "\"/><arguments>");
				els(els(b, o, "token", "tradeNo").append("</arguments>"), o, "prepayPrice").append("</order>");
			}
		}
		b.append("</orders><boutiqueOrders>");
		for (Map<String, String> o : rows("boutique")) {
			if (o.get("uid").equals(s(p, "uid"))) {
				els(b.append("<order><hotel id=\"" + o.get("hotel") + "\">"), o, "name=hotelName").append("</hotel>");
				els(b, o, "price", "status", "roomNightCount", "guestName", "guestMobile").append("</order>");
			}
		}
		return ok(b.append("</boutiqueOrders>"));
	}

	/** Trade arguments for paying a waiting order by channel 1/2/3. */
	private String paymentCreate(Map<String, String> p) {
		Map<String, String> o = null;
		for (Map<String, String> r : mOrders) {
			if (r.get("id").equals(s(p, "order_id"))) {
				o = r;
			}
		}
		need(o != null, "7", "订单不存在");
		need(o.get("status").equals("W"), "8", "该订单无需支付");
		need(find("channel", "code", s(p, "payment_channel_id")) != null, "1", "不支持的支付方式");
		// The amount must be whole with optional zero decimals: 300 and 300.00 match a prepayPrice
		// of 300, while 300.5 never matches.
		need(s(p, "price").matches("\\d+(\\.0*)?") && Double.parseDouble(s(p, "price"))
				== Double.parseDouble(o.get("prepayPrice")), "1", "支付金额有误");
		String tradeNo = "T" + o.get("id") + "-" + s(p, "payment_channel_id") + "-" + mRandom.nextInt(100000);
		// The order keeps status W, since nothing here marks it paid; the token is just the trade
		// number's hash in hex.
		o.putAll(map("channel", s(p, "payment_channel_id"), "tradeNo", tradeNo,
				"token", Integer.toHexString(tradeNo.hashCode())));
		StringBuilder b = els(new StringBuilder("<arguments>"), o, "tradeNo", "token");
		el(b, "xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp><merchantOrderId>" + tradeNo
				+ "</merchantOrderId><merchantOrderAmt>" + o.get("prepayPrice") + "00</merchantOrderAmt></upomp>");
		el(b, "alipayContent", "out_trade_no=\"" + tradeNo + "\"&total_fee=\"" + o.get("prepayPrice") + "\"");
		return ok(b.append("</arguments>"));
	}

	// ---- helpers

	private static String s(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static void need(boolean ok, String code, String message) {
		if (!ok) {
			throw new Fail(code, message);
		}
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String ok(Object body) {
		return "<data code=\"0\">" + body + "</data>";
	}

	private static StringBuilder el(StringBuilder b, String name, Object value) {
		return b.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name)
				.append('>');
	}

	/** One element per spec "name" (field of the same name) or "name=field". */
	private static StringBuilder els(StringBuilder b, Map<String, String> r, String... specs) {
		for (String k : specs) {
			// A spec without '=' gives indexOf -1, so substring(0) uses the whole spec as the
			// field name.
			el(b, k.split("=")[0], r.get(k.substring(k.indexOf('=') + 1)));
		}
		return b;
	}

	/** <tag attrs...>elements</tag> per row; attrs and elements are specs as in els. */
	private static StringBuilder list(StringBuilder b, List<Map<String, String>> rows, String tag, String[] attrs,
			String... elems) {
		for (Map<String, String> r : rows) {
			b.append('<').append(tag);
			for (String k : attrs) {
				b.append(' ').append(k.split("=")[0]).append("=\"").append(esc(r.get(k.substring(k.indexOf('=') + 1))))
						.append('"');
			}
			els(b.append('>'), r, elems).append("</").append(tag).append('>');
		}
		return b;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
