/*
 * Logs in by phone through Ui.logIn, and by QQ, WeChat or Weibo through the account dialog that
 * Ui.signInAs answers. It then checks the prefs that Api.prefs exposes and the server's stored
 * profile. A saved phone login makes a fresh LoginActivity start MainActivity on its own, and
 * refusals are read from the toast that logIn returns.
 */
package cn.torrofen.actapp.control;

import static cn.torrofen.actapp.Loopers.nextStarted;
import static cn.torrofen.actapp.Loopers.toastOf;
import static cn.torrofen.actapp.Ui.logIn;
import static cn.torrofen.actapp.Ui.signInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import cn.torrofen.actapp.Api;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.ServerTest;
import cn.torrofen.actapp.tools.DesAndBase64Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Phone login (and the automatic login after it) and QQ / WeChat / Weibo login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {
	@Test
	public void phoneLoginOpensMainSavesTheLoginAndLogsInByItselfNextTime() throws Exception {
		Api.register(server, "13900001111", "secret1");
		assertEquals(MainActivity.class.getName(), logIn("13900001111", "secret1"));
		SharedPreferences sp = Api.prefs();
		assertTrue(sp.getBoolean("islogin", false));
		assertEquals("0", sp.getString("loginType", ""));
		assertEquals(server.uidOfPhone("13900001111"), sp.getString("uid", ""));
		// The stored pwd_s is the password encrypted with DesAndBase64Util under Api.KEY, so the
		// expected value is computed the same way.
		assertEquals(DesAndBase64Util.encrypt("secret1", Api.KEY), sp.getString("pwd_s", ""));

		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void malformedNumbersAndWrongPasswordsAreRefused() throws Exception {
		Api.register(server, "13900002222", "secret1");
		// A seven-digit number is refused before any password check. A wrong password for a
		// registered number gets the refusal message, and neither case sets islogin.
		assertEquals("请输入正确的手机号", logIn("1390000", "secret1"));
		assertEquals("用户名或密码错误，请重新登录！", logIn("13900002222", "wrong"));
		assertEquals(false, Api.prefs().getBoolean("islogin", false));
	}

	@Test
	public void qqLoginAsksForTheAccountAndTheServerKeepsThatUser() {
		// Seeding loginType with 0 shows that a QQ login replaces it with 1.
		Api.prefs().edit().putString("loginType", "0").commit();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.imageView_qq).performClick();
		signInAs("alice");
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());

		SharedPreferences sp = Api.prefs();
		assertEquals("1", sp.getString("sftype", ""));
		assertEquals("1", sp.getString("loginType", ""));
		assertEquals("alice", sp.getString("screen_name", ""));
		assertEquals("alice", server.profile(sp.getString("uid", "")).get("nickName"));
		assertTrue(sp.getBoolean("islogin", false));
	}

	@Test
	public void cancellingTheSignInSaysSo() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.imageView_weibo).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The negative button cancels the sign-in, shows the toast and leaves no token.
		assertEquals("授权取消", toastOf(() -> ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
		assertEquals("", Api.prefs().getString("token", ""));
	}
}
