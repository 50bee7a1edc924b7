/*
 * Builds a styled copy of a text with the keyword's first case-insensitive match coloured. Call
 * fillColor and then getResult; getResult stays null until fillColor finds a match.
 */
package cn.torrofen.actapp.tools;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * 给一段文字中的关键字着色
 *
 */
public class StringFormatUtil {
	private Context context;
	private String wholeStr;
	private String highlightStr;
	private int colorResId;
	private SpannableStringBuilder spBuilder;

	public StringFormatUtil(Context context, String wholeStr,
			String highlightStr, int colorResId) {
		this.context = context;
		this.wholeStr = wholeStr;
		this.highlightStr = highlightStr;
		this.colorResId = colorResId;
	}

	/**
	 * Colours the first occurrence of the part, ignoring case. Returns null when either text is
	 * empty or the part is not found.
	 */
	public StringFormatUtil fillColor() {
		if (TextUtils.isEmpty(wholeStr) || TextUtils.isEmpty(highlightStr)) {
			return null;
		}
		int start = -1;
		int len = highlightStr.length();
		// Tries each start index where the keyword still fits: in "Apple pie", "PIE" matches at
		// index 6.
		for (int i = 0; i + len <= wholeStr.length(); i++) {
			if (wholeStr.regionMatches(true, i, highlightStr, 0, len)) {
				start = i;
				break;
			}
		}
		if (start < 0) {
			return null;
		}
		// Resolves the resource id to an ARGB colour; an unknown id throws.
		int color = context.getResources().getColor(colorResId);
		spBuilder = new SpannableStringBuilder(wholeStr);
		// Exclusive flags keep text inserted later at either edge from taking the colour.
		spBuilder.setSpan(new ForegroundColorSpan(color), start, start + len,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	public SpannableStringBuilder getResult() {
		return spBuilder;
	}
}
