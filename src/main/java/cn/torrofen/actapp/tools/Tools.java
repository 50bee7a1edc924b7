/*
 * Reports whether external storage is mounted read-write by comparing its state with
 * MEDIA_MOUNTED.
 */
package cn.torrofen.actapp.tools;

import android.os.Environment;

/**
 * 工具类
 *
 */
public class Tools {

	/**
	 * 是否有可用的SD卡
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
