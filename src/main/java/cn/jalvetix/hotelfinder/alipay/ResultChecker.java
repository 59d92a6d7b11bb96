/*
 * Reads a success flag from the part of a pay result string that starts at ";result={". A success=
 * found in an earlier part is ignored.
 */
package cn.jalvetix.hotelfinder.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a secure-pay result string: resultStatus={..};memo={..};result={..}.
 */
public class ResultChecker {
	private static final Pattern SUCCESS = Pattern.compile("success=\"?(\\w+)");
	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	/**
	 * Returns "true" only when the result part's success flag is true, else "false".
	 */
	public String getSuccess() {
		int start = mContent.indexOf(";result={");
		if (start < 0) {
			return "false";
		}
		Matcher m = SUCCESS.matcher(mContent.substring(start));
		// \w+ takes the whole word, so success="true" gives "true", while success=trueX or a
		// missing flag gives "false".
		return m.find() && "true".equals(m.group(1)) ? "true" : "false";
	}
}
