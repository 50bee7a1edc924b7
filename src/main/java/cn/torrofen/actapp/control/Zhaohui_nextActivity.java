/*
 * Second step of password retrieval. It shows the masked number received from ZhaohuiActivity,
 * takes the SMS code and verifies it with the server before opening ShezhiActivity. A 60-second
 * TimeCount starts on create and again whenever resend is tapped, and it keeps that button
 * unclickable until it finishes. Resend posts to the same URL the first step used. phonenum_s is
 * read once from the intent and is the number every request sends.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.tools.Http_post;

import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class Zhaohui_nextActivity extends Activity implements OnClickListener{
	private TextView top_center,zhaohui_next_phonenum;

	private ImageView top_left_im;
	private TextView top_right_tv;
	private Button next_btn,next_send_btn;
	private EditText zhaohui_dxyanzheng;
	/**
	 * Number from the "phonenum" extra. It is null if the activity was started without that extra,
	 * and then the masked label is skipped.
	 */
	private String phonenum_s;
	/**
	 * A single timer instance, reused for every resend and cancelled in onDestroy.
	 */
	private TimeCount time;
	private ProgressBar pbDialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		setContentView(R.layout.zhaohuimima_next);
		SysApplication.getInstance().addActivity(this);
		pbDialog = (ProgressBar) findViewById(R.id.qingli_pb_zhaohui_next);
		phonenum_s =  getIntent().getStringExtra("phonenum");
		top_left_im = (ImageView) findViewById(R.id.top_back_im);
		top_center =(TextView) findViewById(R.id.top_tv);
		top_right_tv = (TextView) findViewById(R.id.top_tijiao_tv);
		zhaohui_dxyanzheng = (EditText) findViewById(R.id.zhaohui_dx_yanzheng_ed);
		next_btn = (Button) findViewById(R.id.zhaohui_next_xiayibu_btn);
		// Enables the next button once the code field is non-empty. Nothing here disables it when
		// the field is emptied again.
		zhaohui_dxyanzheng.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 初始化发送按钮的属性     
				if (!zhaohui_dxyanzheng.getText().toString().equals("")
						) { 
					next_btn.setEnabled(true);
					next_btn.setBackgroundResource(R.drawable.btn_y_selector);
				}
			}
		});
		// Total of 60000 ms with a tick every 1000 ms, so the resend button counts down from about
		// 60 seconds.
		time = new TimeCount(60000, 1000l);
		next_send_btn = (Button) findViewById(R.id.zhaohui_next_send_btn);
		zhaohui_next_phonenum = (TextView) findViewById(R.id.zhaohui_next_phonenum);
		if (phonenum_s != null) {
			// The number passed the phone pattern in ZhaohuiActivity, so it has at least 11
			// characters. It keeps the first four characters and everything from index 7, so
			// 13812345678 shows as 1381***5678.
			zhaohui_next_phonenum.setText(phonenum_s.substring(0, 4) + "***" + phonenum_s.substring(7));
		}
		top_right_tv.setVisibility(View.GONE);
		top_center.setText("找回密码");
		top_left_im.setOnClickListener(this);
		next_send_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		// ZhaohuiActivity already posted to zh_dasong_url before opening this screen, so the
		// countdown starts at once, as if resend had just been tapped.
		time.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_im:
			finish();
			break;
		case R.id.zhaohui_next_send_btn:
			// The countdown restarts before the post, so the button locks immediately whatever the
			// server answers.
			time.start();
			sendyz(phonenum_s);
			break;
		case R.id.zhaohui_next_xiayibu_btn:
			Log.i("zm9316", phonenum_s);
			// Shown here and hidden by either callback of yanzheng.
			pbDialog.setVisibility(View.VISIBLE);
			String yanzhengma = zhaohui_dxyanzheng.getText().toString();
			yanzheng(phonenum_s,yanzhengma);
			//下一步之前需要进行的验证的请求
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the number and the typed code to zh_yanzheng_url. Code "1" opens ShezhiActivity with
	 * the same "phonenum" extra, and any other code shows the server's message.
	 */
	private void yanzheng(String phonenum,String verifyCode){
		RequestParams params = new RequestParams();
		params.put("phonenum", phonenum);
		params.put("verifyCode", verifyCode);
		Http_post.client.post(Http_post.zh_yanzheng_url, params, new JsonHttpResponseHandler(){
        	   public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        		   super.onSuccess(statusCode, headers, response);
        		   Log.i("zm9316", "" + response);
        		   String code,message;
        		   try {
        			code = response.getString("code");
           			message = response.getString("message");
           			Log.i("zm9316", code);
           			Log.i("zm9316", message);
           			// A reply missing "code" or "message" throws before this test and is swallowed
           			// by the catch, so the bar stays visible.
           			if (code.equals("1")) {
           				Intent intent = new Intent(Zhaohui_nextActivity.this,ShezhiActivity.class);
						intent.putExtra("phonenum", phonenum_s);
           				startActivity(intent);
           				pbDialog.setVisibility(View.GONE);
           				//验证成功
					}else {
						pbDialog.setVisibility(View.GONE);
						Toast.makeText(Zhaohui_nextActivity.this, message, Toast.LENGTH_SHORT).show();
					}
        			
				} catch (Exception e) {
				}
           		
          	 }
        	   public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        		   pbDialog.setVisibility(View.GONE);
        		   super.onFailure(statusCode, headers, throwable, errorResponse);
        		   };
        		   
        	   });
	}

	/**
	 * Resend. The reply is only parsed, and a toast of its message appears only if parsing throws,
	 * for example when "result" is missing or is not a JSON object. A normal reply shows nothing.
	 */
	private void sendyz(String phonenum) {
		RequestParams params = new RequestParams();
		params.put("phonenum", phonenum);
		Http_post.client.post(Http_post.zh_dasong_url, params,new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String code, message;
				try {
					code = response.getString("code");
					message = response.getString("message");
					String result = response.getString("result");
					JSONObject object = new JSONObject(result);
					object.getString("verifyCode");

				} catch (Exception e) {
					Toast.makeText(Zhaohui_nextActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
				}
			};

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(Zhaohui_nextActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
			};

		});
	}
	//umeng  
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart("Zhaohui_nextActivity"); //统计页面
    	MobclickAgent.onResume(this);
    }
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("Zhaohui_nextActivity");
    	MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops pending ticks so they no longer touch the buttons of a destroyed screen.
    	time.cancel();
    }
    
	//验证码区域的内部类 
	class TimeCount extends CountDownTimer {
		/**
		 * Passes the total time and the tick interval, both in milliseconds, straight to
		 * CountDownTimer.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Countdown over: the button is relabelled for resending and accepts clicks again.
			next_send_btn.setText("重新发送");
			next_send_btn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickable is set to false on every tick, so the button stays locked for the whole
			// countdown.
			next_send_btn.setClickable(false);
			// Whole seconds left, by integer division. For example, 45300 ms shows as 45秒.
			next_send_btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
