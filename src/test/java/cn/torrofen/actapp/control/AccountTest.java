/*
 * Checks logout from both profile screens, and MainActivity's tab switching and repeated login,
 * with real activities against the in-process server. assertLoggedOut checks the started
 * LoginActivity and the cleared islogin and token prefs. It then checks that a fresh LoginActivity
 * starts nothing by itself within half a second. The second test finds the Timer- thread that
 * MainActivity creates by diffing thread sets, waits for the token to change, and requires the
 * thread to end after the activity is destroyed.
 */
package cn.torrofen.actapp.control;

import static cn.torrofen.actapp.Loopers.nextStarted;
import static cn.torrofen.actapp.Loopers.pumpUntil;
import static cn.torrofen.actapp.Loopers.pumpUntilAnswered;
import static cn.torrofen.actapp.Ui.click;
import static cn.torrofen.actapp.Ui.signInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torrofen.actapp.Api;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.ServerTest;
import cn.torrofen.actapp.tools.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

/** Logout from both profile screens, and the main screen's tabs and background login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {
	@Test
	public void logoutFromEitherProfileClearsTheLoginAndLoginThenWaits() throws Exception {
		Api.signIn(server, "13600001111", "pw");
		GerenxinxiActivity phone = Robolectric.setupActivity(GerenxinxiActivity.class);
		SpUtil.putString(phone, "user_name", "甲");
		click(phone.findViewById(R.id.tuichu_btn));
		assertLoggedOut(phone);

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.imageView_weixin).performClick();
		// Signing in through WeChat as bob, then building and destroying gerenxinxi_sfActivity and
		// draining its replies, must leave the server's nickName as bob before the second logout.
		signInAs("bob");
		nextStarted(login);
		Robolectric.buildActivity(gerenxinxi_sfActivity.class).setup().pause().stop().destroy();
		pumpUntilAnswered();
		assertEquals("bob", server.profile(Api.prefs().getString("uid", "")).get("nickName"));
		gerenxinxi_sfActivity other = Robolectric.setupActivity(gerenxinxi_sfActivity.class);
		click(other.findViewById(R.id.tuichu_btn_sf));
		assertLoggedOut(other);
	}

	private static void assertLoggedOut(Activity profile) {
		assertEquals(LoginActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
		assertFalse(Api.prefs().getBoolean("islogin", false));
		assertEquals("", Api.prefs().getString("token", ""));
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Pumps for 500 ms of wall time; a LoginActivity that still found a login would start
		// MainActivity in that window, so no started activity shows the login was cleared.
		long end = System.currentTimeMillis() + 500;
		pumpUntil(() -> System.currentTimeMillis() > end, 5000);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void mainShowsQuestionsFirstEachTabShowsItsPageAndTheTimerLogsInAgainUntilMainCloses() throws Exception {
		Api.signIn(server, "13600002222", "pw");
		String token = Api.prefs().getString("token", "");
		// The thread set is captured before setup, so the timer found afterwards is one that this
		// MainActivity started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
		assertTab(main, main.timujiexiFragment, R.id.timu_im, R.drawable.timujiexi_02, R.id.timu_tv);

		click(main.findViewById(R.id.danci_ll));
		assertTab(main, main.dancixiangjieFragment, R.id.danci_im, R.drawable.dancixiangjie_02, R.id.danci_tv);
		assertEquals(R.drawable.timujiexi_01, resOf(main, R.id.timu_im));
		click(main.findViewById(R.id.wode_ll));
		assertTab(main, main.wodeFragment, R.id.wode_im, R.drawable.wode_02, R.id.wode_tv);
		assertEquals(R.drawable.dancixiangjie_01, resOf(main, R.id.danci_im));
		click(main.findViewById(R.id.timu_ll));
		assertTab(main, main.timujiexiFragment, R.id.timu_im, R.drawable.timujiexi_02, R.id.timu_tv);

		// A new token appears without any click, which shows the timer logged in again; the uid
		// must still be this phone's.
		pumpUntil(() -> !token.equals(Api.prefs().getString("token", "")), 15000);
		assertEquals(server.uidOfPhone("13600002222"), Api.prefs().getString("uid", ""));
		controller.pause().stop().destroy();
		// After destroy, the timer thread must end within 5 seconds.
		timer.join(5000);
		assertFalse(timer.isAlive());
	}

	private static void assertTab(MainActivity main, Fragment shown, int icon, int onIcon, int label) {
		// Idles the main looper so fragment transactions commit. Then only shown may be visible,
		// its icon must be onIcon, and only its label may use btn_h.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : new Fragment[] {main.timujiexiFragment, main.dancixiangjieFragment, main.wodeFragment}) {
			assertEquals(f != shown, f.isHidden());
		}
		assertEquals(onIcon, resOf(main, icon));
		int on = main.getResources().getColor(R.color.btn_h);
		for (int tv : new int[] {R.id.timu_tv, R.id.danci_tv, R.id.wode_tv}) {
			assertEquals(tv == label, ((TextView) main.findViewById(tv)).getCurrentTextColor() == on);
		}
	}

	private static int resOf(Activity a, int imageView) {
		return shadowOf(((ImageView) a.findViewById(imageView)).getDrawable()).getCreatedFromResId();
	}
}
