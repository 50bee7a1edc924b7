/*
 * Second sign-up step: shows the phone number from the intent, masked, and collects an image
 * captcha, an SMS code and a password. On submit, the typed captcha is checked locally against the
 * digits the CheckView draws. On a match, the password is DES/Base64-encrypted with key and posted
 * with the phone number and SMS code. A response code of "1" opens LoginActivity. A 60-second
 * TimeCount locks the resend button; it starts in onCreate and on each resend tap, and is
 * cancelled in onDestroy.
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
import cn.torrofen.actapp.View.CheckView;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.tools.CheckUtil;
import cn.torrofen.actapp.tools.DesAndBase64Util;
import cn.torrofen.actapp.tools.Http_post;

import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class Zhuce_nextActivity extends Activity implements OnClickListener{
	private CheckView mCheckView;
	private TextView zhuce_next_phonenum,top_right_tv,top_center;
	private EditText yanzheng_im,yanzheng_dx,mima;
	private ImageView top_left_im;
	private Button zhuce_next,zhuce_next_send;
	private TimeCount time;
	/**
	 * Current image captcha digits, null until initCheckNum runs in onCreate and replaced on every
	 * CheckView tap, so the typed code must match the latest image.
	 */
	private int[] checkNum = null;
	/**
	 * Key given to DesAndBase64Util.encrypt together with the password on submit.
	 */
	private String key="DES_KEY_PLACEHOLDER";
	/**
	 * Read from the "phonenum" extra; if the extra is absent it is null, the masked label is left
	 * unset, and both requests still send it.
	 */
	private String phoneNum = "";
	private ProgressBar pbDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		//设置竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
		setContentView(R.layout.zhuce_next);
		//添加Activity
		SysApplication.getInstance().addActivity(this);
		pbDialog=(ProgressBar)findViewById(R.id.qingli_pb_zhuce_next);
		phoneNum=getIntent().getStringExtra("phonenum");
		zhuce_next_phonenum=(TextView)findViewById(R.id.zhuce_next_phonenum);
		if(phoneNum!=null){
			// Keeps the first four characters and everything from index 7, e.g. "13812345678"
			// becomes "1381" + "***" + "5678".
			zhuce_next_phonenum.setText(phoneNum.substring(0, 4) + "***" + phoneNum.substring(7));
		}
		top_center=(TextView)findViewById(R.id.top_tv);
		top_center.setText("用户注册");
		top_right_tv=(TextView)findViewById(R.id.top_tijiao_tv);
		top_right_tv.setVisibility(View.GONE);
		top_left_im=(ImageView)findViewById(R.id.top_back_im);
		mCheckView = (CheckView) findViewById(R.id.zhuce_next_im);
		yanzheng_im=(EditText)findViewById(R.id.zhuce_next_imyanzheng_ed);
		yanzheng_dx=(EditText)findViewById(R.id.zhuce_next_dxyanzheng_ed);
		mima=(EditText)findViewById(R.id.zhuce_next_mima_ed);
		zhuce_next=(Button)findViewById(R.id.zhuce_next_send_btn_send);
		// 60 000 ms in total with 1 000 ms ticks, so the resend button counts down in whole
		// seconds.
		time = new TimeCount(60000, 1000);
		zhuce_next_send=(Button)findViewById(R.id.zhuce_next_send_btn);
		
		mima.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Submit is enabled only while the password field holds text; the captcha and SMS
				// fields are not checked here.
				if(!mima.getText().toString().equals("")){
					zhuce_next.setEnabled(true);
					zhuce_next.setBackgroundResource(R.drawable.btn_y_selector);
				}else{
					zhuce_next.setEnabled(false);
				}
			}
		});
		zhuce_next.setOnClickListener(this);
		zhuce_next_send.setOnClickListener(this);
		mCheckView.setOnClickListener(this);
		top_left_im.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Draws the first captcha so checkNum is set before any submit tap can read it.
		initCheckNum();//初始化验证码
        // Locks resend for the first 60 seconds after the screen opens.
        time.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhuce_next_send_btn:
			time.start();
			huoqu(phoneNum);
			break;
		case R.id.zhuce_next_im:
			initCheckNum();
			break;
		case R.id.zhuce_next_send_btn_send:
			String tupian_im=yanzheng_im.getText().toString();
			final String dx_yz=yanzheng_dx.getText().toString();
			String pwd=mima.getText().toString();
			// The progress bar is shown before encryption; it is hidden again on a wrong captcha
			// or by zhuce's callbacks.
			pbDialog.setVisibility(View.VISIBLE);
			try {
				final String pwd_s=DesAndBase64Util.encrypt(pwd, key);
				// CheckUtil.checkNum compares the typed text with checkNum; a wrong entry keeps
				// the same image, and no request is sent.
				if(CheckUtil.checkNum(tupian_im, checkNum)){
					zhuce(phoneNum,pwd_s,dx_yz);
					
				}else{
					pbDialog.setVisibility(View.GONE);
					Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Generates new digits, hands them to the view and asks it to redraw, so the image and
	 * checkNum always change together.
	 */
	public void initCheckNum(){
		checkNum = CheckUtil.getCheckNum();
		mCheckView.setCheckNum(checkNum);
		mCheckView.invaliChenkNum();
	}
	//获取短信验证码
	private void huoqu (String phonenum){
		RequestParams params = new RequestParams();
		params.put("phonenum", phonenum);
		// Posts only the phone number. In onSuccess the "result" string is parsed as nested JSON;
		// if any key is missing, getString throws and the catch shows the server's "message"
		// field, or an empty toast via optString.
		Http_post.client.post(Http_post.huoqu_url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String code=response.getString("code");
					String message=response.getString("message");
					String result=response.getString("result");
					JSONObject jso=new JSONObject(result);
					String verifyCode=jso.getString("verifyCode");
					
					
				} catch (Exception e) {
					Toast.makeText(Zhuce_nextActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(Zhuce_nextActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	//注册
		private void zhuce (String phonenum,String password,String verifyCode){
			RequestParams params = new RequestParams();
			params.put("phonenum", phonenum);
			params.put("password", password);
			params.put("verifyCode", verifyCode);
			// In onSuccess, every listed result field must be present: a missing one throws, and
			// the catch hides the progress bar and toasts the server message. With code "1", a
			// toast is shown, LoginActivity is opened and this screen is finished.
			Http_post.client.post(Http_post.zhuce_url, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						String code=response.getString("code");
						Log.i("reg_debug", code);
						String message=response.getString("message");
						Log.i("reg_debug", message);
						String result=response.getString("result");
						
						JSONObject jso=new JSONObject(result);
						String token=jso.getString("token");
						String uid=jso.getString("uid");
						String user_head_img=jso.getString("user_head_img");
						String nickName=jso.getString("nickName");
						String phoneNum=jso.getString("phoneNum");
						String loginType=jso.getString("loginType");
						if(code.equals("1")){
							Toast.makeText(Zhuce_nextActivity.this, message, Toast.LENGTH_SHORT).show();
							Intent intent=new Intent(Zhuce_nextActivity.this,LoginActivity.class);
							startActivity(intent);
							pbDialog.setVisibility(View.GONE);
							Zhuce_nextActivity.this.finish();
						}
						
					} catch (Exception e) {
						pbDialog.setVisibility(View.GONE);
						Toast.makeText(Zhuce_nextActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// A network or HTTP failure only hides the progress bar; no message is shown
					// here.
					pbDialog.setVisibility(View.GONE);
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
		}
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// The button becomes clickable again only when the countdown ends.
			zhuce_next_send.setText("重新发送");
			zhuce_next_send.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// The button is made unclickable on every tick, which keeps it locked even if it was
			// re-enabled elsewhere.
			zhuce_next_send.setClickable(false);
			zhuce_next_send.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	@Override
    public void onResume() {
    	super.onResume();
    	// Page and session tracking for the analytics agent, paired with the calls in onPause.
    	MobclickAgent.onPageStart("Zhuce_nextActivity");				
    	MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd("Zhuce_nextActivity");
	     MobclickAgent.onPause(this);
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so that no tick or onFinish reaches the button after the activity
		// is destroyed.
		time.cancel();
	}
}
