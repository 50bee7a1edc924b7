/*
 * Province list shown after China is picked in DiquActivity, titled with the "diqu" extra. Rows
 * are built once from a fixed name array. Tapping a row stores the name under "shi" and opens
 * DiquActivity3 with the combined title and name. The screen stays open beneath that one until the
 * back arrow or a "finish" broadcast closes it.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.torrofen.actapp.Adapter.DiquAdapter;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.model.countryinfo;
import cn.torrofen.actapp.tools.LogUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 此acitvity用作省级行政区划界面
 *
 */
public class DiquActivity2 extends Activity implements View.OnClickListener {
	private TextView top_center, top_right_tv;
	private ImageView top_left_im;
	private ListView diqu2_lv;// 中国菜单
	private DiquAdapter adapter;
	private Broad broad;
	/**
	 * Display order of the list; array index equals list row position.
	 */
	String diqu2[] = new String[] { "安徽", "澳门", "北京", "重庆", "福建", "广东","甘肃","广西","贵州",
			"河北","湖北","黑龙江","海南","河南","湖南","吉林","江苏","江西","辽宁","内蒙古","宁夏","青海",
			"四川","山东","上海","陕西","山西","天津","台湾","西藏","香港","新疆","云南","浙江"};
	/**
	 * Filled once by initlv; calling it again would append a second copy of every name.
	 */
	ArrayList<countryinfo> list = new ArrayList<countryinfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before the layout exists; onDestroy unregisters it.
		initBroadcast();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.dingwei2);
		android.content.Intent intent = getIntent();
		top_center = (TextView) findViewById(R.id.top_tv);
		top_center.setText(intent.getStringExtra("diqu"));
		top_right_tv = (TextView) findViewById(R.id.top_tijiao_tv);
		top_right_tv.setVisibility(View.GONE);
		top_left_im = (ImageView) findViewById(R.id.top_back_im);
		diqu2_lv = (ListView) findViewById(R.id.dingwei2_lv);
		top_left_im.setOnClickListener(this);
		initlv();
		diqu2_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View v,int position, long id) {
				// 选中的item布局中的TextView
				TextView tv = (TextView) v.findViewById(R.id.diqu_tv);
				// Each row layout must contain a TextView with id diqu_tv, whose text is the
				// province name.
				LogUtils.i(tv.getText().toString());
				SharedPreferences sp = getSharedPreferences("login",
						MODE_PRIVATE);
				// Saved in "login" before the next screen starts, so it is already present when
				// DiquActivity3 opens.
				sp.edit().putString("shi", tv.getText().toString()).commit();
				Intent intent = new Intent(DiquActivity2.this, DiquActivity3.class);
				// Title plus name, for example title "中国" and row "广东" gives "中国广东"; "xxx" carries
				// the bare name.
				intent.putExtra("diqu2", top_center.getText().toString()+tv.getText().toString());
				intent.putExtra("xxx", tv.getText().toString());
				startActivity(intent);				
			}
		});

	}

	private void initlv() {
		for (int i = 0; i < diqu2.length; i++) {
			countryinfo info = new countryinfo();
			info.setCountry(diqu2[i]);
			list.add(info);
		}
		// The adapter receives the ListView as well as the data list.
		adapter = new DiquAdapter(this, list, diqu2_lv);
		diqu2_lv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_im:

			// Back only closes this screen; any "shi" already saved stays stored.
			finish();

			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and resume here pair with page end and pause in onPause.
		MobclickAgent.onPageStart("DiquActivity2"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DiquActivity2");
		MobclickAgent.onPause(this);
	}
	/**
	 * 
	 
	* @describe:广播初始化*/
	private void initBroadcast() {
		IntentFilter filter = new IntentFilter();
		// Same "finish" action as DiquActivity, so one broadcast closes both screens.
		filter.addAction("finish");
		broad = new Broad();
		registerReceiver(broad, filter);
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Removes the receiver registered in onCreate.
		if(broad != null) {
			unregisterReceiver(broad);
		}
	}
	/**
	 * 
	 
	* @describe:广播接受*/
	class Broad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen whenever the "finish" broadcast arrives.
			DiquActivity2.this.finish();
		}
	}
}
