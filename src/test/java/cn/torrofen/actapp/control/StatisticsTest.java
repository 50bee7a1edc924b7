/*
 * Robolectric tests of the query statistics screen against the test server. Each test signs a user
 * in, opens ChaxuntongjiActivity and waits until its request has filled the chart. The first test
 * records queries through the API beforehand. It then checks slice colours and counts, the subject
 * tiles, the classification list that a tile click or a slice tap opens and closes, and the
 * one-month range. The second checks the placeholder ring shown for a user with no queries, and
 * that the token never appears in the log.
 */
package cn.torrofen.actapp.control;

import static cn.torrofen.actapp.Loopers.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.torrofen.actapp.Api;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.ServerTest;
import cn.torrofen.actapp.tools.Http_post;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** 历史查询统计: the pie chart of the user's queries, its tiles and slices, and the time range. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends ServerTest {

	@Test
	public void theChartCountsEachSubjectAndTilesAndSlicesListItsClassifications() throws Exception {
		String token = Api.signIn(server, "13400001111", "pw").getString("token");
		query(token, "OG 2015", "1", "1");
		query(token, "OG 2016", "1", "2");
		query(token, "RT 1", "1", "2");
		query(token, "OG 2015", "0", "1");
		long now = server.clock.getAsLong();
		// Backdates one query by 40 days. The 40L keeps the product long: 3,456,000,000 ms would
		// overflow an int. The clock is reset right after, so the activity's request sees the
		// present time.
		server.clock = () -> now - 40L * 24 * 60 * 60 * 1000;
		query(token, "RT 1", "2", "1");
		server.clock = () -> now;

		ChaxuntongjiActivity stats = Robolectric.setupActivity(ChaxuntongjiActivity.class);
		PieChart chart = (PieChart) stats.findViewById(R.id.softdiyView1);
		// The chart fills only after the activity's request returns, so the test pumps the looper
		// until the total of all five queries appears.
		pumpUntil(() -> "累计查询\n\n5次".equals(chart.getCenterText()), 15000);
		PieDataSet slices = chart.getData().getDataSet();
		int[] colours = {R.color.lan_s, R.color.cheng, R.color.lv, R.color.lv_s};
		// Slice 2 stays in the data with value 0 although no query falls in it, so slice positions
		// keep matching the colour order.
		float[] counts = {3, 1, 0, 1};
		for (int i = 0; i < 4; i++) {
			assertEquals(stats.getResources().getColor(colours[i]), slices.getColor(i));
			assertEquals(counts[i], slices.getYVals().get(i).getVal(), 0f);
		}
		assertEquals("3", text(stats.getWindow().getDecorView(), R.id.math_num));

		ListView list = (ListView) stats.findViewById(R.id.listView1);
		stats.findViewById(R.id.english_tj).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("Punctuation 1次", row(list, 0));
		stats.findViewById(R.id.english_tj).performClick();
		assertEquals(View.GONE, list.getVisibility());

		// This is a point midway through slice 0's ring, and it is tapped twice. The first tap
		// opens that slice's classifications. The second tap lands on the now-highlighted slice,
		// clears the highlight and must hide the list.
		float[] math = chart.getSliceCenter(0);
		tap(chart, math);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("Geometry 2次", row(list, 0));
		assertEquals("Algebra 1次", row(list, 1));
		tap(chart, math);
		assertEquals(View.GONE, list.getVisibility());

		stats.findViewById(R.id.onemonth_tv).performClick();
		// The one-month range drops the 40-day-old query, so the total falls from 5 to 4. That
		// query was the only one of type 2.
		pumpUntil(() -> "累计查询\n\n4次".equals(chart.getCenterText()), 15000);
		assertEquals("0", text(stats.getWindow().getDecorView(), R.id.read_num));
	}

	@Test
	public void aUserWithoutQueriesSeesThePlaceholderRing() throws Exception {
		String token = Api.signIn(server, "13400002222", "pw").getString("token");
		ChaxuntongjiActivity stats = Robolectric.setupActivity(ChaxuntongjiActivity.class);
		PieChart chart = (PieChart) stats.findViewById(R.id.softdiyView1);
		pumpUntil(() -> chart.getData() != null, 15000);
		assertEquals("累计查询\n\n0次", chart.getCenterText());
		// With no data the chart gets a single placeholder entry and touch is off, so no slice can
		// be selected.
		assertEquals(1, chart.getData().getDataSet().getEntryCount());
		assertFalse(chart.isTouchEnabled());
		// ShadowLog holds what the app logged; no message may contain the token.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(token));
		}
	}

	private static void query(String token, String series, String type, String number) throws Exception {
		JSONObject answer = Api.post(Http_post.chaxun_xiangqing_url, "token", token, "questionNum", series,
				"questionType", type, "subjectNum", number);
		assertEquals("1", answer.getString("code"));
	}

	/**
	 * Sends a DOWN and then an UP 50 ms later at one point, as a real tap would; the chart selects
	 * a slice on the UP.
	 */
	private static void tap(View v, float[] at) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
	}

	private static String row(ListView list, int i) {
		// Asks the adapter directly for row i, so rows can be read even if the ListView has not
		// laid them out.
		View row = list.getAdapter().getView(i, null, list);
		return text(row, R.id.tongji_nam) + " " + text(row, R.id.tongji_num);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
