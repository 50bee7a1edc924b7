/*
 * Reports the device model and Android release from Build; each factory and getter call returns a
 * new small object that reads Build when asked.
 */
package cn.torrofen.actapp.tools;

import android.content.Context;
import android.os.Build;

/**
 * 手机设备信息
 *
 */
public class MobileManager {
	private MobileManager() {
	}

	public static MobileManager getPhoneManager(Context context) {
		return new MobileManager();
	}

	public PhoneInfo getPhoneInfo() {
		return new PhoneInfo();
	}

	public SystemInfo getSystemInfo() {
		return new SystemInfo();
	}

	/** 设备信息 */
	public static class PhoneInfo {
		/** 手机型号 */
		public String getPhoneModelName() {
			// The model name as set by the device maker.
			return Build.MODEL;
		}
	}

	/** 系统信息 */
	public static class SystemInfo {
		/** 系统版本，如"Android 15" */
		public String getPhoneSystemVersion() {
			return "Android " + Build.VERSION.RELEASE;
		}
	}
}
