/*
 * Collects text checks, day arithmetic and formatting with Locale.CHINA patterns, dotted-version
 * comparison, mobile and email validation, and two password transforms. server_encrypt is a
 * one-way MD5 hex digest. native_encrypt and native_decryption share the private xor helper and
 * LOCAL_KEY, so a password saved with one reads back through the other. The date helpers build a
 * new SimpleDateFormat on each call instead of sharing one.
 */
package cn.jalvetix.common.util;

import android.util.Base64;
import android.util.Patterns;

import cn.jalvetix.hotelfinder.R;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text, date, version and phone/email helpers, plus the password and card-number transforms.
 */
public class StringUtils {

	private static final String DAY_PATTERN = "yyyy-MM-dd";

	/**
	 * matches() needs the whole text, so exactly 11 digits pass; a leading space or a twelfth
	 * digit fails.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("1[3-9]\\d{9}");

	/** Fixed key of native_encrypt/native_decryption (the saved password only). */
	private static final byte[] LOCAL_KEY = "hf.local.pwd".getBytes();

	/**
	 * True for null, "" or text made only of white space.
	 */
	public static boolean isTextEmpty(String text) {
		// trim() removes leading and trailing characters up to U+0020, so a text of only spaces
		// and tabs counts as empty.
		return text == null || text.trim().length() == 0;
	}

	/**
	 * The trimmed text, or null for null.
	 */
	public static String getTrimedText(String text) {
		return text == null ? null : text.trim();
	}

	/**
	 * The day of the calendar as "yyyy-MM-dd".
	 */
	public static String getOtherDayByString(Calendar calendar) {
		return convertDateToString(calendar.getTime(), DAY_PATTERN);
	}

	/**
	 * The day dayOffset days after date, as "yyyy-MM-dd".
	 */
	public static String getOtherDayByString(Date date, int dayOffset) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(date);
		// add rolls over months and years: one day after a month's last day is the next month's
		// first, and a negative offset goes back.
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		return getOtherDayByString(calendar);
	}

	/**
	 * Compares the calendar days only (time of day ignored): -1 if a is earlier, 0 same day, 1 later.
	 */
	public static int compareCalendar(Calendar a, Calendar b) {
		int diff = a.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		if (diff == 0) {
			diff = a.get(Calendar.DAY_OF_YEAR) - b.get(Calendar.DAY_OF_YEAR);
		}
		// The year decides first, and DAY_OF_YEAR is compared only within the same year, so the
		// last day of one year is earlier (-1) than the first day of the next.
		return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
	}

	/**
	 * Compares dotted version numbers: 1 if first is newer, 0 equal, -1 older. Missing or
	 * non-numeric parts count as 0, so null equals "0".
	 */
	public static int compareVersion(String first, String second) {
		// An empty or blank text splits into a single empty part, which versionPart reads as 0.
		String[] a = first == null ? new String[0] : first.trim().split("\\.");
		String[] b = second == null ? new String[0] : second.trim().split("\\.");
		// Example: "1.10" against "1.9" gives 1 at index 1 (10 > 9); "2.0" against "2" gives 0,
		// because the missing part counts as 0.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int diff = versionPart(a, i) - versionPart(b, i);
			if (diff != 0) {
				return diff > 0 ? 1 : -1;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int index) {
		try {
			// Non-digits are removed first, so "2b" reads as 2. A part that is left empty, or is
			// too long for an int, throws and becomes 0. The minus sign is removed too, so parts
			// are never negative and the subtraction in compareVersion cannot overflow.
			return index < parts.length ? Integer.parseInt(parts[index].replaceAll("\\D", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Re-formats a date text from fromPattern to toPattern; the text unchanged if it does not parse.
	 */
	public static String convertDate(String text, String fromPattern, String toPattern) {
		Date date = convertDateDesc(text, fromPattern);
		return date == null ? text : convertDateToString(date, toPattern);
	}

	public static String convertDateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * Parses text with pattern; null if it is null or does not parse.
	 */
	public static Date convertDateDesc(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			// DateFormat.parse(String) may stop before the end of the text, so characters after a
			// matching date are ignored; the format is also lenient by default.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * An 11-digit mainland mobile number (1, then 3-9, then nine digits).
	 */
	public static boolean isValidMobilePhoneNum(String text) {
		return text != null && MOBILE_PATTERN.matcher(text).matches();
	}

	/**
	 * 0 for a valid mobile number, else the id of the string to show (empty or malformed).
	 */
	public static int isMoPhone(String text) {
		if (isTextEmpty(text)) {
			return R.string.mobile_null_error;
		}
		// The empty check trims but the pattern check does not, so a text of only spaces gives the
		// empty error and a padded number gives the format error.
		return isValidMobilePhoneNum(text) ? 0 : R.string.mobile_format_error;
	}

	public static boolean isValidEmail(String text) {
		// Unlike the mobile check, this one trims the text first.
		return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
	}

	/**
	 * The form passwords, card and ID numbers are sent in: lower-case hex of the UTF-8 text's MD5.
	 * The server side applies the same transform to compare. null gives null.
	 */
	public static String server_encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff yields 0..255, so each of the 16 digest bytes becomes exactly two
				// digits and the result always has 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Obscures the password saved on the device: Base64 of the UTF-8 bytes XORed with a fixed key.
	 * native_decryption reverses it. null gives null.
	 */
	public static String native_encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			// NO_WRAP keeps the output on one line, with no line breaks.
			return Base64.encodeToString(xor(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The inverse of native_encrypt; null if text is null or not its output.
	 */
	public static String native_decryption(String text) {
		if (text == null) {
			return null;
		}
		try {
			// Invalid Base64 makes decode throw, and the catch turns that into null.
			return new String(xor(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] xor(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			// Changes the given array in place, and byte i uses key byte i % key length. Applying
			// it twice restores the input, which is why one helper serves both directions.
			data[i] ^= LOCAL_KEY[i % LOCAL_KEY.length];
		}
		return data;
	}
}
