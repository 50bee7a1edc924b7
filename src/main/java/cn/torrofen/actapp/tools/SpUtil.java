/*
 * Reads and writes strings in one private preferences file; every call looks the file up by name,
 * and writes use commit, which saves before returning.
 */
package cn.torrofen.actapp.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储工具，所有值存在"config"文件中
 *
 */
public class SpUtil {
	private static final String NAME = "config";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void clear(Context context) {
		// Removes every key in this file.
		sp(context).edit().clear().commit();
	}
}
