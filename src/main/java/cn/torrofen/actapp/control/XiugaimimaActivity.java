/*
 * Changes the logged-in user's password. onCreate wires three password fields, each with a
 * TextWatcher that shows its clear icon while the text changes and hides it once the field is
 * empty. On save, onClick encrypts the old, new and confirmation passwords with the same key and
 * checks them for emptiness and equality. It then passes the uid from the "login" preferences to
 * xiugaimima_post. That request toasts the server's message either way and opens LoginActivity
 * when code is "1". shezhimima_post holds a separate reset request built on its own
 * AsyncHttpClient.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;
import cn.torrofen.actapp.lib3.asynchttpClient.AsyncHttpClient;
import cn.torrofen.actapp.lib3.asynchttpClient.AsyncHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.tools.DesAndBase64Util;
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.My_url;

import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class XiugaimimaActivity extends Activity implements View.OnClickListener{

	private ImageView top_left_im;
	private TextView top_center;
	private TextView top_right_tv;
	private EditText old_pwd;
	private EditText new_pwd;
	private EditText copy_new_pwd;
	private ImageView clean_old;
	private ImageView clean_new;
	private ImageView clean_copy;
	
	/**
	 * One key is used for all three fields, so the encrypted new and confirmation values can be
	 * compared directly.
	 */
	String key = "DES_KEY_PLACEHOLDER";
	/**
	 * Read from the "phonenum" intent extra; null if the launcher left it out.
	 */
	String phoneNum = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置一直竖屏
		setContentView(R.layout.xiugaimima);
		SysApplication.getInstance().addActivity(this);
		top_left_im=(ImageView)findViewById(R.id.top_back_im);
		top_center=(TextView)findViewById(R.id.top_tv);
		top_right_tv=(TextView)findViewById(R.id.top_tijiao_tv);
		old_pwd=(EditText)findViewById(R.id.old_pwd);
		new_pwd=(EditText)findViewById(R.id.new_pwd);
		//接收设置密码的手机号
		phoneNum = getIntent().getStringExtra("phonenum");
		
		copy_new_pwd=(EditText)findViewById(R.id.copy_new_pwd);
		//清除键
		clean_old=(ImageView)findViewById(R.id.clean_old_xiugai);
		clean_new=(ImageView)findViewById(R.id.clean_new_xiugai);
		clean_copy=(ImageView)findViewById(R.id.clean_copy_xiugai);
		
		// The clear listener is re-attached on every change. Tapping it calls setText(""), which
		// fires this watcher again: onTextChanged shows the icon, then afterTextChanged sees
		// length 0 and hides it.
		old_pwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				clean_old.setVisibility(View.VISIBLE);
				clean_old.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						old_pwd.setText("");
					}
				});
				
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged runs after onTextChanged, so for an empty field this GONE wins
				// and the icon stays hidden.
				if (s.length() == 0) {
					clean_old.setVisibility(View.GONE);
				}
			
			}
		});
		
		new_pwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				clean_new.setVisibility(View.VISIBLE);
				clean_new.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						new_pwd.setText("");
					}
				});
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					clean_new.setVisibility(View.GONE);
				}
			}
		});
		
		copy_new_pwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				clean_copy.setVisibility(View.VISIBLE);
				clean_copy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						copy_new_pwd.setText("");
					}
				});	
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					clean_copy.setVisibility(View.GONE);
				}
			}
		});
		
		top_right_tv.setText("保存");
		top_center.setText("修改密码");
		top_left_im.setOnClickListener(this);
		top_right_tv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_im:
			finish();
			break;
		case R.id.top_tijiao_tv://保存
			try {
				
				String old_mima = DesAndBase64Util.encrypt(old_pwd.getText().toString(), key);//旧密码
				String new_mima = DesAndBase64Util.encrypt(new_pwd.getText().toString(), key);//新密码
				String copy_new_mima = DesAndBase64Util.encrypt(copy_new_pwd.getText().toString(), key);//确认新密码
				// Emptiness is tested on the strings returned by encrypt, and the old password is
				// checked before the new one.
				if(old_mima.equals("")||new_mima.equals("")||copy_new_mima.equals("")){
					if(old_mima.equals("")){
						Toast.makeText(this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
					}else if(new_mima.equals("")){
						Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
					}
				}else if(new_mima.equals(copy_new_mima)){
					SharedPreferences sp = this.getSharedPreferences("login", MODE_PRIVATE);
					// Sends an empty uid if no "uid" was saved in the "login" preferences.
					String uid_s = sp.getString("uid", "");
					//修改密码网络请求
					xiugaimima_post(uid_s,old_mima,new_mima);
					
				}else{
					Toast.makeText(this, "新密码前后不一致", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;

		default:
			break;
		}
	}
	/*
	 * 设置密码网络请求
	 */
	private void shezhimima_post(String phonenum,String new_pwd) {
		// The URL is built from My_url.CESHI_URL, and a fresh AsyncHttpClient is used rather than
		// the shared Http_post.client.
		String url =My_url.CESHI_URL+"/Act/mobile/resetPassword";
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("phoneNum", phonenum);
		params.put("newpassword", new_pwd);
		client.post(url,params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// The response body is not read here; only the status code is logged before
				// LoginActivity is opened.
				Log.i("applog", statusCode + "sz");
				Intent intent = new Intent(XiugaimimaActivity.this,LoginActivity.class);
				startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {

			}
		});
	}
	
	/*
	 * 修改密码网络请求
	 */
	public void xiugaimima_post(String uid,String old_mima,String new_mima) {
	
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("oldpassword", old_mima);
        params.put("newpassword", new_mima);
   
        Http_post.client.post(Http_post.xiugai_pwd_url, params,
        		new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            	super.onSuccess(statusCode, headers, response);
            	try {
					// Re-parses the reply into a new JSONObject. A missing code or message throws
					// into the empty catch, so no toast appears.
					JSONObject jso = new JSONObject(response.toString());
					String code = jso.getString("code");
					String message = jso.getString("message");
					// The server's message is toasted in both branches. Only code "1" also opens
					// LoginActivity, and since finish is not called this screen stays on the back
					// stack.
					if(code.equals("1")){
						Toast.makeText(XiugaimimaActivity.this, message, Toast.LENGTH_SHORT).show();
						
						Intent intent = new Intent(XiugaimimaActivity.this,LoginActivity.class);
						startActivity(intent);
					}else{
						Toast.makeText(XiugaimimaActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
            }
       
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            	super.onFailure(statusCode, headers, throwable, errorResponse);            
            } 
        });
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Start and end calls share the page name "XiugaimimaActivity" so the analytics library
	    // can pair them.
	    MobclickAgent.onPageStart("XiugaimimaActivity");
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("XiugaimimaActivity");
	    MobclickAgent.onPause(this);
	}
	
}
