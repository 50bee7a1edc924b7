/*
 * Region picker that fills its status line from the location client shared with the application,
 * lets the user pick China or a listed foreign region, and saves the choice. The shared location
 * client is configured by InitLocation and then toggled by dingwei. China opens the province list
 * in DiquActivity2. A foreign region stores its label under "location" and closes the screen.
 * Back, the back arrow or a tap on the location row goes through back(), which posts the located
 * city and district via xiugai, saves them and opens a personal-info screen chosen by login type.
 * A "finish" broadcast closes the screen.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.LogUtils;
import cn.torrofen.actapp.tools.SpUtil;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位类
 */
public class DiquActivity extends Activity implements View.OnClickListener {
    private TextView chaina_tv, top_center,top_right_tv, dingweixinxi_tv;
    private LinearLayout british,american, Australia, NewZealand, Singapore, qita,Canada;
    private LinearLayout dingwei_ll;
    private ImageView top_left_im;
    private ProgressBar pbDialog;
	private RelativeLayout china_ll;
    private Broad broad;
    /**
     * Options applied by InitLocation before the client is started: high-accuracy mode and gcj02
     * coordinates.
     */
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor = "gcj02";
    /**
     * Toggle state for dingwei(): compared with the startlocation string to decide whether the
     * next call starts or stops the client.
     */
    private String dingwei = "开启定位";
	private String weizhi = "";
    // 定位相关
    private LocationClient mLocationClient = null;
    /**
     * Static gate for the location row: while false, taps on that row do nothing.
     */
    public static boolean canClick=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Registers the "finish" receiver before the layout exists; onDestroy unregisters it.
		initBroadcast();
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.dingwei);
		
		// 定位初始化
		mLocationClient = ((SysApplication)getApplication()).mLocationClient;

        pbDialog = (ProgressBar) findViewById(R.id.qingli_pb_dw);
        top_center = (TextView) findViewById(R.id.top_tv);
        top_center.setText("地区");
        top_right_tv=(TextView) findViewById(R.id.top_tijiao_tv);
        american=(LinearLayout) findViewById(R.id.american);
        british = (LinearLayout) findViewById(R.id.British);
        Australia = (LinearLayout) findViewById(R.id.Australia);
        NewZealand = (LinearLayout) findViewById(R.id.NewZealand);
        Singapore = (LinearLayout) findViewById(R.id.Singapore);
        qita = (LinearLayout) findViewById(R.id.qita);
        Canada=(LinearLayout) findViewById(R.id.Canada);
        top_right_tv.setVisibility(View.GONE);
        top_left_im = (ImageView) findViewById(R.id.top_back_im);
		dingwei_ll = (LinearLayout) findViewById(R.id.dingwei_ll);
		dingweixinxi_tv=(TextView) findViewById(R.id.dingweixinxi_tv);
        chaina_tv = (TextView) findViewById(R.id.china_tv);
        china_ll=(RelativeLayout) findViewById(R.id.china);
		// Overwrites the stored "weizhi" entry with this field's initial value each time the
		// screen is created.
		SharedPreferences wz = getSharedPreferences("login", MODE_PRIVATE);
		SharedPreferences.Editor editor = wz.edit();
		editor.putString("weizhi", weizhi).commit();

        top_left_im.setOnClickListener(this);
		dingwei_ll.setOnClickListener(this);
		china_ll.setOnClickListener(this);
        british.setOnClickListener(this);
        Australia.setOnClickListener(this);
        NewZealand.setOnClickListener(this);
        Singapore.setOnClickListener(this);
        qita.setOnClickListener(this);
        american.setOnClickListener(this);
        Canada.setOnClickListener(this);
        // Options must be set before dingwei() can start the client; the spinner and "定位中..."
        // shown next are replaced by whatever the application writes into the status line.
        InitLocation();
        pbDialog.setVisibility(View.VISIBLE);
        dingweixinxi_tv.setText("定位中...");
        dingwei_ll.setEnabled(true);
        dingwei();
    }
    private void dingwei(){
        // Starts the client when the toggle holds the startlocation string and stops it otherwise,
        // then flips the toggle so the next call does the opposite.
        if (dingwei.equals(getString(R.string.startlocation))) {
            // 开启定位
            mLocationClient.start();
            dingwei = getString(R.string.stoplocation);
        } else {
            mLocationClient.stop();
            dingwei = getString(R.string.startlocation);
        }
        ((SysApplication)getApplication()).mLocationResult= (TextView) findViewById(R.id.dingweixinxi_tv);
        pbDialog.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dingwei_ll:
            	// When canClick is true, a tap runs back() and submits the located city and
            	// district.
            	if(canClick){
		            if (dingweixinxi_tv.getText().toString() != null) {
		            	back();
		            	break;
		            }
		            dingwei_ll.setEnabled(false);
            	}
                break;
            case R.id.china:
            	// China is not a final choice: its label is saved as "guojia" and also passed as
            	// "diqu", which DiquActivity2 shows as its title.
            	SharedPreferences sp1=getSharedPreferences("login", MODE_PRIVATE);
 				SharedPreferences.Editor editor1=sp1.edit();
 	 			editor1.putString("guojia", chaina_tv.getText().toString()).commit();	
 	            Intent intent = new Intent(DiquActivity.this, DiquActivity2.class);
 	            intent.putExtra("diqu", chaina_tv.getText().toString());
 	            startActivity(intent);
            	break;
            case R.id.american:
            	// Each foreign region row expects a TextView as its first child; that label is
            	// stored under "location" as the whole choice and the screen closes without any
            	// server call.
            	SpUtil.putString(DiquActivity.this, "location", ((TextView)american.getChildAt(0)).getText().toString());
            	DiquActivity.this.finish();
            	break;
            case R.id.Canada:
            	SpUtil.putString(DiquActivity.this, "location", ((TextView)Canada.getChildAt(0)).getText().toString());
            	DiquActivity.this.finish();
            	break;
            case R.id.British:
            	SpUtil.putString(DiquActivity.this, "location", ((TextView)british.getChildAt(0)).getText().toString());
            	DiquActivity.this.finish();
            	break;
            case R.id.Australia:
            	SpUtil.putString(DiquActivity.this, "location", ((TextView)Australia.getChildAt(0)).getText().toString());
            	DiquActivity.this.finish();
            	break;
            case R.id.NewZealand:
            	SpUtil.putString(DiquActivity.this, "location", ((TextView)NewZealand.getChildAt(0)).getText().toString());
            	DiquActivity.this.finish();
            	break;
            case R.id.Singapore:
            	SpUtil.putString(DiquActivity.this, "location", ((TextView)Singapore.getChildAt(0)).getText().toString());
            	DiquActivity.this.finish();
             	break;
            case R.id.qita:
            	SpUtil.putString(DiquActivity.this, "location", ((TextView)qita.getChildAt(0)).getText().toString());
            	DiquActivity.this.finish();
                break;
            case R.id.top_back_im:
                // If the status line reads exactly "用户不允许定位", there is no located city to submit,
                // so the screen just closes; otherwise back() saves the location.
                if (dingweixinxi_tv.getText().toString().equals("用户不允许定位")) {
                    DiquActivity.this.finish();
                } else {
                	back();
                }
                break;

            default:
                break;
        }

    }
	private void InitLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);//设置定位模式
		option.setCoorType(tempcoor);//设置返回的定位结果坐标类型
		// span ends as 0, because Integer.valueOf(0) does not throw; 0 is the scan interval the
		// client receives.
		int span=1000;
		try {
		span = Integer.valueOf(0);
		} catch (Exception e) {	}
		option.setScanSpan(span);//设置发起定位请求的间隔时间
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

    /**
     * Builds the region from the application's shi and qu, for example shi "广东", qu "深圳" gives
     * "中国,广东,深圳" for the server and "广东深圳" as the "jieguo" extra.
     */
    private void back(){
		String shi = ((SysApplication)getApplication()).shi;
		String qu = ((SysApplication) getApplication()).qu;
		SharedPreferences sp=getSharedPreferences("login",MODE_PRIVATE);
		// Login types "0" and "4" open GerenxinxiActivity; any other value, including a missing
		// one read as "", opens gerenxinxi_sfActivity.
		String lx=sp.getString("loginType", "");
		String uid_s=sp.getString("uid", "");
		// 按登录类型跳转到对应的个人信息页
		if(lx.equals("0")){
            xiugai("中国," + shi + "," + qu,uid_s);
             LogUtils.i(shi + "," + qu);
	        Intent intent = new Intent(DiquActivity.this,GerenxinxiActivity.class);
            intent.putExtra("jieguo", shi + qu);
            startActivity(intent);
            finish();
			
		}else if(lx.equals("4")){
            xiugai("中国," + shi + "," + qu,uid_s);
            LogUtils.i(shi + "," + qu);
            Intent intent = new Intent(DiquActivity.this,GerenxinxiActivity.class);
            intent.putExtra("jieguo", shi + qu);
            startActivity(intent);
            finish();
		}else{
            xiugai("中国," + shi + "," + qu,uid_s);
             LogUtils.i(shi + "," + qu);
			 Intent intent = new Intent(DiquActivity.this,gerenxinxi_sfActivity.class);
             intent.putExtra("jieguo", shi + qu);
             startActivity(intent);
             finish();
        
		}
 		// Still runs after finish(), since finish only schedules closing; the saved value has the
 		// same "中国,shi,qu" form sent to the server.
 		SpUtil.putString(DiquActivity.this, "location", "中国,"+shi+","+qu);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back key follows the same rule as the back arrow and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dingweixinxi_tv.getText().toString().equals("用户不允许定位")) {
                DiquActivity.this.finish();
            } else {
                back();
            }
            return true;
 		}
		// Back is handled above, in place of the system back behaviour; every other key goes on to
		// the default handling.
		return super.onKeyDown(keyCode, event);
	}
    @Override
    protected void onDestroy() {
        // Stops the shared client so it does not keep locating after this screen is gone, and
        // drops this screen's status line from the application.
        mLocationClient.stop();
        ((SysApplication)getApplication()).mLocationResult = null;
        super.onDestroy();
		// Unregisters the receiver that initBroadcast registered in onCreate.
		if(broad != null) {
			unregisterReceiver(broad);
		}
    }
	
	/**
	 * 修改个人地区信息
	 * @param weizhi 具体地区值
	 * @param uid 
	 */
	private void xiugai(String weizhi, String uid) {
		// Sends token and uid from the "login" preferences plus userInfos, a JSON text such as
		// {"region":"中国,广东,深圳"}.
		SharedPreferences ss = getSharedPreferences("login", MODE_PRIVATE);
		String token_s = ss.getString("token", "");
		RequestParams params = new RequestParams();
		params.put("token", token_s);
		params.put("uid", uid);
		JSONObject jso = new JSONObject();
		try {
			jso.put("region", weizhi);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("userInfos", jso.toString());//请求参数
		LogUtils.i(jso.toString());
		// 请求网络
		Http_post.client.post(Http_post.xinxi_xiugai_url, params,
			// 解析json的回调
			new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					Log.i("zm9316", "" + response);
					try {
						// code is read but not used; a missing key throws and is swallowed, so the
						// reply is only logged.
						response.getString("code");
						String ms = response.getString("message");
						LogUtils.i("定位:"+ms);
					} catch (Exception e) {
					}

				}

				// A failed request is left to the base handler; the screen has already moved on
				// and nothing is retried or shown.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}
			});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page start and resume here pair with page end and pause in onPause, so each visit is
		// timed between them.
		MobclickAgent.onPageStart("DiquActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DiquActivity");
		MobclickAgent.onPause(this);
	}
	/**
	 * 
	 
	* @describe:广播初始化*/
	private void initBroadcast() {
		IntentFilter filter = new IntentFilter();
		// Any broadcast with action "finish" closes this screen; DiquActivity2 listens for the
		// same action, so one broadcast closes both.
		filter.addAction("finish");
		broad = new Broad();
		registerReceiver(broad, filter);
	}
	/**
	 * 
	 
	* @describe:广播接受*/
	class Broad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread and only closes the activity, which later unregisters this
			// receiver in onDestroy.
			DiquActivity.this.finish();
		}
	}
}
