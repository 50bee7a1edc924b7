/*
 * Runs the launch flow without a server. The splash starts the guide after 2000 frames and
 * finishes. The guide pages through four screens and shows its bar on the last one, and its
 * buttons start register or login. A guide built again afterwards starts LoginActivity at once and
 * finishes, so the guide appears only on the first run.
 */
package cn.torrofen.actapp.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.torrofen.actapp.Loopers;
import cn.torrofen.actapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launch: splash → guide (first run only) → register or login. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashOpensTheGuideOnceAndLaterRunsGoStraightToLogin() {
		LogoAcitivity logo = Robolectric.buildActivity(LogoAcitivity.class).setup().get();
		// Idling 2000 frames lets the splash's delay pass before the started intent is read.
		Loopers.idleInFrames(2000);
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(YindaoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(logo.isFinishing());

		YindaoActivity guide = Robolectric.buildActivity(YindaoActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.yindao_vp_view);
		View bar = guide.findViewById(R.id.zd);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(100, dot(guide, R.id.im_01).getImageAlpha());

		// On the last page, index 3, the bar appears, im_01 goes back to 255 and im_04 takes the
		// dimmed alpha.
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(255, dot(guide, R.id.im_01).getImageAlpha());
		assertEquals(100, dot(guide, R.id.im_04).getImageAlpha());

		guide.findViewById(R.id.zhuce_btn).performClick();
		assertEquals(ZhuceActivity.class.getName(), started(guide));
		guide.findViewById(R.id.login_yindao_btn).performClick();
		assertEquals(LoginActivity.class.getName(), started(guide));

		// Built again after the first run and without an intent, the guide must skip straight to
		// login.
		YindaoActivity again = Robolectric.buildActivity(YindaoActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), started(again));
		assertTrue(again.isFinishing());
	}

	private static ImageView dot(Activity activity, int id) {
		return (ImageView) activity.findViewById(id);
	}

	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
