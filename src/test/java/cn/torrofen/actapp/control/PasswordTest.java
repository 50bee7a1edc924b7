/*
 * Drives the password-recovery screens and the change-password screen under Robolectric against
 * the test server held in the inherited server field. Each test creates its account through Api,
 * fills fields by view id and taps buttons. It then passes the Intent each screen starts into
 * buildActivity, so the screens are built in the order the app opens them and receive the extras
 * the previous screen set. Results are judged by toast text, by the class of the next started
 * activity and by a final login.
 */
package cn.torrofen.actapp.control;

import static cn.torrofen.actapp.Loopers.nextStarted;
import static cn.torrofen.actapp.Loopers.pumpUntil;
import static cn.torrofen.actapp.Loopers.toastOf;
import static cn.torrofen.actapp.Ui.click;
import static cn.torrofen.actapp.Ui.digits;
import static cn.torrofen.actapp.Ui.logIn;
import static cn.torrofen.actapp.Ui.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.torrofen.actapp.Api;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.ServerTest;
import cn.torrofen.actapp.tools.Http_post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Forgot password (number, captcha, SMS code, new password) and change password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends ServerTest {
	@Test
	public void aResetPasswordLogsInAndTheOldOneNoLongerDoes() throws Exception {
		// The account must exist first, because the second test shows that an unregistered number
		// is refused on the first screen.
		Api.register(server, "13700001111", "old-pw");
		ZhaohuiActivity zhaohui = Robolectric.setupActivity(ZhaohuiActivity.class);
		type(zhaohui.findViewById(R.id.zhaohui_name), "13700001111");
		// The captcha is read from the activity's private checkNum array, so the typed value
		// matches what the screen generated; the second test shows that one extra digit turns it
		// into a refusal.
		int[] captcha = ReflectionHelpers.getField(zhaohui, "checkNum");
		type(zhaohui.findViewById(R.id.yanzheng), digits(captcha));
		click(zhaohui.findViewById(R.id.fasong_btn));
		Intent next = nextStarted(zhaohui);
		// The SMS code reaches the server after the tap, so the test waits until one is recorded
		// for this number before typing it.
		pumpUntil(() -> server.latestCode("13700001111") != null, 15000);

		// buildActivity with the captured Intent, rather than setupActivity, keeps the phone
		// number the recovery screen passed on.
		Zhaohui_nextActivity sms = Robolectric.buildActivity(Zhaohui_nextActivity.class, next).setup().get();
		type(sms.findViewById(R.id.zhaohui_dx_yanzheng_ed), server.latestCode("13700001111"));
		click(sms.findViewById(R.id.zhaohui_next_xiayibu_btn));
		Intent set = nextStarted(sms);

		ShezhiActivity shezhi = Robolectric.buildActivity(ShezhiActivity.class, set).setup().get();
		type(shezhi.findViewById(R.id.shezhi_pwd), "new-pw");
		shezhi.findViewById(R.id.top_tijiao_tv).performClick();
		// Saving the new password leads back to the login screen.
		assertEquals(LoginActivity.class.getName(), nextStarted(shezhi).getComponent().getClassName());

		// logIn returns the toast text on a refusal and the started class name on success, so both
		// results can be compared as strings.
		assertEquals("用户名或密码错误，请重新登录！", logIn("13700001111", "old-pw"));
		assertEquals(MainActivity.class.getName(), logIn("13700001111", "new-pw"));
	}

	@Test
	public void unknownNumbersWrongCodesAndEmptyPasswordsAreRefused() throws Exception {
		ZhaohuiActivity zhaohui = Robolectric.setupActivity(ZhaohuiActivity.class);
		type(zhaohui.findViewById(R.id.zhaohui_name), "13700009999");
		int[] captcha = ReflectionHelpers.getField(zhaohui, "checkNum");
		// The captcha check is answered before the unregistered-number check, so the wrong captcha
		// gets its own toast even for an unknown number.
		type(zhaohui.findViewById(R.id.yanzheng), digits(captcha) + "0");
		assertEquals("验证码错误", toastOf(() -> click(zhaohui.findViewById(R.id.fasong_btn))));
		type(zhaohui.findViewById(R.id.yanzheng), digits(captcha));
		assertEquals("该手机号未注册", toastOf(() -> click(zhaohui.findViewById(R.id.fasong_btn))));

		Api.register(server, "13700002222", "pw");
		// Posting straight to the send-code URL makes the server issue a code for this number
		// without the first screen, so "000" is a wrong code and not a missing one.
		Api.post(Http_post.zh_dasong_url, "phonenum", "13700002222");
		// The Intent is built by hand with the phonenum extra that the first screen would have
		// passed on.
		Zhaohui_nextActivity sms = Robolectric.buildActivity(Zhaohui_nextActivity.class,
				new Intent().putExtra("phonenum", "13700002222")).setup().get();
		type(sms.findViewById(R.id.zhaohui_dx_yanzheng_ed), "000");
		assertEquals("验证码错误", toastOf(() -> click(sms.findViewById(R.id.zhaohui_next_xiayibu_btn))));

		ShezhiActivity shezhi = Robolectric.buildActivity(ShezhiActivity.class,
				new Intent().putExtra("phonenum", "13700002222")).setup().get();
		// No password was typed, so submitting must be refused with the empty-password toast.
		assertEquals("密码不能为空！", toastOf(() -> shezhi.findViewById(R.id.top_tijiao_tv).performClick()));
	}

	@Test
	public void changingThePasswordChecksTheOldOneAndTheConfirmation() throws Exception {
		// The account is created and signed in before the screen opens, so the screen has a
		// current user whose old password it can check.
		Api.signIn(server, "13700003333", "old-pw");
		XiugaimimaActivity xiugai = Robolectric.setupActivity(XiugaimimaActivity.class);
		type(xiugai.findViewById(R.id.old_pwd), "bad");
		type(xiugai.findViewById(R.id.new_pwd), "new-pw");
		type(xiugai.findViewById(R.id.copy_new_pwd), "new-pw");
		// Only the old password is wrong at this point, so the old-password toast is the one
		// expected.
		assertEquals("原密码错误", toastOf(() -> xiugai.findViewById(R.id.top_tijiao_tv).performClick()));
		type(xiugai.findViewById(R.id.old_pwd), "old-pw");
		// With the old password now right, the confirmation differs from the new password by one
		// character.
		type(xiugai.findViewById(R.id.copy_new_pwd), "new-pX");
		assertEquals("新密码前后不一致", toastOf(() -> xiugai.findViewById(R.id.top_tijiao_tv).performClick()));
		type(xiugai.findViewById(R.id.copy_new_pwd), "new-pw");
		xiugai.findViewById(R.id.top_tijiao_tv).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(xiugai).getComponent().getClassName());
		// Clearing the app's preferences drops the stored sign-in, so the following login must go
		// through the login screen and succeed with the new password.
		Api.prefs().edit().clear().commit();
		assertEquals(MainActivity.class.getName(), logIn("13700003333", "new-pw"));
	}
}
