/*
 * Exercises the word-list tab of MainActivity against the in-process server. The list is read
 * through the PullToRefreshListView's inner ListView and the xiangjieinfo items of its adapter.
 * showTab fills the main, tab and list fields that pull, drag, words and assertExample reuse, so
 * it must run before any of them; openTab adds sign-in and waits for the first page of five.
 * Paging and refresh are driven by synthetic touch drags, filters by clicks in their popup
 * windows, and failure cases by stopping the server or holding its monitor.
 */
package cn.torrofen.actapp.Fragment;

import static cn.torrofen.actapp.Loopers.idleInFrames;
import static cn.torrofen.actapp.Loopers.nextStarted;
import static cn.torrofen.actapp.Loopers.pumpUntil;
import static cn.torrofen.actapp.Loopers.pumpUntilAnswered;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.torrofen.actapp.Api;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.ServerTest;
import cn.torrofen.actapp.control.LoginActivity;
import cn.torrofen.actapp.control.MainActivity;
import cn.torrofen.actapp.lib3.PullToRefresh.PullToRefreshListView;
import cn.torrofen.actapp.model.xiangjieinfo;
import cn.torrofen.actapp.server.ActServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** 单词详解: pages of words, pull to refresh and load more, the two filters, example sentences. */
@RunWith(RobolectricTestRunner.class)
public class WordsTest extends ServerTest {
	/**
	 * The first page, in order. A refresh and either "all" filter must bring back exactly this
	 * list.
	 */
	private static final List<String> PAGE_1 =
			Arrays.asList("meticulous", "ambiguous", "resilient", "advocate", "scrutinize");

	private MainActivity main;
	private View tab;
	private ListView list;

	private void openTab() throws Exception {
		Api.signIn(server, "13300001111", "pw");
		showTab();
		// Waits for five words and then idles 100 frames, so rows are laid out and list.getChildAt
		// returns views.
		pumpUntil(() -> words().size() == 5, 15000);
		idleInFrames(100);
	}

	private void showTab() {
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.danci_ll).performClick();
		// dancixiangjieFragment is read only after the tab click, which is when its view is
		// expected to exist.
		tab = main.dancixiangjieFragment.getView();
		list = ((PullToRefreshListView) tab.findViewById(R.id.pullToRefresh)).getRefreshableView();
	}

	@Test
	public void theFirstPageShowsEachWordWithItsMeaningsAndColouredExample() throws Exception {
		openTab();
		assertEquals(PAGE_1, words());
		View row = list.getChildAt(0);
		assertEquals("meticulous", text(row, R.id.name_tv));
		assertEquals("一丝不苟的；极其细心的", text(row, R.id.chinese_tv));
		assertEquals("showing great attention to detail", text(row, R.id.eglish_tv));
		// The example is a Spanned whose first ForegroundColorSpan covers the word itself and uses
		// the lv colour.
		Spanned example = (Spanned) ((TextView) row.findViewById(R.id.liju_tv)).getText();
		ForegroundColorSpan span = example.getSpans(0, example.length(), ForegroundColorSpan.class)[0];
		assertEquals("meticulous", example.subSequence(example.getSpanStart(span), example.getSpanEnd(span)).toString());
		assertEquals(main.getResources().getColor(R.color.lv), span.getForegroundColor());
	}

	@Test
	public void pullingUpLoadsTheNextPagesAndPullingDownReloadsTheFirst() throws Exception {
		openTab();
		// Each pull up adds a page: 5 → 10 → 15 → 16, then one more pull leaves 16. So the last
		// page holds one word, and loading past the end adds nothing.
		for (int size : new int[] {10, 15, 16, 16}) {
			List<String> before = words();
			// The list is scrolled to its last row before dragging up.
			list.setSelection(list.getCount() - 1);
			idleInFrames(100);
			pull(false);
			assertEquals(size, words().size());
			// Earlier words must keep their places at the front, so loading appends rather than
			// replaces.
			assertEquals(before, words().subList(0, before.size()));
		}
		// All 16 names are distinct, so no page came in twice.
		assertEquals(16, new HashSet<>(words()).size());
		pull(true);
		assertEquals(PAGE_1, words());
	}

	@Test
	public void theSeriesAndPassageFiltersReloadTheirWords() throws Exception {
		openTab();
		tab.findViewById(R.id.dancijiexi_all).performClick();
		PopupWindow series = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView og = (ListView) series.getContentView().findViewById(R.id.og_lv);
		// Three series are offered. Picking index 0 puts its name in left_tv and marks only its
		// row with OG_im.
		assertEquals(3, og.getAdapter().getCount());
		View first = og.getAdapter().getView(0, null, og);
		assertEquals("OG 2015", text(first, R.id.OG_tv));
		og.performItemClick(first, 0, 0);
		assertEquals("OG 2015", text(tab, R.id.left_tv));
		assertEquals(View.VISIBLE, og.getAdapter().getView(0, null, og).findViewById(R.id.OG_im).getVisibility());
		assertEquals(View.GONE, og.getAdapter().getView(1, null, og).findViewById(R.id.OG_im).getVisibility());
		pumpUntil(() -> words().equals(PAGE_1), 15000);

		tab.findViewById(R.id.dancijiexi_RP).performClick();
		PopupWindow passages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		passages.getContentView().findViewById(R.id.RP_II_ll).performClick();
		assertEquals("Reading Passage Ⅱ", text(tab, R.id.right_tv));
		// Reading Passage Ⅱ narrows the list to two words; all_ll in the passage popup brings page
		// one back.
		pumpUntil(() -> words().equals(Arrays.asList("resilient", "advocate")), 15000);
		passages.getContentView().findViewById(R.id.all_ll).performClick();
		assertEquals("所有文章", text(tab, R.id.right_tv));
		pumpUntil(() -> words().equals(PAGE_1), 15000);

		// Series index 2 has its own four words. all_ll in the series popup resets left_tv and
		// reloads page one, and the child count waits for rows to be laid out.
		og.performItemClick(og.getAdapter().getView(2, null, og), 2, 2);
		pumpUntil(() -> words().equals(Arrays.asList("fluctuate", "hypothesis", "notorious", "pragmatic")), 15000);
		series.getContentView().findViewById(R.id.all_ll).performClick();
		assertEquals("所有试题", text(tab, R.id.left_tv));
		pumpUntil(() -> words().equals(PAGE_1) && list.getChildCount() > 0, 15000);
	}

	@Test
	public void aFailedLoadEndsTheSpinnerAndPullingOrFilteringThenWorks() throws Exception {
		Api.signIn(server, "13300003333", "pw");
		// With the server stopped before the tab is shown, the first load fails. The spinner must
		// stop, and a drag and a filter made while still offline must end too.
		server.stop();
		showTab();
		PullToRefreshListView refresh = (PullToRefreshListView) tab.findViewById(R.id.pullToRefresh);
		pumpUntil(() -> !refresh.isRefreshing(), 15000);
		idleInFrames(100);
		drag(true);
		tab.findViewById(R.id.dancijiexi_RP).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.all_ll).performClick();
		pumpUntil(() -> !refresh.isRefreshing(), 15000);
		// The restarted server is signed into again with the same phone, and a pull down must then
		// bring back page one.
		server = ActServer.start();
		Api.signIn(server, "13300003333", "pw");
		pull(true);
		assertEquals(PAGE_1, words());
	}

	@Test
	public void showingTheTabLoadsTheSeriesAnEarlierLoadMissed() throws Exception {
		Api.signIn(server, "13300004444", "pw");
		// MainActivity is built while the server is down, and its requests are let fail; after the
		// restart, showing the tab and opening the series popup must fetch the three series.
		server.stop();
		main = Robolectric.setupActivity(MainActivity.class);
		pumpUntilAnswered();
		server = ActServer.start();
		main.findViewById(R.id.danci_ll).performClick();
		main.dancixiangjieFragment.getView().findViewById(R.id.dancijiexi_all).performClick();
		PopupWindow series = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView og = (ListView) series.getContentView().findViewById(R.id.og_lv);
		pumpUntil(() -> og.getAdapter().getCount() == 3, 15000);
	}

	@Test
	public void wordsArrivingAfterThePersonLeftAreDropped() throws Exception {
		Api.signIn(server, "13300005555", "pw");
		synchronized (server) { // the server answers only after the screen is gone
			ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
			left.pause().stop().destroy();
		}
		// No assertions: the test fails only if a reply arriving after destroy throws.
		pumpUntilAnswered();
	}

	@Test
	public void eachRowsExampleIconTogglesItsOwnExample() throws Exception {
		openTab();
		ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.dancijiexi_liju_ll);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.liju_tv).getVisibility());
		// Only row 0's example turns visible and its icon becomes liju_h, while row 1 keeps
		// liju_q; a second tap hides it again.
		icon.performClick();
		idleInFrames(100);
		assertExample(0, View.VISIBLE, R.drawable.liju_h);
		assertExample(1, View.GONE, R.drawable.liju_q);
		list.getChildAt(0).findViewById(R.id.dancijiexi_liju_ll).performClick();
		idleInFrames(100);
		assertExample(0, View.GONE, R.drawable.liju_q);
	}

	@Test
	public void anExpiredTokenSendsThePersonToLogin() throws Exception {
		Api.signIn(server, "13300002222", "pw");
		long now = server.clock.getAsLong();
		// Moves the server clock a minute past the token lifetime, so the stored token has expired
		// when MainActivity starts, and it must then start LoginActivity.
		server.clock = () -> now + ActServer.TOKEN_TTL_MILLIS + 60_000;
		MainActivity stale = Robolectric.setupActivity(MainActivity.class);
		assertEquals(LoginActivity.class.getName(), nextStarted(stale).getComponent().getClassName());
	}

	/**
	 * Finds the row by child index, so the row must be on screen; the icon is matched by the
	 * resource id its drawable was created from.
	 */
	private void assertExample(int position, int visibility, int icon) {
		View row = list.getChildAt(position);
		assertEquals(visibility, row.findViewById(R.id.liju_tv).getVisibility());
		ImageView im = (ImageView) row.findViewById(R.id.dancijiexi_liju_ll);
		assertEquals(icon, shadowOf(im.getDrawable()).getCreatedFromResId());
	}

	/** Drags down the list (refresh) or up it (load more) and waits for the words that load. */
	private void pull(boolean down) {
		// Keeps the current adapter so the wait can end on a new adapter object, the sign that
		// loaded words were set; the 300 frames that follow let the pull view settle.
		Object shown = list.getAdapter();
		drag(down);
		pumpUntil(() -> list.getAdapter() != shown, 15000);
		idleInFrames(300);
	}

	/** Drags down the list (refresh) or up it (load more). */
	private void drag(boolean down) {
		View v = tab.findViewById(R.id.pullToRefresh);
		// Starts 10 px inside one edge and ends 10 px inside the other. For a 500 px view, a pull
		// down runs y 10 → 490 with moves at 130, 250, 370 and 490.
		float from = down ? 10 : v.getHeight() - 10;
		float to = down ? v.getHeight() - 10 : 10;
		// Every event shares downTime t, with moves 20 ms apart and the up at t + 100, so together
		// they form one gesture.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100,
					from + (to - from) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
	}

	private List<String> words() {
		List<String> names = new ArrayList<>();
		// Returns an empty list while no adapter is set, so wait conditions can be checked before
		// the first load.
		if (list.getAdapter() != null) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				names.add(((xiangjieinfo) list.getAdapter().getItem(i)).getName());
			}
		}
		return names;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
