/*
 * Lets the user pick the last level of a location from a list and saves the choice. onCreate reads
 * the previous level's name from the launching Intent and passes it to initlv. initlv finds that
 * name's index in dingweishuzu.diqu2, and updatelv uses the index to choose the string array that
 * fills the list. Tapping a row joins the saved guojia and shi values from the "login" preferences
 * with the tapped text, stores the result under "location", closes the screen and broadcasts a
 * "finish" action. xiugai can post a region value to the server, and onResume and onPause report
 * page visits to MobclickAgent in matching start and end pairs.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.torrofen.actapp.Adapter.DiquAdapter;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.model.countryinfo;
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.LogUtils;
import cn.torrofen.actapp.tools.SpUtil;
import cn.torrofen.actapp.tools.dingweishuzu;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区选择3
 *
 */
public class DiquActivity3 extends Activity implements View.OnClickListener {
	/**
	 * List that updatelv refills with a new DiquAdapter each time it runs.
	 */
	private ListView diqu3_lv;
	private TextView top_center, top_right_tv;
	private ImageView top_left_im;
	/**
	 * Replaced, not updated, whenever updatelv picks a case, so it always wraps the most recently
	 * built list.
	 */
	private DiquAdapter adapter;
	/**
	 * Index into dingweishuzu.diqu2 found by initlv; it starts at 0, so a name with no match falls
	 * through to the case 0 list.
	 */
	private int dex = 0;
	/**
	 * Name passed in the "xxx" extra; a null value means no list is loaded at all.
	 */
	private String diqu_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise the platform throws when
		// the content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.dingwei3);
		Intent intent = getIntent();
		// The lookup key comes from the "xxx" extra, while the title text below comes from a
		// separate "diqu2" extra, so the two can differ if the caller sends different values.
		diqu_2 = intent.getStringExtra("xxx");
		top_center = (TextView) findViewById(R.id.top_tv);
		top_center.setText(intent.getStringExtra("diqu2"));
		top_right_tv = (TextView) findViewById(R.id.top_tijiao_tv);
		// The right-hand text view is hidden, and onClick has no case for its id, so registering
		// it as a listener has no visible effect.
		top_right_tv.setVisibility(View.GONE);
		top_left_im = (ImageView) findViewById(R.id.top_back_im);
		diqu3_lv = (ListView) findViewById(R.id.dingwei3_lv);

		top_left_im.setOnClickListener(this);
		top_right_tv.setOnClickListener(this);

		// Guard against starting without the "xxx" extra, which would otherwise make initlv call
		// equals on null.
		if (diqu_2 != null) {
			initlv(diqu_2);
		}
		diqu3_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				// The row handler reads guojia, shi and loginType from the same "login"
				// preferences that other screens are expected to have filled in; any missing key
				// reads as an empty string.
				SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
				String  shi=sp.getString("shi", "");
				String  guojia=sp.getString("guojia", "");
				String lx = sp.getString("loginType", "");
				// The uid value is read but its result is discarded.
				sp.getString("uid", "");
				LogUtils.i(lx);
				// The three branches below all do the same thing: for loginType "0", "4" or any
				// other value, the saved location is built identically.
				if (lx != null) {
					if (lx.equals("0")) {
						TextView tv = (TextView) v.findViewById(R.id.diqu_tv);
						LogUtils.i(tv.getText().toString());
						// Joins the stored values with commas, e.g. guojia "A", shi "B" and tapped
						// text "C" give "A,B,C"; empty stored values still keep their commas,
						// giving ",,C".
						String location = guojia + "," + shi + ","
								+ tv.getText().toString();
						// Stored through SpUtil under "location" rather than in the "login"
						// preferences read above, so readers of the location must use SpUtil's
						// store.
						SpUtil.putString(DiquActivity3.this, "location", location);
						// finish only marks the activity to close; execution continues, so the
						// broadcast below is still sent.
						finish();
					} else if(lx.equals("4")) {
						TextView tv = (TextView) v.findViewById(R.id.diqu_tv);
						LogUtils.i(tv.getText().toString());
						String location = guojia + "," + shi + ","
								+ tv.getText().toString();
						SpUtil.putString(DiquActivity3.this, "location", location);
						finish();
					}else{
						TextView tv = (TextView) v.findViewById(R.id.diqu_tv);
						LogUtils.i(tv.getText().toString());
							String location = guojia + "," + shi
									+ "," + tv.getText().toString();
							SpUtil.putString(DiquActivity3.this, "location", location);
							finish();
}
				}
				// Sends an implicit broadcast with action "finish", which any receiver registered
				// for that action, such as the earlier location screens, can use to close itself
				// after the pick.
				Intent data = new Intent();
				data.setAction("finish");
				sendBroadcast(data);

			}
		});
	}

	/**
	 * Linear scan over all of diqu2 with no early exit, so if the name appears more than once the
	 * last matching index wins. For example, a name equal to diqu2[5] sets dex to 5, and
	 * updatelv(5) shows the guangdong array.
	 */
	private void initlv(String diqu_2) {
		for (int i = 0; i < dingweishuzu.diqu2.length; i++) {
			if (diqu_2.equals(dingweishuzu.diqu2[i])) {
				// Writes the field, not a local, so a name that matches nothing leaves dex at its
				// current value, which is 0 on first use.
				dex = i;
			}
		}
		// Passes the field value on; the order of diqu2 must line up with the case numbers in
		// updatelv, or the wrong sub-list is shown.
		updatelv(dex);

	}

	/**
	 * Each case turns one dingweishuzu string array into countryinfo items in order, then builds a
	 * fresh adapter and sets it on the list. The 34 cases cover indexes 0 to 33.
	 */
	private void updatelv(int dex) {
		switch (dex) {
		case 0:// 安徽

			// One countryinfo per array element, with only its country field set, which is what
			// the adapter is given to show.
			ArrayList<countryinfo> list0 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.anhui.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.anhui[i]);
				list0.add(info);
			}
			// The adapter also receives the ListView itself, not just the data.
			adapter = new DiquAdapter(DiquActivity3.this, list0, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 1:// 澳门

			ArrayList<countryinfo> list1 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.aomen.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.aomen[i]);
				list1.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list1, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 2:// 北京

			ArrayList<countryinfo> list2 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.beijing.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.beijing[i]);
				list2.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list2, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 3:// 重庆

			ArrayList<countryinfo> list3 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.chongqing.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.chongqing[i]);
				list3.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list3, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 4:// 福建

			ArrayList<countryinfo> list4 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.fujian.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.fujian[i]);
				list4.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list4, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 5:// 广东

			ArrayList<countryinfo> list5 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.guangdong.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.guangdong[i]);
				list5.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list5, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 6:// 甘肃

			ArrayList<countryinfo> list6 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.gansu.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.gansu[i]);
				list6.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list6, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 7:// 广西

			ArrayList<countryinfo> list7 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.guangxi.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.guangxi[i]);
				list7.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list7, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 8:// 贵州

			ArrayList<countryinfo> list8 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.guizhou.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.guizhou[i]);
				list8.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list8, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 9:// 河北

			ArrayList<countryinfo> list9 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.hebei.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.hebei[i]);
				list9.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list9, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 10:// 湖北

			ArrayList<countryinfo> list10 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.hubei.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.hubei[i]);
				list10.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list10, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 11:// 黑龙江

			ArrayList<countryinfo> list11 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.heilongjiang.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.heilongjiang[i]);
				list11.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list11, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 12:// 海南

			ArrayList<countryinfo> list12 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.hainan.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.hainan[i]);
				list12.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list12, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 13:// 河南

			ArrayList<countryinfo> list13 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.henan.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.henan[i]);
				list13.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list13, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 14:// 湖南

			ArrayList<countryinfo> list14 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.hunan.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.hunan[i]);
				list14.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list14, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 15:// 吉林

			ArrayList<countryinfo> list15 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.jilin.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.jilin[i]);
				list15.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list15, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 16:// 江苏

			ArrayList<countryinfo> list16 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.jiangsu.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.jiangsu[i]);
				list16.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list16, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 17:// 江西

			ArrayList<countryinfo> list17 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.jiangxi.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.jiangxi[i]);
				list17.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list17, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 18:// 辽宁

			ArrayList<countryinfo> list18 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.liaoning.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.liaoning[i]);
				list18.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list18, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 19:// 内蒙古

			ArrayList<countryinfo> list19 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.menggu.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.menggu[i]);
				list19.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list19, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 20:// 宁夏

			ArrayList<countryinfo> list20 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.ningxia.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.ningxia[i]);
				list20.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list20, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 21:// 青海

			ArrayList<countryinfo> list21 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.qinghai.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.qinghai[i]);
				list21.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list21, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 22:// 四川

			ArrayList<countryinfo> list22 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.sichuan.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.sichuan[i]);
				list22.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list22, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 23:// 山东

			ArrayList<countryinfo> list23 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.shandong.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.shandong[i]);
				list23.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list23, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 24:// 上海

			ArrayList<countryinfo> list24 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.shanghai.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.shanghai[i]);
				list24.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list24, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 25:// 山西

			ArrayList<countryinfo> list25 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.shanxi.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.shanxi[i]);
				list25.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list25, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 26:// 陕西

			ArrayList<countryinfo> list26 = new ArrayList<countryinfo>();
			// This case reads the array with a trailing underscore, which is separate from the
			// shanxi array used by case 25.
			for (int i = 0; i < dingweishuzu.shanxi_.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.shanxi_[i]);
				list26.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list26, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 27:// 天津

			ArrayList<countryinfo> list27 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.tianjin.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.tianjin[i]);
				list27.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list27, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 28:// 台湾

			ArrayList<countryinfo> list28 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.taiwan.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.taiwan[i]);
				list28.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list28, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 29:// 西藏

			ArrayList<countryinfo> list29 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.xizang.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.xizang[i]);
				list29.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list29, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 30:// 香港

			ArrayList<countryinfo> list30 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.xianggang.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.xianggang[i]);
				list30.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list30, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 31:// 新疆

			ArrayList<countryinfo> list31 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.xinjiang.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.xinjiang[i]);
				list31.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list31, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 32:// 云南

			ArrayList<countryinfo> list32 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.yunnan.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.yunnan[i]);
				list32.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list32, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		case 33:// 浙江

			ArrayList<countryinfo> list33 = new ArrayList<countryinfo>();
			for (int i = 0; i < dingweishuzu.zhejiang.length; i++) {
				countryinfo info = new countryinfo();
				info.setCountry(dingweishuzu.zhejiang[i]);
				list33.add(info);
			}
			adapter = new DiquAdapter(DiquActivity3.this, list33, diqu3_lv);
			diqu3_lv.setAdapter(adapter);

			break;
		// Any index outside 0 to 33 leaves the list without an adapter, so the screen shows an
		// empty list.
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the back image has a case; clicks from any other registered view fall to default
		// and do nothing.
		switch (v.getId()) {
		case R.id.top_back_im:
			finish();
			break;
		default:
			break;
		}
	}


	/**
	 * Builds form parameters from the stored token, the given uid and a JSON string {"region":
	 * weizhi} under "userInfos", then posts them asynchronously to Http_post.xinxi_xiugai_url. The
	 * result only goes to the log.
	 */
	private void xiugai(String weizhi,String uid) {
		// The token is read from the "login" preferences at call time; if it is missing, an empty
		// token is sent.
		String token_s = getSharedPreferences("login", Context.MODE_PRIVATE)
				.getString("token", "");
		RequestParams params = new RequestParams();
		params.put("token", token_s);
		params.put("uid", uid);
		JSONObject  jso= new JSONObject();
		try {
			// A JSONException here is only printed, so the request still goes out with whatever
			// the object holds.
			jso.put("region", weizhi);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The region is sent as one JSON-encoded string value rather than as a separate form
		// field.
		params.put("userInfos", jso.toString());
		// 异步IO-httpClient-请求地址basePath/IO路径
		Http_post.client.post(Http_post.xinxi_xiugai_url, params,
				new JsonHttpResponseHandler() {

					// 请求成功，联网有返回码时均回调到OnSuccess
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						// Runs on the handler's callback thread after a JSON reply arrives; only
						// the message is logged, and the code value is read but not used.
						super.onSuccess(statusCode, headers, response);
						Log.i("zm9316", "" + response);
						try {
							// A reply missing "code" or "message" throws, and the empty catch
							// below drops it, so nothing is logged for that reply.
							response.getString("code");
							String message = response.getString("message");
							LogUtils.i("定位:"+message);
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Failures are only passed to the base handler; no retry or user message
						// follows, and the screen state is unchanged.
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start is reported before the session resume, and onPause reports the page end with
		// the same name, so each visit is counted as one start and end pair.
		MobclickAgent.onPageStart("DiquActivity3");
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		// The name must match the one given to onPageStart, or the visit is not closed.
		MobclickAgent.onPageEnd("DiquActivity3");
		MobclickAgent.onPause(this);

	}

}
