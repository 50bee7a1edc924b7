package cn.torrofen.actapp.tools;

/**
 * 秒数转时间文字
 *
 */
public class secToTime {

	/**
	 * 65 gives "01:05"; from one hour up the hours are shown too, 3725 gives "01:02:05".
	 */
	public static String secToTime(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		if (hour > 0) {
			return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
		}
		return unitFormat(minute) + ":" + unitFormat(second);
	}

	private static String unitFormat(int i) {
		return i < 10 ? "0" + i : String.valueOf(i);
	}
}
