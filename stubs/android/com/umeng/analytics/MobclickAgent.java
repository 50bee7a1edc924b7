// Stand-in for the analytics SDK's MobclickAgent: records each page, session and event call as a
// string in CALLS and does nothing else.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
	/** Every call in order, e.g. "onPageStart:LoginActivity", "onResume:LoginActivity", "onEvent:timu". */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	private MobclickAgent() {
	}

	public static void onPageStart(String page) {
		CALLS.add("onPageStart:" + page);
	}

	public static void onPageEnd(String page) {
		CALLS.add("onPageEnd:" + page);
	}

	public static void onResume(Context context) {
		CALLS.add("onResume:" + name(context));
	}

	public static void onPause(Context context) {
		CALLS.add("onPause:" + name(context));
	}

	public static void onEvent(Context context, String eventId) {
		CALLS.add("onEvent:" + eventId);
	}

	public static void openActivityDurationTrack(boolean track) {
		CALLS.add("openActivityDurationTrack:" + track);
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}
