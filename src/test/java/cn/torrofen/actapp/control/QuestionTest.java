/*
 * Covers the question tab on MainActivity, the OG and RT query screens, the result screen with its
 * praise, audio and feedback, and the feedback screen. Every test signs in the same user first.
 * Query tests wait for the series to arrive before acting. query types a number, taps the query
 * button and returns the started Intent, which is then fed into buildActivity for the result
 * screen. Audio tests register the question's audio with ShadowMediaPlayer before building the
 * result screen, so the shadow player knows its length.
 */
package cn.torrofen.actapp.control;

import static cn.torrofen.actapp.Loopers.idleInFrames;
import static cn.torrofen.actapp.Loopers.nextStarted;
import static cn.torrofen.actapp.Loopers.pumpUntil;
import static cn.torrofen.actapp.Loopers.pumpUntilAnswered;
import static cn.torrofen.actapp.Loopers.toastOf;
import static cn.torrofen.actapp.Ui.click;
import static cn.torrofen.actapp.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.torrofen.actapp.Api;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.ServerTest;
import cn.torrofen.actapp.View.WheelView;
import cn.torrofen.actapp.server.ActServer;
import cn.torrofen.actapp.tools.Player;

import com.umeng.fb.FeedbackAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/** 题目解析: the tab, the OG / RT query screens, the result screen and feedback on a question. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest extends ServerTest {

	/**
	 * Every test needs a signed-in user; the reload test signs in again after it starts a new
	 * server.
	 */
	@Before
	public void signIn() throws Exception {
		Api.signIn(server, "13500001111", "pw");
	}

	@Test
	public void theTabShowsTheBankAndOpensEachTypesQueryWithItsSeries() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TextView ogSets = (TextView) main.findViewById(R.id.og_tao);
		// The counts come from the server, so the test waits for the first one before reading the
		// other three.
		pumpUntil(() -> "2".equals(ogSets.getText().toString()), 15000);
		assertEquals("12", text(main, R.id.og_dao));
		assertEquals("2", text(main, R.id.rt_tao));
		assertEquals("10", text(main, R.id.rt_dao));

		click(main.findViewById(R.id.og_ll));
		Intent og = nextStarted(main);
		assertEquals(JiexichaxunActivity.class.getName(), og.getComponent().getClassName());
		// Each type's query screen receives its series names in the xx extra.
		assertEquals(Arrays.asList("OG 2015", "OG 2016"), og.getStringArrayListExtra("xx"));
		// Time is advanced before the next tap on the same screen, as these tests do before every
		// later tap.
		idleInFrames(1000);
		click(main.findViewById(R.id.rt_ll));
		Intent rt = nextStarted(main);
		assertEquals(JiexichaxunActivity2.class.getName(), rt.getComponent().getClassName());
		assertEquals(Arrays.asList("RT 1", "RT 2"), rt.getStringArrayListExtra("xx"));
	}

	@Test
	public void theTabLoadsItsCountsAgainWhenShownAgain() throws Exception {
		// With the server stopped, the first load fails; switching to the danci tab and back to
		// timu must fetch the counts again.
		server.stop();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.danci_ll).performClick();
		pumpUntilAnswered();
		// A newly started server knows no users, so the account is signed in again.
		server = ActServer.start();
		Api.signIn(server, "13500001111", "pw");
		main.findViewById(R.id.timu_ll).performClick();
		pumpUntil(() -> "2".equals(text(main, R.id.og_tao)), 15000);
	}

	@Test
	public void seriesArrivingAfterThePersonLeftOpenNothing() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		pumpUntil(() -> "2".equals(text(main.get(), R.id.og_tao)), 15000);
		idleInFrames(1000);
		synchronized (server) { // the server answers only after the screen is gone
			click(main.get().findViewById(R.id.og_ll));
			main.pause().stop().destroy();
		}
		pumpUntilAnswered();
		// A response that arrives after destroy must not start the query screen.
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	@Test
	public void theQueryPicksSeriesAndTypeAndOpensTheResultOnBothScreens() {
		JiexichaxunActivity og = Robolectric.setupActivity(JiexichaxunActivity.class);
		pumpUntil(() -> "OG 2015".equals(text(og, R.id.OG_tv)), 15000);
		og.findViewById(R.id.st_lx_ll).performClick();
		((WheelView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wv)).setSeletion(1);
		// Selecting wheel index 1 picks the second series, which the screen shows at once.
		assertEquals("OG 2016", text(og, R.id.OG_tv));
		og.findViewById(R.id.science_btn).performClick();
		// The subject buttons act as a single choice: only science stays selected.
		for (int b : new int[] {R.id.english_btn, R.id.mathematics_btn, R.id.reading_btn, R.id.science_btn}) {
			assertEquals(b == R.id.science_btn, og.findViewById(b).isSelected());
		}
		Intent result = query(og, "2");
		assertEquals(Chaxun_resultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("OG 2016", result.getStringExtra("st_bh"));
		// Science is sent as lx "3", and the RT query below sends reading as "2".
		assertEquals("3", result.getStringExtra("lx"));
		assertEquals("2", result.getStringExtra("subjectNum"));
		// The science question comes with a picture URL, while English question 1 comes with none.
		assertTrue(result.getStringExtra("imgUrl").endsWith(".png"));
		og.findViewById(R.id.english_btn).performClick();
		assertNull(query(og, "1").getStringExtra("imgUrl"));

		JiexichaxunActivity2 rt = Robolectric.setupActivity(JiexichaxunActivity2.class);
		pumpUntil(() -> "RT 1".equals(text(rt, R.id.OG_tv)), 15000);
		rt.findViewById(R.id.reading_btn).performClick();
		result = query(rt, "1");
		assertEquals("RT 1", result.getStringExtra("st_bh"));
		assertEquals("2", result.getStringExtra("lx"));
	}

	@Test
	public void theNumberIsCheckedBeforeAndByTheServer() {
		JiexichaxunActivity og = Robolectric.setupActivity(JiexichaxunActivity.class);
		pumpUntil(() -> "OG 2015".equals(text(og, R.id.OG_tv)), 15000);
		// Both screens must ignore a tap with an emptied number: nothing starts and the progress
		// bar stays INVISIBLE.
		for (Activity screen : new Activity[] {og, Robolectric.setupActivity(JiexichaxunActivity2.class)}) {
			type(screen.findViewById(R.id.timu_num), "7");
			type(screen.findViewById(R.id.timu_num), "");
			click(screen.findViewById(R.id.jiexi_chaxun_btn));
			idleInFrames(1000);
			assertNull(shadowOf(screen).getNextStartedActivity());
			assertEquals(View.INVISIBLE, screen.findViewById(R.id.qingli_pb_cx).getVisibility());
		}
		type(og.findViewById(R.id.timu_num), "0");
		// Zero is refused on the phone without starting a query.
		assertEquals("题号不能为0！", toastOf(() -> click(og.findViewById(R.id.jiexi_chaxun_btn))));
		idleInFrames(1000);
		og.findViewById(R.id.mathematics_btn).performClick();
		// Mathematics allows numbers up to 60, so 61 opens a dialog naming that limit, and its
		// confirm button closes it.
		type(og.findViewById(R.id.timu_num), "61");
		click(og.findViewById(R.id.jiexi_chaxun_btn));
		Dialog limit = ShadowDialog.getLatestDialog();
		assertEquals("Mathematics类题目的最大编号为60", ((TextView) limit.findViewById(R.id.bh_tv)).getText().toString());
		limit.findViewById(R.id.btn_qr).performClick();
		assertFalse(limit.isShowing());
		idleInFrames(1000);
		// 9 passes the local checks, so the server is asked and answers that no such question
		// exists.
		type(og.findViewById(R.id.timu_num), "9");
		assertEquals("没有找到该题目", toastOf(() -> click(og.findViewById(R.id.jiexi_chaxun_btn))));
	}

	@Test
	public void aQueryThatCannotReachTheServerEndsWithAMessageOnBothScreens() {
		JiexichaxunActivity og = Robolectric.setupActivity(JiexichaxunActivity.class);
		pumpUntil(() -> "OG 2015".equals(text(og, R.id.OG_tv)), 15000);
		JiexichaxunActivity2 rt = Robolectric.setupActivity(JiexichaxunActivity2.class);
		pumpUntil(() -> "RT 1".equals(text(rt, R.id.OG_tv)), 15000);
		// The series are loaded before the server stops, so only the query fails, and the progress
		// bar ends up GONE rather than INVISIBLE.
		server.stop();
		for (Activity screen : new Activity[] {og, rt}) {
			idleInFrames(1000);
			type(screen.findViewById(R.id.timu_num), "1");
			assertEquals("网络请求失败！", toastOf(() -> click(screen.findViewById(R.id.jiexi_chaxun_btn))));
			assertEquals(View.GONE, screen.findViewById(R.id.qingli_pb_cx).getVisibility());
		}
	}

	@Test
	public void theResultShowsTheQuestionTakesOnePraisePlaysTheAudioAndTakesFeedback() throws Exception {
		JiexichaxunActivity og = Robolectric.setupActivity(JiexichaxunActivity.class);
		pumpUntil(() -> "OG 2015".equals(text(og, R.id.OG_tv)), 15000);
		og.findViewById(R.id.mathematics_btn).performClick();
		Intent intent = query(og, "1");
		// The query stored the question's audio URL and id in preferences; MediaInfo gives the
		// track 2000 ms of length and a 10 ms preparation delay.
		String audio = Api.prefs().getString("subjectAudio", "");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(2000, 10));
		Chaxun_resultActivity result = Robolectric.buildActivity(Chaxun_resultActivity.class, intent).setup().get();

		assertEquals("OG 2015", text(result, R.id.top_tv));
		assertEquals("Mathematics", text(result, R.id.leixing_tv));
		assertEquals("1", text(result, R.id.chaxunbianhao_tv));
		assertEquals("Geometry", text(result, R.id.leixing_btn));
		assertTrue(text(result, R.id.fx_tv).startsWith("等腰三角形"));
		ImageView picture = (ImageView) result.findViewById(R.id.iv_pic);
		pumpUntil(() -> picture.getDrawable() != null, 15000);
		// The four options read B to E, and btn_d is the one checked for the btn_yuan_h
		// background.
		assertEquals("B C D E", text(result, R.id.btn_a) + " " + text(result, R.id.btn_b) + " "
				+ text(result, R.id.btn_c) + " " + text(result, R.id.btn_d));
		assertEquals(R.drawable.btn_yuan_h, shadowOf(result.findViewById(R.id.btn_d).getBackground()).getCreatedFromResId());

		assertEquals("0", text(result, R.id.zan_tv));
		// One praise raises the count to 1; a second tap is refused with a toast and the server
		// still counts 1.
		result.findViewById(R.id.chuxun_result_zan).performClick();
		pumpUntil(() -> "1".equals(text(result, R.id.zan_tv)), 15000);
		assertEquals("您已点赞！", toastOf(() -> result.findViewById(R.id.chuxun_result_zan).performClick()));
		assertEquals(1, server.praiseCount(Api.prefs().getString("subjectId", "")));

		// The total time is the 2000 ms length shown as 00:02.
		assertEquals("00:02", text(result, R.id.zuizhong_jindu));
		idleInFrames(1000);
		result.findViewById(R.id.bofang_im).performClick();
		idleInFrames(1200);
		// The private player field holds a Player whose mediaPlayer the test checks directly.
		MediaPlayer player = ((Player) ReflectionHelpers.getField(result, "player")).mediaPlayer;
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.pause, shadowOf(((ImageView) result.findViewById(R.id.bofang_im)).getDrawable()).getCreatedFromResId());
		pumpUntil(() -> "00:01".equals(text(result, R.id.dangqian_jindu)), 15000);
		SeekBar bar = (SeekBar) result.findViewById(R.id.seekBar1);
		pumpUntil(() -> bar.getProgress() > 0, 15000);
		idleInFrames(600);
		result.findViewById(R.id.bofang_im).performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.play, shadowOf(((ImageView) result.findViewById(R.id.bofang_im)).getDrawable()).getCreatedFromResId());
		// Resuming must continue from the paused position and not go back before it.
		int paused = player.getCurrentPosition();
		idleInFrames(1000);
		result.findViewById(R.id.bofang_im).performClick();
		assertTrue(player.isPlaying());
		assertTrue(player.getCurrentPosition() >= paused);
		idleInFrames(600);
		result.findViewById(R.id.bofang_im).performClick();

		result.findViewById(R.id.chaxun_result_fankui).performClick();
		Intent feedback = nextStarted(result);
		result.findViewById(R.id.top_back_im).performClick();
		assertTrue(result.isFinishing());
		// Going back releases the player, leaving the shadow in END, the state after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		xiangqingfankuiActivity send = Robolectric.buildActivity(xiangqingfankuiActivity.class, feedback).setup().get();
		// An empty submit sends nothing; a fresh screen is then built from the same Intent for the
		// real message.
		send.findViewById(R.id.top_tijiao_tv).performClick();
		assertTrue(FeedbackAgent.SENT.isEmpty());
		send = Robolectric.buildActivity(xiangqingfankuiActivity.class, feedback).setup().get();
		type(send.findViewById(R.id.fankui_ed), "解析里的角度写错了");
		send.findViewById(R.id.top_tijiao_tv).performClick();
		// The message is prefixed with the series, type and number the result screen got: OG 2015,
		// type 1 for mathematics, number 1.
		assertEquals(Arrays.asList("[系列:OG 2015 类型:1 题号:1] 解析里的角度写错了"), FeedbackAgent.SENT);
		assertTrue(send.isFinishing());
	}

	@Test
	public void theAudioClockStopsWhenTheTrackEnds() {
		JiexichaxunActivity og = Robolectric.setupActivity(JiexichaxunActivity.class);
		pumpUntil(() -> "OG 2015".equals(text(og, R.id.OG_tv)), 15000);
		og.findViewById(R.id.mathematics_btn).performClick();
		Intent intent = query(og, "1");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Api.prefs().getString("subjectAudio", "")),
				new ShadowMediaPlayer.MediaInfo(2000, 10));
		Chaxun_resultActivity result = Robolectric.buildActivity(Chaxun_resultActivity.class, intent).setup().get();
		idleInFrames(1000);
		result.findViewById(R.id.bofang_im).performClick();
		// 2500 ms of playing runs past the 2000 ms track, so the button icon returns to play.
		idleInFrames(2500);
		ImageView play = (ImageView) result.findViewById(R.id.bofang_im);
		pumpUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.play, 15000);
		// The private timer that drives the audio clock is taken by reflection; each poll
		// schedules an empty task with no delay.
		Timer clock = ReflectionHelpers.getField(result, "timer");
		// Only a cancelled Timer refuses a new task.
		pumpUntil(() -> {
			try {
				clock.schedule(new TimerTask() {
					@Override
					public void run() {
					}
				}, 0);
				return false;
			} catch (IllegalStateException cancelled) {
				return true;
			}
		}, 5000);
	}

	/** Types the number, taps 查询 and returns the result screen it opens. */
	private static Intent query(Activity screen, String number) {
		idleInFrames(1000);
		type(screen.findViewById(R.id.timu_num), number);
		click(screen.findViewById(R.id.jiexi_chaxun_btn));
		return nextStarted(screen);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
