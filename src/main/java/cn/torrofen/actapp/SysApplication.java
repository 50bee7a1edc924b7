/*
 * Application subclass that, on creation, sets up the Baidu location client with its listener, a
 * geofence client, the vibrator, Umeng feedback push and analytics settings. It keeps a static
 * instance for getInstance. It tracks activities weakly so that exit() can finish them and end the
 * process. Network location fixes are turned into the shi and qu strings and passed to logMsg.
 */
package cn.torrofen.actapp;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.os.Vibrator;
import android.util.Log;
import android.widget.TextView;

import cn.torrofen.actapp.control.DiquActivity;
import cn.torrofen.actapp.tools.LogUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.push.FeedbackPush;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class SysApplication extends Application {

	public GeofenceClient mGeofenceClient;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public Vibrator mVibrator;

	@Override
	public void onCreate() {
		super.onCreate();
		// Storing the system-created object here means getInstance returns it, instead of building
		// a new one.
		instance = this;
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE);
		FeedbackPush.getInstance(this).init(false);
		MobclickAgent.openActivityDurationTrack(false);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
	}

	public static final String TAG = "MyApp";
	/**
	 * Weak references in insertion order, filled by addActivity and walked by exit().
	 */
	private List<WeakReference<Activity>> mList = new LinkedList<WeakReference<Activity>>();
	private static SysApplication instance;

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();//垃圾回收
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			StringBuffer sb = new StringBuffer(256);
			// Only network fixes pass this test. GPS and any other fix type leave sb empty, so the
			// branch below logs that location was not allowed.
			if (location.getLocType() != BDLocation.TypeGpsLocation
					&& location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
				String province = location.getProvince();
				LogUtils.e(province);
				// A null province, or one of the four named municipalities, uses city and district
				// instead. For example, a fix in one of them gives shi as the city and qu as the
				// district.
				if (province != null
						&& (!location.getProvince().contains("北京"))
						&& (!location.getProvince().contains("上海"))
						&& (!location.getProvince().contains("天津"))
						&& (!location.getProvince().contains("重庆"))) {
					sb.append(location.getProvince());// 获取省
					sb.append(location.getCity());// 获取城市
					shi = location.getProvince();
					qu = location.getCity();
				} else {
					sb.append(location.getCity());
					sb.append(location.getDistrict());
					shi = location.getCity();
					qu = location.getDistrict();
				}
				// Only a network fix sets the static canClick flag on DiquActivity.
				DiquActivity.canClick = true;
			}
			// An empty buffer means no network fix was read in this callback.
			if (sb.toString().equals("")) {
				logMsg("用户不允许定位");
			} else {
				logMsg(sb.toString());
				LogUtils.i("/`市：" + shi);
				LogUtils.i("/区：" + qu);
				Log.i("BaiduLocationApiDem", sb.toString());

			}
		}
	}

	/**
	 * Activities are kept in insertion order, and exit() finishes them in that order. They are held
	 * weakly, so a destroyed activity can still be collected.
	 */
	public void addActivity(Activity activity) {
		mList.add(new WeakReference<Activity>(activity));
	}

	/**
	 * The finally block ends the process even if finishing an activity throws. Null entries, and
	 * activities already collected, are skipped.
	 */
	public void exit() {
		try {
			for (WeakReference<Activity> ref : mList) {
				Activity activity = ref.get();
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

	/**
	 * Set only on a network fix, to province and city, or to city and district for the
	 * municipality branch.
	 */
	public String shi;
	public String qu;
	public TextView logMsg, mLocationResult, trigger, exit;

	// 显示定位结果并写入日志
	public void logMsg(final String str) {
		try {
			// With no result view attached, the message is only logged.
			if (mLocationResult != null)
				mLocationResult.setText(str);
			LogUtils.i("定位：" + str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized lazy creation. An object built here has not gone through onCreate, so its
	 * location and other clients stay null.
	 */
	public static synchronized SysApplication getInstance() {
		if (null == instance) {
			instance = new SysApplication();
		}
		return instance;
	}
}
