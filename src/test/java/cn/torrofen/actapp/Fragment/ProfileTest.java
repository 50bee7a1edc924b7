/*
 * Drives the profile tab and the screens it opens against the in-process server from ServerTest.
 * Each test signs in through Api, clicks views, and then reads back started intents, dialogs,
 * toasts and the server's stored profile. Most tests begin with openTab. The avatar tests go
 * through choose, then pickFromGallery, then pickAndUpload; each feeds a made activity result into
 * the host so that the pick, crop and upload steps run in that order. Pixel checks at (160, 160)
 * and (2, 2) tell the red centre of the 320×320 test picture apart from its corner.
 */
package cn.torrofen.actapp.Fragment;

import static cn.torrofen.actapp.Loopers.idleInFrames;
import static cn.torrofen.actapp.Loopers.nextStarted;
import static cn.torrofen.actapp.Loopers.pumpUntil;
import static cn.torrofen.actapp.Loopers.pumpUntilAnswered;
import static cn.torrofen.actapp.Loopers.toastOf;
import static cn.torrofen.actapp.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.torrofen.actapp.Api;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.ServerTest;
import cn.torrofen.actapp.control.ChaxuntongjiActivity;
import cn.torrofen.actapp.control.FankuiActivity;
import cn.torrofen.actapp.control.FuwutiaokuanActivity;
import cn.torrofen.actapp.control.GerenxinxiActivity;
import cn.torrofen.actapp.control.GuanyuActivity;
import cn.torrofen.actapp.control.HuanyingActivity;
import cn.torrofen.actapp.control.MainActivity;
import cn.torrofen.actapp.control.gerenxinxi_sfActivity;

import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

/** 我的: the tab and its rows, the avatar, clearing the cache, feedback, about and welcome pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends ServerTest {

	/**
	 * Signs in before MainActivity is built, so the activity starts with a stored login. The click
	 * on wode_ll then switches to the profile tab, and later lookups use the returned activity's
	 * views.
	 */
	private MainActivity openTab() throws Exception {
		Api.signIn(server, "13100001111", "pw");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.wode_ll).performClick();
		return main;
	}

	@Test
	public void theTabShowsTheUserAndItsRowsOpenTheirScreens() throws Exception {
		MainActivity main = openTab();
		ImageView face = (ImageView) main.findViewById(R.id.touxiang_im_w);
		// Waits for both the name and a bitmap avatar, because the profile arrives from the server
		// later; the expected name ends in the last four digits of the signed-in phone
		// 13100001111.
		pumpUntil(() -> "用户1111".equals(((TextView) main.findViewById(R.id.zhuye_name)).getText().toString())
				&& face.getDrawable() instanceof BitmapDrawable, 15000);
		// rows and opens are parallel arrays: clicking rows[i] must start opens[i], so reorder
		// both together.
		int[] rows = {R.id.lishichaxun_ll, R.id.yijianfankui_ll, R.id.fuwutiaokuan_ll, R.id.guanyu_ll, R.id.gerenxinxi_ll};
		Class<?>[] opens = {ChaxuntongjiActivity.class, FankuiActivity.class, FuwutiaokuanActivity.class,
				GuanyuActivity.class, GerenxinxiActivity.class};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			// The next started intent is read straight after each click, so each row is paired
			// with the screen it opened.
			assertEquals(opens[i].getName(), nextStarted(main).getComponent().getClassName());
		}
		Api.prefs().edit().remove("loginType").commit(); // as a QQ, WeChat or Weibo login leaves it
		// With loginType removed, the same gerenxinxi_ll row must open gerenxinxi_sfActivity
		// instead of GerenxinxiActivity.
		main.findViewById(R.id.gerenxinxi_ll).performClick();
		assertEquals(gerenxinxi_sfActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void aCroppedPictureShowsRoundAtOnceIsUploadedAndShowsAgainOnTheNextLoad() throws Exception {
		MainActivity main = openTab();
		ImageView face = (ImageView) main.findViewById(R.id.touxiang_im_w);
		// The first avatar must have loaded before picking; otherwise the drawable checked in
		// pickAndUpload could still be the one coming from the server.
		pumpUntil(() -> face.getDrawable() instanceof BitmapDrawable, 15000);
		String uid = Api.prefs().getString("uid", "");
		// The same uid uploads from three hosts with n = 1, 2, 3. pickAndUpload waits for the
		// stored name to end in "-n.png", so n must follow the order of these calls.
		pickAndUpload(main, R.id.touxiang_im_w, uid, 1);
		pickAndUpload(Robolectric.setupActivity(GerenxinxiActivity.class), R.id.touxiang_im, uid, 2);
		pickAndUpload(Robolectric.setupActivity(gerenxinxi_sfActivity.class), R.id.touxiang_im_sf, uid, 3);
		// Fetches the image at the URL the server now stores and checks that its centre is the red
		// of the last upload.
		byte[] png = Api.get(server.profile(uid).get("user_head_img"));
		assertEquals(Color.RED, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(160, 160));

		// A fresh MainActivity must load the uploaded avatar from the server; the red centre shows
		// it is the new picture and not the earlier one.
		MainActivity next = Robolectric.setupActivity(MainActivity.class);
		ImageView again = (ImageView) next.findViewById(R.id.touxiang_im_w);
		pumpUntil(() -> again.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) again.getDrawable()).getBitmap().getPixel(160, 160) == Color.RED, 15000);
	}

	@Test
	public void theCameraNeedsStorageAndLeadsToTheCropStep() throws Exception {
		MainActivity main = openTab();
		View avatar = main.findViewById(R.id.touxiang_im_w);
		// With the card removed, the camera intent carries no EXTRA_OUTPUT, and returning from it
		// shows a toast instead of starting a crop.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Intent camera = choose(main, avatar, 1);
		assertFalse(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals("未找到存储卡，无法存储照片！", toastOf(() -> shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null)));

		// Once storage is mounted, the camera intent names an output Uri, and the crop started
		// after the result must read that same Uri.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent withCard = choose(main, avatar, 1);
		Uri photo = withCard.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(main).receiveResult(withCard, Activity.RESULT_OK, null);
		Intent crop = nextStarted(main);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
	}

	@Test
	public void clearingTheCacheEmptiesItAndSaysSo() throws Exception {
		MainActivity main = openTab();
		// A file placed in the cache dir gives the cleaner something to delete, so its absence
		// afterwards shows the cache was emptied.
		File junk = new File(main.getCacheDir(), "old.tmp");
		assertTrue(junk.createNewFile());
		main.findViewById(R.id.qingchuhuancun_ll).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Straight after the click, the dialog shows pb_clean and keeps btn_qr disabled.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.pb_clean).getVisibility());
		assertFalse(dialog.findViewById(R.id.btn_qr).isEnabled());
		// Idling 2100 frames carries the cleaning past its end: the file is gone, the spinner is
		// hidden, bh_tv shows the done message and btn_qr closes the dialog.
		idleInFrames(2100);
		assertFalse(junk.exists());
		assertEquals(View.GONE, dialog.findViewById(R.id.pb_clean).getVisibility());
		assertEquals("缓存清除完毕！", ((TextView) dialog.findViewById(R.id.bh_tv)).getText().toString());
		dialog.findViewById(R.id.btn_qr).performClick();
		assertFalse(dialog.isShowing());
		// The row must be enabled again once the dialog is closed.
		assertTrue(main.findViewById(R.id.qingchuhuancun_ll).isEnabled());
	}

	@Test
	public void leavingBeforeTheProfileAndTheCacheCleaningEndIsQuiet() throws Exception {
		Api.signIn(server, "13100002222", "pw");
		synchronized (server) { // the server answers only after the screen is gone
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			main.get().findViewById(R.id.wode_ll).performClick();
			main.get().findViewById(R.id.qingchuhuancun_ll).performClick();
			main.pause().stop().destroy();
		}
		// Lets the held-back replies arrive and the cleaning delay pass against a destroyed
		// activity. The test has no assertions, so any exception thrown here is the failure.
		pumpUntilAnswered();
		idleInFrames(2100);
	}

	@Test
	public void feedbackShowsTheDeviceAndSendsOnlyTypedText() {
		FankuiActivity empty = Robolectric.setupActivity(FankuiActivity.class);
		assertEquals(Build.MODEL, text(empty, R.id.shebei));
		assertEquals("Android " + Build.VERSION.RELEASE, text(empty, R.id.xitong));
		assertEquals("1.0", text(empty, R.id.banben));
		// Submitting with nothing typed still finishes the screen but sends nothing.
		empty.findViewById(R.id.top_tijiao_tv).performClick();
		assertTrue(empty.isFinishing());
		// FeedbackAgent.SENT is not reset between the two screens, so it must be empty here and
		// then hold exactly the one typed message.
		assertTrue(FeedbackAgent.SENT.isEmpty());

		FankuiActivity fankui = Robolectric.setupActivity(FankuiActivity.class);
		type(fankui.findViewById(R.id.fankui_ed), "希望增加更多真题");
		fankui.findViewById(R.id.top_tijiao_tv).performClick();
		assertEquals(Arrays.asList("希望增加更多真题"), FeedbackAgent.SENT);
		assertTrue(fankui.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheWelcomePages() {
		GuanyuActivity about = Robolectric.setupActivity(GuanyuActivity.class);
		assertEquals("1.0", text(about, R.id.textView2));
		about.findViewById(R.id.hy_btn).performClick();
		// The welcome screen is built from the intent that about started, so it gets whatever that
		// intent carries.
		HuanyingActivity welcome = Robolectric.buildActivity(HuanyingActivity.class, nextStarted(about)).setup().get();
		ViewPager pages = (ViewPager) welcome.findViewById(R.id.huanying_vp_view);
		assertEquals(4, pages.getAdapter().getCount());
		// The dot alphas follow the page: at page 0 im_01 has 100, and at page 2 im_03 takes the
		// 100 while im_01 goes back to 255.
		assertEquals(100, ((ImageView) welcome.findViewById(R.id.im_01)).getImageAlpha());
		pages.setCurrentItem(2);
		assertEquals(255, ((ImageView) welcome.findViewById(R.id.im_01)).getImageAlpha());
		assertEquals(100, ((ImageView) welcome.findViewById(R.id.im_03)).getImageAlpha());
	}

	/** Picks a picture on the screen: it shows round at once and is the user's n-th upload. */
	private void pickAndUpload(Activity host, int avatarId, String uid, int n) {
		// Every host passes its own avatar id; the assertions read the drawable set right after
		// the crop result, before any upload reply.
		ImageView avatar = (ImageView) host.findViewById(avatarId);
		pickFromGallery(host, avatar);
		Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		// The picture is solid red, so (160, 160) stays red, while (2, 2) is transparent only if
		// the shown bitmap was clipped round.
		assertEquals(Color.RED, shown.getPixel(160, 160));
		assertEquals(Color.TRANSPARENT, shown.getPixel(2, 2));
		// The server names the user's n-th upload with a "-n.png" ending, so waiting for that
		// suffix waits for this upload to be stored.
		pumpUntil(() -> server.profile(uid).get("user_head_img").endsWith("-" + n + ".png"), 15000);
	}

	/** Taps the avatar, picks a red picture in the gallery and returns the crop step's result. */
	private static void pickFromGallery(Activity host, View avatar) {
		Intent gallery = choose(host, avatar, 0);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Any content Uri works here: the test only checks that the crop intent is handed the same
		// Uri.
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = nextStarted(host);
		assertEquals(picture, crop.getData());
		// The crop result carries its bitmap in the "data" extra. A 320×320 ARGB_8888 bitmap
		// filled red lets the later checks tell the centre from the corner.
		Bitmap red = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		shadowOf(host).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", red));
	}

	/** Taps the avatar and chooses item {@code which} (0 gallery, 1 camera); returns the intent it starts. */
	private static Intent choose(Activity host, View avatar, int which) {
		avatar.performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView items = ask.getListView();
		// performItemClick needs a view for the position, so the adapter builds one; item which (0
		// gallery, 1 camera) is then chosen as a tap would choose it.
		items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
		return nextStarted(host);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
