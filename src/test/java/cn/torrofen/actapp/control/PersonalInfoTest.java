/*
 * Exercises the personal-info screens for a phone user and for a third-party user, the editors
 * they open for nickname, sex, birthday and training, and the three-level region screens. The two
 * info layouts use different view ids, so PHONE and OTHER list them in the same role order and
 * editAndReopen drives either layout by index. An edit is checked three times: on the same info
 * screen after it resumes, in the server's stored profile, and on a freshly opened screen. The
 * location tests seed permissions, a last known location and a geocoder answer before the region
 * screen opens. The clock is set before every test.
 */
package cn.torrofen.actapp.control;

import static cn.torrofen.actapp.Loopers.nextStarted;
import static cn.torrofen.actapp.Loopers.pumpUntil;
import static cn.torrofen.actapp.Loopers.toastOf;
import static cn.torrofen.actapp.Ui.signInAs;
import static cn.torrofen.actapp.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import cn.torrofen.actapp.Api;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.ServerTest;
import cn.torrofen.actapp.SysApplication;
import cn.torrofen.actapp.tools.SpUtil;

import com.jzxiang.pickerview.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/** 个人信息: nickname, sex, birthday, training and region, for phone and third-party users. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest extends ServerTest {
	/**
	 * Roles by index, as editAndReopen uses them: 0 nickname text, 1 sex row, 2 sex text, 3
	 * birthday row, 4 birthday text, 5 training row, 6 training text.
	 */
	private static final int[] PHONE = {R.id.user_name, R.id.user_sexy_ll, R.id.user_sexy_tv, R.id.user_shengri_rl,
			R.id.user_shengri_tv, R.id.user_peixun_rl, R.id.user_peixun_tv};
	/**
	 * Same seven roles as PHONE, in the same order, for the third-party layout.
	 */
	private static final int[] OTHER = {R.id.user_name_sf, R.id.user_sexy_ll_sf, R.id.user_sexy_sf,
			R.id.user_shengri_rl_sf, R.id.user_shengri_sf_tv, R.id.user_peixun_rl_sf, R.id.peixun_sf_tv};

	@Before
	public void today() {
		SystemClock.setCurrentTimeMillis(1_797_000_000_000L); // December 2026: birthdays end today
	}

	@Test
	public void aPhoneUsersEditsShowOnReturnAndTheServerKeepsThem() throws Exception {
		// The uid from the sign-in response is the key for reading this user's profile back from
		// the server.
		String uid = Api.signIn(server, "13200001111", "pw").getString("uid");
		editAndReopen(GerenxinxiActivity.class, PHONE, uid);
	}

	@Test
	public void aThirdPartyUsersEditsShowOnReturnAndTheServerKeepsThem() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The third-party path starts from the QQ image on the login screen; after signInAs
		// finishes it, the uid is read from the app's preferences rather than from a response.
		login.findViewById(R.id.imageView_qq).performClick();
		signInAs("carol");
		nextStarted(login);
		editAndReopen(gerenxinxi_sfActivity.class, OTHER, Api.prefs().getString("uid", ""));
	}

	@Test
	public void aFailedProfileRequestHidesTheSpinnerAndSaysSo() {
		// The server is stopped before setup, so the profile request made while the screen starts
		// fails, and the toast is captured around setup itself.
		server.stop();
		ActivityController<gerenxinxi_sfActivity> info = Robolectric.buildActivity(gerenxinxi_sfActivity.class);
		assertEquals("网络请求失败！", toastOf(() -> info.setup()));
		assertEquals(View.GONE, info.get().findViewById(R.id.qingli_pb_sf).getVisibility());
	}

	@Test
	public void aBirthdayBefore1970CanBePickedAndSavingWithoutPickingKeepsTheSavedOne() {
		// 1965 lies before 1970, so this saved birthday has a negative time in milliseconds.
		SpUtil.putString(RuntimeEnvironment.getApplication(), "birthday", "1965-03-04");
		XiugaishengriActivity day = Robolectric.setupActivity(XiugaishengriActivity.class);
		// Cancelling the picker and then submitting must keep the saved date and not store the
		// picker's default.
		picker(day).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		day.findViewById(R.id.top_tijiao_tv).performClick();
		assertEquals("1965-03-04", SpUtil.getString(day, "birthday", ""));

		XiugaishengriActivity again = Robolectric.setupActivity(XiugaishengriActivity.class);
		AlertDialog picker = picker(again);
		DatePicker date = find(picker.getWindow().getDecorView(), DatePicker.class);
		// updateDate takes a zero-based month, so 4 is May, which is why the expected text is
		// 1960-05-06.
		date.updateDate(1960, 4, 6);
		assertEquals(1960, date.getYear());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pumpUntil(() -> "1960-05-06".equals(text(again, R.id.shengri_tv)), 15000);
	}

	/**
	 * The birthday screen keeps its TimePickerDialog fragment under tag "1"; the dialog behind it
	 * is an AlertDialog that contains a DatePicker.
	 */
	private static AlertDialog picker(XiugaishengriActivity day) {
		return (AlertDialog) ((TimePickerDialog) day.getSupportFragmentManager().findFragmentByTag("1")).getDialog();
	}

	/**
	 * Opens the info screen and edits each field through its editor in turn, then checks the
	 * values after a resume, on the server and on a new instance. ids must follow the role order
	 * of PHONE and OTHER.
	 */
	private void editAndReopen(Class<? extends Activity> screen, int[] ids, String uid) {
		ActivityController<? extends Activity> info = Robolectric.buildActivity(screen).setup();
		Activity a = info.get();
		// The info screen fills in from the server, so the nickname must be showing before any row
		// is tapped.
		pumpUntil(() -> text(a, ids[0]).length() > 0, 15000);

		((View) a.findViewById(ids[0]).getParent()).performClick();
		// The tap went to the nickname text's parent row, which opens the nickname editor and
		// passes the current nickname as the nicheng extra.
		Intent nick = nextStarted(a);
		assertEquals(text(a, ids[0]), nick.getStringExtra("nicheng"));
		Activity edit = Robolectric.buildActivity(XiugainichengActivity.class, nick).setup().get();
		type(edit.findViewById(R.id.xiugai_ed), "小明");
		edit.findViewById(R.id.top_tijiao_tv).performClick();
		// A successful nickname submit finishes the editor.
		assertTrue(edit.isFinishing());

		a.findViewById(ids[1]).performClick();
		Activity sex = Robolectric.buildActivity(XiugaisexActivity.class, nextStarted(a)).setup().get();
		// Submitting before choosing is refused; sex_n_ll is then chosen, which shows later as 男
		// and is stored on the server as "0".
		assertEquals("至少选择一个！", toastOf(() -> sex.findViewById(R.id.top_tijiao_tv).performClick()));
		sex.findViewById(R.id.sex_n_ll).performClick();
		sex.findViewById(R.id.top_tijiao_tv).performClick();

		a.findViewById(ids[3]).performClick();
		XiugaishengriActivity day = Robolectric.buildActivity(XiugaishengriActivity.class, nextStarted(a)).setup().get();
		AlertDialog picker = (AlertDialog) ((TimePickerDialog) day.getSupportFragmentManager().findFragmentByTag("1")).getDialog();
		DatePicker date = find(picker.getWindow().getDecorView(), DatePicker.class);
		// A date in next year is offered, and the assertion requires the picker to end up no later
		// than the current year, so a birthday cannot lie in the future.
		date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		assertTrue(date.getYear() <= Calendar.getInstance().get(Calendar.YEAR));
		// Month 0 is January, so the expected text is 2000-01-02.
		date.updateDate(2000, 0, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pumpUntil(() -> "2000-01-02".equals(text(day, R.id.shengri_tv)), 15000);
		day.findViewById(R.id.top_tijiao_tv).performClick();

		a.findViewById(ids[5]).performClick();
		Activity training = Robolectric.buildActivity(PeixunActivity.class, nextStarted(a)).setup().get();
		assertEquals("至少选择一个！", toastOf(() -> training.findViewById(R.id.top_tijiao_tv).performClick()));
		// yicanjia_ll is the choice that shows later as 已参加.
		training.findViewById(R.id.yicanjia_ll).performClick();
		training.findViewById(R.id.top_tijiao_tv).performClick();

		// Stopping and restarting the same activity shows what the screen reloads on return,
		// without creating a new instance.
		info.pause().stop().restart().start().resume();
		assertEquals(Arrays.asList("小明", "男", "2000-01-02", "已参加"),
				Arrays.asList(text(a, ids[0]), text(a, ids[2]), text(a, ids[4]), text(a, ids[6])));

		info.pause().stop().destroy();
		// Training was edited last, so its isTrain value reaching "0" is the sign that the saves
		// have arrived before the profile is read.
		pumpUntil(() -> "0".equals(server.profile(uid).get("isTrain")), 15000);
		Map<String, String> kept = server.profile(uid);
		assertEquals(Arrays.asList("小明", "0", "2000-01-02"),
				Arrays.asList(kept.get("nickName"), kept.get("sex"), kept.get("birthday")));
		// A new instance must load the same values back from the server.
		Activity again = Robolectric.setupActivity(screen);
		pumpUntil(() -> "已参加".equals(text(again, ids[6])), 15000);
		assertEquals(Arrays.asList("小明", "男", "2000-01-02"),
				Arrays.asList(text(again, ids[0]), text(again, ids[2]), text(again, ids[4])));
	}

	@Test
	public void theFoundPlaceOrAChosenCityBecomesTheRegion() throws Exception {
		String uid = Api.signIn(server, "13200002222", "pw").getString("uid");
		// The location and geocoder answer must be in place before the region screen asks for
		// them.
		locateAt("广东省", "深圳市", "南山区");
		ActivityController<GerenxinxiActivity> info = Robolectric.buildActivity(GerenxinxiActivity.class).setup();
		info.get().findViewById(R.id.user_city_ll).performClick();
		DiquActivity diqu = Robolectric.buildActivity(DiquActivity.class, nextStarted(info.get())).setup().get();
		// The located text joins province and city and leaves out the district given to the
		// geocoder.
		pumpUntil(() -> "广东省深圳市".equals(text(diqu, R.id.dingweixinxi_tv)), 15000);
		diqu.findViewById(R.id.dingwei_ll).performClick();
		assertEquals(GerenxinxiActivity.class.getName(), nextStarted(diqu).getComponent().getClassName());
		// Tapping the found place saves "中国," plus province and city locally, and the wait below
		// expects the same string as the server's region.
		assertEquals("中国,广东省,深圳市", SpUtil.getString(diqu, "location", ""));
		pumpUntil(() -> "中国,广东省,深圳市".equals(server.profile(uid).get("region")), 15000);

		DiquActivity country = Robolectric.setupActivity(DiquActivity.class);
		country.findViewById(R.id.china).performClick();
		DiquActivity2 provinces = Robolectric.buildActivity(DiquActivity2.class, nextStarted(country)).setup().get();
		ListView p = (ListView) provinces.findViewById(R.id.dingwei2_lv);
		// The assertion confirms that row 5 is 广东 before the click relies on it.
		int guangdong = 5;
		assertEquals("广东", text(p.getAdapter().getView(guangdong, null, p), R.id.diqu_tv));
		p.performItemClick(p.getAdapter().getView(guangdong, null, p), guangdong, guangdong);
		DiquActivity3 cities = Robolectric.buildActivity(DiquActivity3.class, nextStarted(provinces)).setup().get();
		ListView c = (ListView) cities.findViewById(R.id.dingwei3_lv);
		// The city row is searched for by text rather than fixed; if several rows match, the last
		// one wins.
		int shenzhen = -1;
		for (int i = 0; i < c.getAdapter().getCount(); i++) {
			if ("深圳".equals(text(c.getAdapter().getView(i, null, c), R.id.diqu_tv))) {
				shenzhen = i;
			}
		}
		c.performItemClick(c.getAdapter().getView(shenzhen, null, c), shenzhen, shenzhen);
		// Idling the main looper runs the work posted by the click, so the save and the finishing
		// of all three screens have happened before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		// Picked names lack the 省 and 市 suffixes, so this value differs from the located one.
		assertEquals("中国,广东,深圳", SpUtil.getString(cities, "location", ""));
		assertTrue(cities.isFinishing() && provinces.isFinishing() && country.isFinishing());

		info.pause().stop().restart().start().resume();
		// On return the info screen shows the region without commas: 中国,广东,深圳 becomes 中国广东深圳.
		assertEquals("中国广东深圳", text(info.get(), R.id.user_city));
	}

	@Test
	public void withoutALocationBackLeavesUnsavedAndAForeignCountrySavesItsName() {
		DiquActivity diqu = Robolectric.setupActivity(DiquActivity.class);
		// No location permission is granted in this test, so the screen reports that locating is
		// not allowed.
		pumpUntil(() -> "用户不允许定位".equals(text(diqu, R.id.dingweixinxi_tv)), 15000);
		// Back finishes the screen without starting another one or saving a location.
		diqu.findViewById(R.id.top_back_im).performClick();
		assertTrue(diqu.isFinishing());
		assertEquals(null, shadowOf(diqu).getNextStartedActivity());
		assertEquals("", SpUtil.getString(diqu, "location", ""));

		DiquActivity abroad = Robolectric.setupActivity(DiquActivity.class);
		// A foreign country is saved as its name alone, with no 中国 prefix, and the screen closes
		// at once.
		abroad.findViewById(R.id.Canada).performClick();
		assertEquals("加拿大", SpUtil.getString(abroad, "location", ""));
		assertTrue(abroad.isFinishing());
	}

	@Test
	public void theApplicationIsTheRunningOneAndKeepsNoClosedScreen() {
		// SysApplication.getInstance must be the Robolectric application object and must already
		// hold mLocationClient, which locateAt also uses.
		assertSame(RuntimeEnvironment.getApplication(), SysApplication.getInstance());
		assertNotNull(SysApplication.getInstance().mLocationClient);
		// The activity is created and destroyed inside a helper, so no local here keeps it
		// reachable; the weak reference clears only if nothing still holds the closed screen.
		WeakReference<Activity> closed = openAndClose(XiugaimimaActivity.class);
		// Up to 20 collections are tried, because a single System.gc call is only a request.
		for (int i = 0; i < 20 && closed.get() != null; i++) {
			System.gc();
		}
		assertNull(closed.get());
	}

	private static WeakReference<Activity> openAndClose(Class<? extends Activity> screen) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
		c.pause().stop().destroy();
		return new WeakReference<Activity>(c.get());
	}

	/** The device knows where it is: a network location that the geocoder names. */
	private static void locateAt(String province, String city, String district) {
		// The coordinates only give the geocoder call a position; the names asserted later come
		// from the Address set as the geocoder's answer.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(22.53);
		here.setLongitude(113.93);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Address a = new Address(Locale.CHINA);
		a.setAdminArea(province);
		a.setLocality(city);
		a.setSubLocality(district);
		SysApplication app = (SysApplication) RuntimeEnvironment.getApplication();
		shadowOf(app.mLocationClient.getGeocoder()).setFromLocation(Arrays.asList(a));
	}

	/**
	 * Depth-first search that returns the first view of the given type, the start view included,
	 * or null when none is found.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * This overload reads a text from a list row that an adapter built, not from an activity.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
