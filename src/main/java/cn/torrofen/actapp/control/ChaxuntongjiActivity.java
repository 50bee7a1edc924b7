/*
 * Shows the user's query statistics for the whole history or for one month. The view has a
 * four-slice pie chart, four count tiles and a detail list for one slice. tongji posts the saved
 * login token and a period keyword, fills list_m, list_e, list_s, list_r and the browTotalCount_*
 * strings from the JSON reply, and then redraws the chart through getPieData and showChart. A
 * slice and its tile share one index (0 m, 1 e, 2 s, 3 r); a touched slice reaches
 * onValueSelected, and a tapped tile either highlights its slice or, when its count is "0", calls
 * the matching show_* method directly. show_* colours one tile and binds a fresh TongjiAdapter for
 * its list, and hidden greys all four tiles and hides the list.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.torrofen.actapp.Adapter.TongjiAdapter;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.model.tongjiinfo;
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.LogUtils;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own chart selection listener, so slice touches and tile taps both end in the
 * same show_* and hidden methods.
 */
public class ChaxuntongjiActivity extends Activity implements
		OnChartValueSelectedListener {

	private TextView top_center, top_right_tv, tex_tv;
	private ImageView top_left_im;

	private TextView alltime, onemonth, e_num, m_num, s_num, r_num;
	private TextView eg, math, read, scinece;

	private ListView lv;

	private View m_view, e_view, s_view, r_view, all_view, month_view, x_view;

	private LinearLayout e_tj, m_tj, s_tj, r_tj;
	/**
	 * Toggle flags, one per tile. True means the next tap on that tile opens its list, and false
	 * means the next tap closes it. Tapping any tile sets the other three back to true.
	 */
	private boolean ishsm = true;
	private boolean ishse = true;
	private boolean ishss = true;
	private boolean ishsr = true;
	private PieChart pieChart;
	/**
	 * Last highlight built by a tile tap. Its first argument is the slice index that
	 * onValueSelected switches on.
	 */
	private Highlight ht;

	private TongjiAdapter adapter;
	/**
	 * Totals as the server sent them, kept as strings. They start at "0" and are only overwritten
	 * when a reply contains that section, so a section missing from a later reply keeps its
	 * earlier value.
	 */
	String browTotalCount_m = "0";
	String browTotalCount_e = "0";
	String browTotalCount_s = "0";
	String browTotalCount_r = "0";

	/**
	 * Detail rows for each section. Each is cleared and rebuilt only when its section appears in a
	 * reply, and show_* hands the current list to a new adapter.
	 */
	ArrayList<tongjiinfo> list_m = new ArrayList<tongjiinfo>();
	ArrayList<tongjiinfo> list_e = new ArrayList<tongjiinfo>();
	ArrayList<tongjiinfo> list_s = new ArrayList<tongjiinfo>();
	ArrayList<tongjiinfo> list_r = new ArrayList<tongjiinfo>();

	/**
	 * Binds the views, wires the tile, period and back listeners, and then loads the all-time
	 * statistics once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.chaxuntongji);
		SysApplication.getInstance().addActivity(this);
		top_center = (TextView) this.findViewById(R.id.top_tv);
		top_center.setText("历史查询统计");
		top_right_tv = (TextView) this.findViewById(R.id.top_tijiao_tv);
		top_right_tv.setVisibility(View.GONE);
		top_left_im = (ImageView) this.findViewById(R.id.top_back_im);
		pieChart = (PieChart) findViewById(R.id.softdiyView1);
		lv = (ListView) findViewById(R.id.listView1);

		alltime = (TextView) this.findViewById(R.id.alltime_tv);
		onemonth = (TextView) this.findViewById(R.id.onemonth_tv);
		tex_tv = (TextView) this.findViewById(R.id.tex_tv);

		e_num = (TextView) this.findViewById(R.id.eg_num);
		m_num = (TextView) this.findViewById(R.id.math_num);
		s_num = (TextView) this.findViewById(R.id.scinece_num);
		r_num = (TextView) this.findViewById(R.id.read_num);

		eg = (TextView) this.findViewById(R.id.eg);
		math = (TextView) this.findViewById(R.id.math);
		read = (TextView) this.findViewById(R.id.read);
		scinece = (TextView) this.findViewById(R.id.scinece);

		all_view = findViewById(R.id.all_view);
		month_view = findViewById(R.id.onemoth_view);
		x_view = findViewById(R.id.x_view);

		e_tj = (LinearLayout) findViewById(R.id.english_tj);
		m_tj = (LinearLayout) findViewById(R.id.math_tj);
		s_tj = (LinearLayout) findViewById(R.id.scinece_tj);
		r_tj = (LinearLayout) findViewById(R.id.reading_tj);

		m_view = findViewById(R.id.math_view);
		e_view = findViewById(R.id.englsh_view);
		s_view = findViewById(R.id.scinece_view);
		r_view = findViewById(R.id.reading_view);


		// Tile for index 1. It follows the same toggle pattern as the other three tiles, with only
		// the index, flag and count changed.
		e_tj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ishsm = true;
				ishss = true;
				ishsr = true;
				pieChart.highlightValues(null);
				// Opening the tile: with a non-zero count the slice is highlighted and the list is
				// shown through the chart. A count of "0" means the slice has no size, so show_e
				// is called directly instead.
				if (ishse) {
					ht = new Highlight(1, 0);
					if (!browTotalCount_e.equals("0")) {
						pieChart.highlightTouch(ht);
					} else {
						show_e();
					}
					LogUtils.i(ht.toString());
					ishse = false;
				} else {
					// Closing the tile clears any highlight and greys every tile, then re-arms
					// this tile's flag.
					pieChart.highlightValues(null);
					hidden();
					ishse = true;
				}
			}
		});

		// Tile for index 0, backed by list_m and browTotalCount_m.
		m_tj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ishse = true;
				ishss = true;
				ishsr = true;
				pieChart.highlightValues(null);
				if (ishsm) {
					ht = new Highlight(0, 0);
					if (!browTotalCount_m.equals("0")) {
						pieChart.highlightTouch(ht);
					} else {
						show_m();
					}
					LogUtils.i(ht.toString());
					ishsm = false;
				} else {
					pieChart.highlightValues(null);
					hidden();
					ishsm = true;
				}
			}
		});

		// Tile for index 2, backed by list_s and browTotalCount_s.
		s_tj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ishsm = true;
				ishse = true;
				ishsr = true;
				pieChart.highlightValues(null);
				if (ishss) {
					ht = new Highlight(2, 0);
					if (!browTotalCount_s.equals("0")) {
						pieChart.highlightTouch(ht);
					} else {
						show_s();
					}
					pieChart.highlightTouch(ht);
					LogUtils.i(ht.toString());
					ishss = false;
				} else {
					pieChart.highlightValues(null);
					hidden();
					ishss = true;
				}

			}
		});

		// Tile for index 3, backed by list_r and browTotalCount_r.
		r_tj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ishsm = true;
				ishss = true;
				ishse = true;
				pieChart.highlightValues(null);
				if (ishsr) {
					ht = new Highlight(3, 0);
					if (!browTotalCount_r.equals("0")) {
						pieChart.highlightTouch(ht);
					} else {
						show_r();
					}
					LogUtils.i(ht.toString());
					ishsr = false;
				} else {
					pieChart.highlightValues(null);
					hidden();
					ishsr = true;
				}
			}
		});

		// Period tabs. Each one swaps the accent colour between the two labels and their underline
		// views, then reloads with "allTime" or "oneMonth". The old lists stay on screen until the
		// reply arrives.
		alltime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alltime.setTextColor(getResources().getColor(R.color.btn_h));
				onemonth.setTextColor(getResources().getColor(R.color.hui));
				all_view.setBackgroundColor(getResources().getColor(
						R.color.btn_h));
				month_view.setBackgroundColor(getResources()
						.getColor(R.color.hui));
				tongji("allTime");
			}
		});

		onemonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alltime.setTextColor(getResources().getColor(R.color.hui));
				onemonth.setTextColor(getResources().getColor(R.color.btn_h));
				all_view.setBackgroundColor(getResources().getColor(R.color.hui));
				month_view.setBackgroundColor(getResources().getColor(
						R.color.btn_h));
				tongji("oneMonth");
			}
		});

		top_left_im.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Initial load uses the all-time period.
		tongji("allTime");
	}

	/**
	 * Colours the index-0 tile with the same colour that getPieData gives slice 0, and greys the
	 * other three. The list is then made visible with list_m. The other show_* methods follow the
	 * same pattern for their own index and colour.
	 */
	private void show_m() {
		m_view.setBackgroundColor(getResources().getColor(R.color.lan_s));
		m_tj.setBackgroundColor(getResources().getColor(R.color.bai));
		math.setTextColor(getResources().getColor(R.color.lan_s));
		m_num.setTextColor(getResources().getColor(R.color.lan_s));

		e_view.setBackgroundColor(getResources().getColor(R.color.hui));
		e_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		eg.setTextColor(getResources().getColor(R.color.hui_x));
		e_num.setTextColor(getResources().getColor(R.color.hui_x));

		s_view.setBackgroundColor(getResources().getColor(R.color.hui));
		s_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		scinece.setTextColor(getResources().getColor(R.color.hui_x));
		s_num.setTextColor(getResources().getColor(R.color.hui_x));

		r_view.setBackgroundColor(getResources().getColor(R.color.hui));
		r_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		read.setTextColor(getResources().getColor(R.color.hui_x));
		r_num.setTextColor(getResources().getColor(R.color.hui_x));

		lv.setVisibility(View.VISIBLE);
		// A new adapter is created on each call, so the list always reflects the current contents
		// of list_m.
		adapter = new TongjiAdapter(this, list_m, lv);
		lv.setAdapter(adapter);
	}

	private void show_e() {
		e_view.setBackgroundColor(getResources().getColor(R.color.cheng));
		e_tj.setBackgroundColor(getResources().getColor(R.color.bai));
		eg.setTextColor(getResources().getColor(R.color.cheng));
		e_num.setTextColor(getResources().getColor(R.color.cheng));

		m_view.setBackgroundColor(getResources().getColor(R.color.hui));
		m_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		math.setTextColor(getResources().getColor(R.color.hui_x));
		m_num.setTextColor(getResources().getColor(R.color.hui_x));

		s_view.setBackgroundColor(getResources().getColor(R.color.hui));
		s_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		scinece.setTextColor(getResources().getColor(R.color.hui_x));
		s_num.setTextColor(getResources().getColor(R.color.hui_x));

		r_view.setBackgroundColor(getResources().getColor(R.color.hui));
		r_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		read.setTextColor(getResources().getColor(R.color.hui_x));
		r_num.setTextColor(getResources().getColor(R.color.hui_x));

		lv.setVisibility(View.VISIBLE);
		adapter = new TongjiAdapter(this, list_e, lv);
		lv.setAdapter(adapter);
	}

	private void show_s() {
		s_view.setBackgroundColor(getResources().getColor(R.color.lv));
		s_tj.setBackgroundColor(getResources().getColor(R.color.bai));
		scinece.setTextColor(getResources().getColor(R.color.lv));
		s_num.setTextColor(getResources().getColor(R.color.lv));

		m_view.setBackgroundColor(getResources().getColor(R.color.hui));
		m_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		math.setTextColor(getResources().getColor(R.color.hui_x));
		m_num.setTextColor(getResources().getColor(R.color.hui_x));

		e_view.setBackgroundColor(getResources().getColor(R.color.hui));
		e_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		eg.setTextColor(getResources().getColor(R.color.hui_x));
		e_num.setTextColor(getResources().getColor(R.color.hui_x));

		r_view.setBackgroundColor(getResources().getColor(R.color.hui));
		r_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		read.setTextColor(getResources().getColor(R.color.hui_x));
		r_num.setTextColor(getResources().getColor(R.color.hui_x));

		lv.setVisibility(View.VISIBLE);
		adapter = new TongjiAdapter(this, list_s, lv);
		lv.setAdapter(adapter);
	}

	private void show_r() {
		r_view.setBackgroundColor(getResources().getColor(R.color.lv_s));
		r_tj.setBackgroundColor(getResources().getColor(R.color.bai));
		read.setTextColor(getResources().getColor(R.color.lv_s));
		r_num.setTextColor(getResources().getColor(R.color.lv_s));

		m_view.setBackgroundColor(getResources().getColor(R.color.hui));
		m_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		math.setTextColor(getResources().getColor(R.color.hui_x));
		m_num.setTextColor(getResources().getColor(R.color.hui_x));

		e_view.setBackgroundColor(getResources().getColor(R.color.hui));
		e_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		eg.setTextColor(getResources().getColor(R.color.hui_x));
		e_num.setTextColor(getResources().getColor(R.color.hui_x));

		s_view.setBackgroundColor(getResources().getColor(R.color.hui));
		s_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		scinece.setTextColor(getResources().getColor(R.color.hui_x));
		s_num.setTextColor(getResources().getColor(R.color.hui_x));

		lv.setVisibility(View.VISIBLE);
		adapter = new TongjiAdapter(this, list_r, lv);
		lv.setAdapter(adapter);
	}

	/**
	 * Returns every tile to the grey look and hides the list. It does not touch the ishs* flags.
	 */
	private void hidden() {
		m_view.setBackgroundColor(getResources().getColor(R.color.hui));
		m_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		math.setTextColor(getResources().getColor(R.color.hui_x));
		m_num.setTextColor(getResources().getColor(R.color.hui_x));

		e_view.setBackgroundColor(getResources().getColor(R.color.hui));
		e_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		eg.setTextColor(getResources().getColor(R.color.hui_x));
		e_num.setTextColor(getResources().getColor(R.color.hui_x));

		s_view.setBackgroundColor(getResources().getColor(R.color.hui));
		s_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		scinece.setTextColor(getResources().getColor(R.color.hui_x));
		s_num.setTextColor(getResources().getColor(R.color.hui_x));

		r_view.setBackgroundColor(getResources().getColor(R.color.hui));
		r_tj.setBackgroundColor(getResources().getColor(R.color.hui_b));
		read.setTextColor(getResources().getColor(R.color.hui_x));
		r_num.setTextColor(getResources().getColor(R.color.hui_x));

		lv.setVisibility(View.GONE);
	}

	/**
	 * Builds the four-slice data from counts, which must hold at least count values in slice order
	 * m, e, s, r. For example, 12f becomes the label "12次". A zero count gets an empty label so
	 * nothing is printed on an empty slice.
	 */
	private PieData getPieData(int count, float range, float[] counts) {
		ArrayList<String> xValues = new ArrayList<String>();
		ArrayList<Entry> yValues = new ArrayList<Entry>();

		for (int i = 0; i < count; i++) {
			String vl = (int) counts[i] + "次";
			if (vl.equals("0次")) {
				vl = "";
			}
			xValues.add(vl);
			yValues.add(new Entry(counts[i], 100));
		}

		PieDataSet pieDataSet = new PieDataSet(yValues, "" );
		pieDataSet.setSliceSpace(2f);
		pieDataSet.setValueTextSize(16f);
		pieDataSet.setValueTextColor(getResources().getColor(R.color.tu));
		pieDataSet.setDrawValues(false);

		// The colour order must match the slice order and the colours used by show_m, show_e,
		// show_s and show_r, in that order.
		ArrayList<Integer> colors = new ArrayList<Integer>();

		colors.add(getResources().getColor(R.color.lan_s));
		colors.add(getResources().getColor(R.color.cheng));
		colors.add(getResources().getColor(R.color.lv));
		colors.add(getResources().getColor(R.color.lv_s));

		pieDataSet.setColors(colors);

		// Selection shift of 2 dp converted to pixels. For example, densityDpi 480 gives 2 * 480 /
		// 160 = 6 px.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = 2 * (metrics.densityDpi / 160f);
		pieDataSet.setSelectionShift(px);

		return new PieData(xValues, pieDataSet);
	}

	/**
	 * Placeholder data: one full ring with a blank label, used when the reply has no result. The
	 * count argument is not read.
	 */
	private PieData getPieData(int count) {
		ArrayList<String> xValues = new ArrayList<String>();
		ArrayList<Entry> yValues = new ArrayList<Entry>();

		xValues.add(" ");
		yValues.add(new Entry(100, 100));

		PieDataSet pieDataSet = new PieDataSet(yValues, "" );
		pieDataSet.setSliceSpace(2f);
		pieDataSet.setValueTextSize(16f);
		pieDataSet.setValueTextColor(getResources().getColor(R.color.tu));
		pieDataSet.setDrawValues(false);

		ArrayList<Integer> colors = new ArrayList<Integer>();

		colors.add(getResources().getColor(R.color.cheng));

		pieDataSet.setColors(colors);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = 2 * (metrics.densityDpi / 160f);
		pieDataSet.setSelectionShift(px);

		return new PieData(xValues, pieDataSet);
	}

	/**
	 * Applies fixed chart styling, sets the centre text and data, and starts a 500 ms animation on
	 * both axes. Rotation is disabled, so the slices stay where they are drawn.
	 */
	private void showChart(PieChart pieChart, PieData pieData,
			String centerText, boolean touchEnabled) {
		pieChart.setHoleColorTransparent(true);


		pieChart.setHoleRadius(35f);
		pieChart.setTransparentCircleRadius(0f);


		pieChart.setDescription("");
		pieChart.setContentDescription("");
		pieChart.setCenterTextSize(16f);
		pieChart.setDrawCenterText(true);
		pieChart.setDrawHoleEnabled(true);

		pieChart.setRotationAngle(-90);
		pieChart.setRotationEnabled(false);

		pieChart.setUsePercentValues(false);


		pieChart.setCenterText(centerText);
		pieChart.setCenterTextColor(getResources().getColor(R.color.tu));

		pieChart.setData(pieData);

		pieChart.getLegend().setEnabled(false);

		pieChart.animateXY(500, 500);

		// The listener and touch flag go to the pieChart field, not the parameter, so this is only
		// correct when the field is passed, as every call here does. Passing false keeps the
		// placeholder ring from being selected.
		this.pieChart.setOnChartValueSelectedListener(this);
		this.pieChart.setTouchEnabled(touchEnabled);
	}


	/**
	 * Maps the selected slice index to its list. Indexes outside 0 to 3 fall through and do
	 * nothing. The tile flags are not changed here.
	 */
	@Override
	public void onValueSelected(Entry result, int index, Highlight highlight) {
		switch (highlight.getXIndex()) {
		case 0:
			show_m();
			break;
		case 1:
			show_e();
			break;
		case 2:
			show_s();
			break;
		case 3:
			show_r();
			break;
		}
	}

	/**
	 * Clearing the chart selection greys every tile and hides the list.
	 */
	@Override
	public void onNothingSelected() {
		hidden();
	}

	/**
	 * Loads statistics for time, which is "allTime" or "oneMonth" as sent by the tabs. The reply
	 * handler updates the fields, the tiles and the chart in place.
	 */
	private void tongji(final String time) {
		SharedPreferences preferences = getSharedPreferences("login",
				Context.MODE_PRIVATE);

		// An empty token is sent when no login token has been stored.
		String token_s = preferences.getString("token", "");
		Log.i("zm9316", "统计：" + time);
		RequestParams params = new RequestParams();
		params.put("token", token_s);
		params.put("time", time);
		Http_post.client.post(Http_post.chaxun_tongji_url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i(response.toString());
				try {
					String code = response.getString("code");
					// Section presence is tested by searching the whole reply text for each key
					// name. A match anywhere in the text, even inside a value, counts as present.
					int result_code = response.toString().indexOf("result");
					int math_code = response.toString().indexOf("mathematics");
					int english_code = response.toString().indexOf("english");
					int scinece_code = response.toString().indexOf("scinece");
					int reading_code = response.toString().indexOf("reading");
					int allcount = 0;
					// Code "1" with no result draws the placeholder ring with a total of 0 and
					// turns off touch.
					if (code.equals("1") && result_code < 0) {
						showChart(
								pieChart,
								getPieData(1),
								"累计查询\n\n" +allcount
										+ "次", false);
						tex_tv.setVisibility(View.GONE);
					}

					response.getString("message");
					// With no result key this getJSONObject call throws, and the catch below ends
					// the handler, so the placeholder case stops here.
					JSONObject jo = response.getJSONObject("result");
					JSONArray jcf_m, jcf_e, jcf_s, jcf_r;
					if (result_code >= 0 && jo != null) {
						if (math_code >= 0) {
							JSONObject jm = jo.getJSONObject("mathematics");
							jcf_m = jm.getJSONArray("classifications");
							// Rows are numbered from "1" in reply order, and each takes its count
							// and name from query_count and classification_one.
							list_m.clear();
							for (int i = 0; i < jcf_m.length(); i++) {
								tongjiinfo tj_m = new tongjiinfo();
								JSONObject jso = jcf_m.getJSONObject(i);
								tj_m.setId(i + 1 + "");
								tj_m.setNum(jso.getString("query_count"));
								tj_m.setName(jso
										.getString("classification_one"));
								list_m.add(tj_m);
							}
							browTotalCount_m = jm.getString("browTotalCount");

						}

						if (english_code >= 0) {
							JSONObject je = jo.getJSONObject("english");
							jcf_e = je.getJSONArray("classifications");
							list_e.clear();
							for (int i = 0; i < jcf_e.length(); i++) {
								tongjiinfo tj_e = new tongjiinfo();
								JSONObject jso = jcf_e.getJSONObject(i);
								tj_e.setId(i + 1 + "");
								tj_e.setNum(jso.getString("query_count"));
								tj_e.setName(jso
										.getString("classification_one"));
								list_e.add(tj_e);
							}
							browTotalCount_e = je.getString("browTotalCount");

						}

						if (scinece_code >= 0) {
							JSONObject js = jo.getJSONObject("scinece");
							jcf_s = js.getJSONArray("classifications");
							list_s.clear();
							for (int i = 0; i < jcf_s.length(); i++) {
								tongjiinfo tj_s = new tongjiinfo();
								JSONObject jso = jcf_s.getJSONObject(i);
								tj_s.setId(i + 1 + "");
								tj_s.setNum(jso.getString("query_count"));
								tj_s.setName(jso
										.getString("classification_one"));
								list_s.add(tj_s);
							}
							browTotalCount_s = js.getString("browTotalCount");


						}

						if (reading_code >= 0) {
							JSONObject jr = jo.getJSONObject("reading");
							jcf_r = jr.getJSONArray("classifications");
							list_r.clear();
							for (int i = 0; i < jcf_r.length(); i++) {
								tongjiinfo tj_r = new tongjiinfo();
								JSONObject jso = jcf_r.getJSONObject(i);
								tj_r.setId(i + 1 + "");
								tj_r.setNum(jso.getString("query_count"));
								tj_r.setName(jso
										.getString("classification_one"));
								list_r.add(tj_r);
							}
							browTotalCount_r = jr.getString("browTotalCount");
						}

						// Each total must parse as an int. If one does not, the exception ends the
						// handler before the chart is redrawn, while the tile texts already set
						// stay in place.
						float m = Integer.parseInt(browTotalCount_m);
						m_num.setText(browTotalCount_m);
						float e = Integer.parseInt(browTotalCount_e);
						e_num.setText(browTotalCount_e);
						float s = Integer.parseInt(browTotalCount_s);
						s_num.setText(browTotalCount_s);
						float r = Integer.parseInt(browTotalCount_r);
						r_num.setText(browTotalCount_r);

						// Worked example: totals 3, 5, 0 and 2 give allcount 10, and the centre
						// text ends with "10次".
						allcount = (int) (m + e + s + r);
						float[] bili = new float[] { m, e, s, r };

						// The real chart is touchable, and slice order follows bili: m, e, s, r.
						showChart(pieChart, getPieData(4, 0, bili),
								"累计查询\n\n" +allcount
										+ "次" , true);
						tex_tv.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}

			}

			// A failed request only reaches the base handler, so the screen keeps its previous
			// state.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and is consumed; other keys go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Reports this screen's start and the activity resume to the analytics agent. onPause below
	 * reports the matching end and pause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChaxuntongjiActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChaxuntongjiActivity");
		MobclickAgent.onPause(this);
	}
}
