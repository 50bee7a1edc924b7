package cn.torrofen.actapp.tools;

import android.os.SystemClock;

/**
 * 通用工具
 *
 */
public class CommonUtils {
	private static final long INTERVAL = 500;
	/** -1 until the first click, so the first click is never taken as a double click. */
	private static long lastClickTime = -1;

	/**
	 * 防止连续点击：距上次有效点击不足500毫秒时返回true（时钟回拨时不算）
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		if (lastClickTime >= 0 && time >= lastClickTime && time - lastClickTime < INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
