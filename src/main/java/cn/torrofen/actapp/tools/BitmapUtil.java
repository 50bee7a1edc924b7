/*
 * Creates one BitmapUtils from the application context on the first call and returns it after
 * that; synchronized so concurrent first calls build only one.
 */
package cn.torrofen.actapp.tools;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 全局共用一个BitmapUtils
 *
 */
public class BitmapUtil {
	private static BitmapUtils bitmapUtils;

	public static synchronized BitmapUtils getBitmapUtil(Context context) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}
}
