/*
 * Drives registration from the number screen through the form to the login screen, then logs in
 * with the new password. It also checks the refusals each step makes and the terms page the link
 * opens. The form's captcha is read from its private checkNum array and the SMS code from the test
 * server, so the typed values match what the app and server expect. The terms check fetches the
 * URL the WebView loaded and looks for the terms title in the response.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cn.torrofen.actapp.Api;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.ServerTest;
import cn.torrofen.actapp.tools.My_url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

/** Register: number → SMS code and captcha → password → login with it; the terms page. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ServerTest {
	@Test
	public void registeringANewNumberLetsItLogIn() {
		ZhuceActivity zhuce = Robolectric.setupActivity(ZhuceActivity.class);
		type(zhuce.findViewById(R.id.zhuce_editText), "13800001111");
		// The tap asks the server for an SMS code and passes the number on in the phonenum extra.
		click(zhuce.findViewById(R.id.zhuce_next_btn));
		Intent next = nextStarted(zhuce);
		assertEquals("13800001111", next.getStringExtra("phonenum"));
		// The code reaches the server after the tap, so the test waits for it before opening the
		// form.
		pumpUntil(() -> server.latestCode("13800001111") != null, 15000);

		Zhuce_nextActivity form = Robolectric.buildActivity(Zhuce_nextActivity.class, next).setup().get();
		int[] captcha = ReflectionHelpers.getField(form, "checkNum");
		type(form.findViewById(R.id.zhuce_next_imyanzheng_ed), digits(captcha));
		type(form.findViewById(R.id.zhuce_next_dxyanzheng_ed), server.latestCode("13800001111"));
		type(form.findViewById(R.id.zhuce_next_mima_ed), "secret1");
		click(form.findViewById(R.id.zhuce_next_send_btn_send));
		// A complete form leads to the login screen and finishes itself.
		assertEquals(LoginActivity.class.getName(), nextStarted(form).getComponent().getClassName());
		assertTrue(form.isFinishing());

		assertEquals(MainActivity.class.getName(), logIn("13800001111", "secret1"));
	}

	@Test
	public void badNumbersTakenNumbersAndWrongCaptchasAreRefused() throws Exception {
		Api.register(server, "13800002222", "pw");
		ZhuceActivity zhuce = Robolectric.setupActivity(ZhuceActivity.class);
		EditText number = (EditText) zhuce.findViewById(R.id.zhuce_editText);
		View next = zhuce.findViewById(R.id.zhuce_next_btn);
		type(number, "13800002222");
		// The number registered above is refused as already taken.
		assertEquals("该手机号已注册", toastOf(() -> click(next)));
		type(number, "");
		assertEquals("手机号不能为空", toastOf(() -> click(next)));
		type(number, "1380000");
		// A seven-digit number is refused as malformed.
		assertEquals("手机号输入不正确", toastOf(() -> click(next)));

		// The form is opened directly with a number for which no SMS code was ever requested.
		Zhuce_nextActivity form = Robolectric.buildActivity(Zhuce_nextActivity.class,
				new Intent().putExtra("phonenum", "13800003333")).setup().get();
		int[] captcha = ReflectionHelpers.getField(form, "checkNum");
		type(form.findViewById(R.id.zhuce_next_imyanzheng_ed), digits(captcha) + "1");
		type(form.findViewById(R.id.zhuce_next_mima_ed), "secret1");
		// A wrong captcha is refused even before an SMS code is typed.
		assertEquals("验证码错误", toastOf(() -> click(form.findViewById(R.id.zhuce_next_send_btn_send))));
		type(form.findViewById(R.id.zhuce_next_imyanzheng_ed), digits(captcha));
		type(form.findViewById(R.id.zhuce_next_dxyanzheng_ed), "123456");
		// With the captcha right, a code typed without one being requested is refused.
		assertEquals("请先获取验证码", toastOf(() -> click(form.findViewById(R.id.zhuce_next_send_btn_send))));
		// After the refusal the progress bar is hidden again, and the server still has no user for
		// the number.
		assertEquals(View.GONE, form.findViewById(R.id.qingli_pb_zhuce_next).getVisibility());
		assertEquals(null, server.uidOfPhone("13800003333"));
	}

	@Test
	public void theTermsLinkLoadsTheServersTermsPage() throws Exception {
		ZhuceActivity zhuce = Robolectric.setupActivity(ZhuceActivity.class);
		zhuce.findViewById(R.id.xieyi_tv).performClick();
		Intent terms = shadowOf(zhuce).getNextStartedActivity();
		FuwutiaokuanActivity page = Robolectric.buildActivity(FuwutiaokuanActivity.class, terms).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
		// The page is loaded from the server base My_url.CESHI_URL plus the terms path.
		assertEquals(My_url.CESHI_URL + "/ActData/view/service_provision.html", url);
		// The same URL fetched through Api must return a body containing the terms title.
		assertTrue(new String(Api.get(url), StandardCharsets.UTF_8).contains("服务条款"));
	}
}
