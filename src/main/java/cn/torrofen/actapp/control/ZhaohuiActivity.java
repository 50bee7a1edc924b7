/*
 * First step of password retrieval. The user types a phone number, copies the check code drawn by
 * CheckView and taps send. The number is posted to the server only when both fields are non-empty,
 * the number fits the phone pattern and the typed code matches the drawn one. The checkNum array
 * is the state the two halves share: initCheckNum fills it and hands it to the view, and onClick
 * compares the input against it. The text watchers only toggle the clear icon and enable the send
 * button, and onClick repeats every check. When the server answers code "1", the number goes to
 * Zhaohui_nextActivity under the "phonenum" extra.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.LogUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class ZhaohuiActivity extends Activity implements OnClickListener {
	private TextView top_center;
	private ImageView top_left_im, clean_zhaohui;
	private TextView top_right_tv;
	private CheckView mCheckView;
	private Button send;
	private EditText number, yanzhengma;
	private ProgressBar pbDialog;
	/**
	 * Digits of the check code now on screen. It is null until initCheckNum runs at the end of
	 * onCreate, which is before any click can compare against it.
	 */
	private int[] checkNum = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		setContentView(R.layout.zhaohuimima);
		SysApplication.getInstance().addActivity(this);
		pbDialog = (ProgressBar) findViewById(R.id.qingli_pb_zhaohui);
		top_left_im = (ImageView) findViewById(R.id.top_back_im);
		top_center =(TextView) findViewById(R.id.top_tv);
		top_right_tv = (TextView) findViewById(R.id.top_tijiao_tv);
		mCheckView = (CheckView) findViewById(R.id.checkView1);
		send = (Button) findViewById(R.id.fasong_btn);
		top_right_tv.setVisibility(View.GONE);
		top_center.setText("找回密码");
		number = (EditText) findViewById(R.id.zhaohui_name);
		clean_zhaohui = (ImageView) findViewById(R.id.clean_zhaihui_num);
		yanzhengma = (EditText) findViewById(R.id.yanzheng);
		
		// Every edit shows the clear icon and binds it to empty the field. afterTextChanged hides
		// the icon again once the number is valid.
		number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				clean_zhaohui.setVisibility(View.VISIBLE);
				clean_zhaohui.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						number.setText("");
					}
				});
			}
 
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
 
			@Override
			public void afterTextChanged(Editable s) {
				 // Accepts numbers that start with 13, 147, 15 (except 154), 17 or 18, followed by
				 // eight digits. For example, 13812345678 matches, while 15412345678 fails on the
				 // excluded 4.
				 String reg ="^((13[0-9])|(14[7])|(15[^4,\\D])|(17[0-9])|(18[0,0-9]))\\d{8}$";
		            Pattern pattern = Pattern.compile(reg);
		            Matcher matcher = pattern.matcher(number.getText().toString());
		            boolean b = matcher.matches();
		            Log.i("zm9316", b + "");
		            if (b) {
		                clean_zhaohui.setVisibility(View.GONE);
		                // The code field's watcher is attached only after a valid number has been
		                // seen. From then on, any non-empty code enables send and gives it the
		                // btn_y_selector background, and nothing here disables it again.
		                yanzhengma.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start,
									int before, int count) {
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start,
									int count, int after) {

							}
							@Override
							public void afterTextChanged(Editable s) {
								// 初始化发送按钮的属性     
								if (!yanzhengma.getText().toString().equals("")
										) { 
									send.setEnabled(true);
									send.setBackgroundResource(R.drawable.btn_y_selector);
								}
							}
						});
		            }
			}
		});
	
		// Draws the first check code. This must happen before send can be tapped, so that checkNum
		// is not null when compared.
		initCheckNum();
		mCheckView.setOnClickListener(this);
		top_left_im.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_im:
			finish();
			break;
		// Tapping the picture draws a fresh code, so the code shown before no longer passes
		// CheckUtil.checkNum.
		case R.id.checkView1:
			initCheckNum(); // 验证码
			break;

		case R.id.fasong_btn:
			String shoujihao = number.getText().toString();// 获取到的输入的手机号
			String yanzhenma = yanzhengma.getText().toString();// 获取到的输入的验证码

			String reg = "^((13[0-9])|(14[7])|(15[^4,\\D])|(17[0-9])|(18[0,0-9]))\\d{8}$";
			Pattern pattern = Pattern.compile(reg);
			Matcher matcher = pattern.matcher(number.getText().toString());
			boolean b = matcher.matches();
			// The bar is hidden first and becomes visible again only on the path that actually
			// sends a request.
			pbDialog.setVisibility(View.GONE);
			// The checks run in order: empty fields, then phone pattern, then check code. Each
			// toast therefore names the first condition that failed.
			if (!TextUtils.isEmpty(shoujihao)
					&& !TextUtils.isEmpty(yanzhengma.getText().toString())) {
				if (b) {
					if (CheckUtil.checkNum(yanzhenma, checkNum)) {
						pbDialog.setVisibility(View.VISIBLE);
						sendyz(shoujihao); // 通过验证码的请求
					} else { // 验证码不一致
						Toast.makeText(ZhaohuiActivity.this, "验证码错误",
								Toast.LENGTH_SHORT).show();
					}

				} else {

					Toast.makeText(ZhaohuiActivity.this, "手机号输入不正确",
							Toast.LENGTH_SHORT).show();
				}
			} else { // 手机号或验证码为空
				Toast.makeText(ZhaohuiActivity.this, "手机号和验证码不能为空",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the number as "phonenum" to zh_dasong_url. The callbacks hide the progress bar on code
	 * "0", on code "1" and on network failure.
	 */
	private void sendyz(final String phonenum) {
		RequestParams params = new RequestParams();
		params.put("phonenum", phonenum);
		Http_post.client.post(Http_post.zh_dasong_url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("ssss");
						String code;
						// Searches the serialized response text for the key, so "result" is read
						// only when that text appears somewhere in the reply.
						int resultIndex = response.toString().indexOf("result");
						String message;
						try {
							// getString throws if "code" or "message" is absent. The exception
							// lands in the catch, and neither branch below runs.
							code = response.getString("code");
							message = response.getString("message");
	            			if (resultIndex>=0) {
	            				String result = response.getString("result");
								JSONObject object = new JSONObject(result);
								object.getString("verifyCode");
							}
	            			// Code "1" moves on to the SMS step with the number, and code "0"
	            			// shows the server's own message. Any other code leaves the bar as it
	            			// is.
	            			if (code.equals("1")) {
	            				Intent intent= new Intent(ZhaohuiActivity.this,Zhaohui_nextActivity.class);
	            				intent.putExtra("phonenum", phonenum);
	            				startActivity(intent);
	            				pbDialog.setVisibility(View.GONE);
							}else if (code.equals("0")) {
								pbDialog.setVisibility(View.GONE);
								Toast.makeText(ZhaohuiActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						LogUtils.i("失败");
						pbDialog.setVisibility(View.GONE);
						Toast.makeText(ZhaohuiActivity.this, "网络请求失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 刷新验证图片
	 */
	public void initCheckNum() {
		// Replaces the shared array, gives it to the view and asks the view to redraw, so the
		// picture and the expected answer stay in step.
		checkNum = CheckUtil.getCheckNum();
		mCheckView.setCheckNum(checkNum);
		mCheckView.invaliChenkNum();
	}
	
	//umeng  
    public void onResume() {
    	// onPageStart here is paired with onPageEnd in onPause, so MobclickAgent counts this
    	// screen only while it is in front.
    	super.onResume();
    	MobclickAgent.onPageStart("ZhaohuiActivity"); //统计页面
    	MobclickAgent.onResume(this);
    }
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("ZhaohuiActivity");
    	MobclickAgent.onPause(this);  
    }
    
}
