/*
 * Writes info and error lines under one tag; String.valueOf turns a null message into the text
 * null.
 */
package cn.torrofen.actapp.tools;

import android.util.Log;

/**
 * 日志工具，统一TAG
 *
 */
public class LogUtils {
	private static final String TAG = "actapp";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
