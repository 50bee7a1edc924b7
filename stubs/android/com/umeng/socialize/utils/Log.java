// Stand-in for the social sign-in SDK's logging helper: forwards to android.util.Log.
package com.umeng.socialize.utils;

public class Log {
	private Log() {
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
