/*
 * First step of registration. It takes a phone number, checks it against the same pattern the
 * password screens use, and asks the server whether the number may register. If iszhuce_url
 * answers code "1", huoqu requests a verification code and Zhuce_nextActivity opens with the
 * number under "phonenum". Code "0" shows the server's message instead. The agreement link opens
 * FuwutiaokuanActivity. The watcher only shows the clear icon and enables next, and onClick
 * repeats the checks before any request goes out.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import cn.torrofen.actapp.tools.LogUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class ZhuceActivity extends Activity implements OnClickListener {
	private TextView top_center, xieyi_tv;
	private TextView top_right_tv;
	private Button next;
	private ImageView top_left_im, clean_zhuce;
	private EditText zhuce;
	private ProgressBar pbDialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		setContentView(R.layout.zhuce);
		SysApplication.getInstance().addActivity(this);
		pbDialog = (ProgressBar) findViewById(R.id.qingli_pb_zhuce);
		top_center = (TextView) findViewById(R.id.top_tv);
		top_right_tv = (TextView) findViewById(R.id.top_tijiao_tv);
		top_right_tv.setVisibility(View.GONE);
		top_left_im = (ImageView) findViewById(R.id.top_back_im);
		top_center.setText("用户注册");
		xieyi_tv = (TextView) findViewById(R.id.xieyi_tv);	
		// setFlags replaces all of the paint's flags with this one flag rather than adding it to
		// them.
		xieyi_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		xieyi_tv.setOnClickListener(this);
		top_left_im.setOnClickListener(this);

		next = (Button) findViewById(R.id.zhuce_next_btn);
		zhuce = (EditText) findViewById(R.id.zhuce_editText);
		clean_zhuce = (ImageView) findViewById(R.id.clean_zhuce_num);

		next.setOnClickListener(this);// 下一步点击事件
		xieyi_tv.setOnClickListener(this);
		// Every edit shows the clear icon and binds it to empty the field. afterTextChanged hides
		// it again only when the number is valid.
		zhuce.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				clean_zhuce.setVisibility(View.VISIBLE);
				clean_zhuce.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						zhuce.setText("");
					}
				});
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Gives next the enabled-style background before every edit, whether or not the
				// number is valid. setEnabled itself is called only in afterTextChanged.
				next.setBackgroundResource(R.drawable.btn_y_selector);

			}

			@Override
			public void afterTextChanged(Editable s) {

				String reg = "^((13[0-9])|(14[7])|(15[^4,\\D])|(17[0-9])|(18[0,0-9]))\\d{8}$";
				Pattern pattern = Pattern.compile(reg);
				Matcher matcher = pattern
						.matcher(zhuce.getText().toString());
				boolean b = matcher.matches();
				// A valid number enables next and hides the clear icon. An invalid one shows the
				// icon but does not disable next, so onClick must check again.
				if (b) {
					next.setEnabled(true);
					clean_zhuce.setVisibility(View.GONE);
				} else {
					clean_zhuce.setVisibility(View.VISIBLE);
				}
			}

		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_im:
			finish();
			break;
		case R.id.xieyi_tv:
			Intent intent = new Intent(ZhuceActivity.this, FuwutiaokuanActivity.class);// 服务条款
			startActivity(intent);
			break;
		case R.id.zhuce_next_btn:
			// The bar is shown before validation, so each failing branch below has to hide it
			// again.
			pbDialog.setVisibility(View.VISIBLE);//显示进度条
			final String phonenum = zhuce.getText().toString();// 获取到的输入的手机号
			String reg = "^((13[0-9])|(14[7])|(15[^4,\\D])|(17[0-9])|(18[0,0-9]))\\d{8}$";
			Pattern pattern = Pattern.compile(reg);
			Matcher matcher = pattern.matcher(phonenum);
			boolean b = matcher.matches();
			// The empty check comes first, so an empty field gets its own message rather than the
			// pattern error.
			if (!TextUtils.isEmpty(phonenum)) {
				if (b) {
					iszhuce(phonenum);
					
				} else {
					
					Toast.makeText(ZhuceActivity.this, "手机号输入不正确",Toast.LENGTH_SHORT).show();
					pbDialog.setVisibility(View.GONE);
				}
			} else { // 手机号为空
				pbDialog.setVisibility(View.GONE);
				Toast.makeText(ZhuceActivity.this, "手机号不能为空",Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Asks iszhuce_url about the number under the key "phoneNum", which differs in case from the
	 * "phonenum" key that huoqu sends.
	 */
	private void iszhuce(final String phoneNum) {
		RequestParams params = new RequestParams();
		params.put("phoneNum", phoneNum);
		Http_post.client.post(Http_post.iszhuce_url, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String message = response.getString("message");
							String	code = response.getString("code");
								if (code.equals("0")) {
									pbDialog.setVisibility(View.GONE);	
									Toast.makeText(ZhuceActivity.this, message, Toast.LENGTH_SHORT).show();
								}else if (code.equals("1")) {
									// huoqu's request is not awaited. The next screen opens at
									// once while that request is still in flight, and its toasts
									// are shown on this activity.
									huoqu(phoneNum);
									Intent intent = new Intent(ZhuceActivity.this, Zhuce_nextActivity.class);//跳转到注册验证界面
									intent.putExtra("phonenum", phoneNum);
									startActivity(intent);
									pbDialog.setVisibility(View.GONE);	
								}
						} catch (Exception e) {
						}
						
					}
					
					// Network failure hides the bar, logs the error body and shows a toast,
					// leaving the user on this screen.
					public void onFailure(int statusCode, Header[] headers,	Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,	errorResponse);
						pbDialog.setVisibility(View.GONE);
						LogUtils.i(""+errorResponse);
						Toast.makeText(ZhuceActivity.this, "网络请求失败！",Toast.LENGTH_SHORT).show();
					};
				});
	}
	
/**
 * Posts the number to huoqu_url. A normal reply shows nothing. If "code", "message" or "result"
 * cannot be read, the reply's message is shown as a toast.
 */
private void huoqu(String phonenum){
	RequestParams params = new RequestParams();
	params.put("phonenum", phonenum);
	Http_post.client.post(Http_post.huoqu_url	, params, new JsonHttpResponseHandler(){
	  		   public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	  			   super.onSuccess(statusCode, headers, response);
	          		String code,message;
	          		try {
	          			code = response.getString("code");
	 				message = response.getString("message");
						String result = response.getString("result");
						JSONObject object = new JSONObject(result);
						object.getString("verifyCode");
					} catch (Exception e) {
						Toast.makeText(ZhuceActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
					}
	         	 }
	       	   public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	       		   super.onFailure(statusCode, headers, throwable, errorResponse);
	       		   Toast.makeText(ZhuceActivity.this, "网络请求失败！",Toast.LENGTH_SHORT).show();};
	       		   
	       	  
	       	   
	       	   });
}
	//umeng  
    public void onResume() {
    	super.onResume();
    	// Paired with onPageEnd in onPause, so MobclickAgent times this screen only while it is in
    	// front.
    	MobclickAgent.onPageStart("ZhuceActivity"); //统计页面
    	MobclickAgent.onResume(this);
    }
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("ZhuceActivity");
    	MobclickAgent.onPause(this);
    }
    
}
