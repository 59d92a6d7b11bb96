/*
 * Checks, without Android, the plain StringUtils and HFVersionAdapter rules that the screens rely
 * on: comparing dates by calendar day, comparing dotted versions by number, deciding on an update,
 * and formatting and parsing day texts. Every moment comes from day(), so the results do not
 * depend on today's date. The fallbacks for text that will not parse, for null and for empty input
 * are tested as well.
 */
package cn.jalvetix.hotelfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.parser.adapter.HFVersionAdapter;

/** Plain rules the date checks, the server's date fields and the update check rest on (no Android needed). */
public class RulesTest {

	/**
	 * The month is one-based and lowered by one because GregorianCalendar counts months from zero.
	 * Minutes are always 0, so only the hour varies within a day. For example, day(2013, 5, 1, 23)
	 * is 1 May 2013 at 23:00.
	 */
	private static Calendar day(int year, int month, int day, int hour) {
		return new GregorianCalendar(year, month - 1, day, hour, 0);
	}

	/** Stay-date checks (main screen, room list, order list) compare calendar days, not moments. */
	@Test
	public void compareCalendarComparesDaysOnly() {
		// 23:00 and 00:00 on the same date compare as 0, which shows that the hour is ignored.
		assertEquals(0, StringUtils.compareCalendar(day(2013, 5, 1, 23), day(2013, 5, 1, 0)));
		assertEquals(-1, StringUtils.compareCalendar(day(2013, 5, 1, 23), day(2013, 5, 2, 0)));
		assertEquals(1, StringUtils.compareCalendar(day(2013, 5, 2, 0), day(2013, 5, 1, 23)));
		// across a year end the later year wins although its day of year is smaller
		assertEquals(-1, StringUtils.compareCalendar(day(2012, 12, 31, 12), day(2013, 1, 1, 12)));
		assertEquals(1, StringUtils.compareCalendar(day(2014, 1, 1, 0), day(2013, 12, 31, 0)));
		// a check-out 20 days after check-in is allowed, 21 is not (HotelRoomListFragment)
		Calendar in = day(2013, 12, 20, 15);
		// The limit is cloned so that adding to it leaves the check-in day unchanged.
		Calendar max = (Calendar) in.clone();
		// 20 Dec plus 20 days crosses the year end to 9 Jan 2014, so the limit check also
		// exercises the year rollover.
		max.add(Calendar.DAY_OF_YEAR, 20);
		assertEquals(0, StringUtils.compareCalendar(day(2014, 1, 9, 9), max));
		assertEquals(1, StringUtils.compareCalendar(day(2014, 1, 10, 9), max));
	}

	/** Splash (compareVersion < 0) and About (isNeedUpdate) decide on an update dialog by dotted numbers. */
	@Test
	public void versionsCompareByNumberNotByText() {
		// Compared as text, "1.0.10" would sort first. By number the third parts are 10 and 9, so
		// the result is 1.
		assertEquals(1, StringUtils.compareVersion("1.0.10", "1.0.9"));
		assertEquals(-1, StringUtils.compareVersion("1.9", "1.10"));
		// Missing parts count as zero, so "1.0" equals "1.0.0".
		assertEquals(0, StringUtils.compareVersion("1.0", "1.0.0"));
		assertEquals(1, StringUtils.compareVersion("2", "1.9.9"));
		assertEquals(-1, StringUtils.compareVersion("1.0.0", "1.0.0.1"));
		// isNeedUpdate is true only when the version set here is greater than the argument: 1.0.10
		// against 1.0.9 is true, against an equal or newer version it is false.
		HFVersionAdapter answer = new HFVersionAdapter();
		answer.setVersion("1.0.10");
		assertTrue(answer.isNeedUpdate("1.0.9"));
		assertFalse(answer.isNeedUpdate("1.0.10"));
		assertFalse(answer.isNeedUpdate("1.1"));
		answer.setVersion(null);
		// With no version set, no update is offered.
		assertFalse(answer.isNeedUpdate("1.0.0"));
	}

	/** Requests carry yyyy-MM-dd days; order screens show them re-formatted and keep text they can't read. */
	@Test
	public void dayTextsAreZeroPaddedAndSurviveBadInput() {
		assertEquals("2013-05-01", StringUtils.getOtherDayByString(day(2013, 5, 1, 23)));
		// 2013 is not a leap year, so one day after 28 Feb is 1 Mar.
		assertEquals("2013-03-01", StringUtils.getOtherDayByString(day(2013, 2, 28, 12).getTime(), 1));
		assertEquals("2014-01-01", StringUtils.getOtherDayByString(day(2013, 12, 31, 0).getTime(), 1));
		assertEquals("2013/05/01", StringUtils.convertDate("2013-05-01", "yyyy-MM-dd", "yyyy/MM/dd"));
		// Text that the input pattern cannot parse comes back unchanged, while null gives null.
		assertEquals("待定", StringUtils.convertDate("待定", "yyyy-MM-dd", "yyyy/MM/dd"));
		assertNull(StringUtils.convertDate(null, "yyyy-MM-dd", "yyyy/MM/dd"));
		Calendar expire = Calendar.getInstance();
		// The pattern holds only year and month, and the parsed Date is put into a Calendar to
		// read them. July is Calendar.JULY, which is 6.
		expire.setTime(StringUtils.convertDateDesc("2016/07", "yyyy/MM"));
		assertEquals(2016, expire.get(Calendar.YEAR));
		assertEquals(Calendar.JULY, expire.get(Calendar.MONTH));
		// Empty text gives null instead of throwing.
		assertNull(StringUtils.convertDateDesc("", "yyyy/MM"));
	}
}
