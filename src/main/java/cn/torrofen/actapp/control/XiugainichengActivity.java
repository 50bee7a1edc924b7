/*
 * Edits the user's nickname, prefilled from the "nicheng" intent extra. The save button writes the
 * field text under the "user_name" key through SpUtil and closes the screen. The back icon closes
 * without saving, and the clear icon empties the field. xiugai sends a nickname to the
 * profile-update endpoint with the stored token and uid; it finishes on code "1" and toasts the
 * server message otherwise.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.SpUtil;

import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称Activity
 */
public class XiugainichengActivity extends Activity {

	private TextView top_center;
	private TextView top_right_tv;
	private ImageView top_left_im;
	private ImageView clean_xiugai_im;
	private EditText nicheng_ed;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置一直竖屏
		setContentView(R.layout.xiugainicheng);

		top_center = (TextView)findViewById(R.id.top_tv);
		top_center.setText("昵称");
		top_right_tv = (TextView)findViewById(R.id.top_tijiao_tv);	
		top_right_tv.setText("保存");
		top_left_im = (ImageView)findViewById(R.id.top_back_im);
		clean_xiugai_im = (ImageView)findViewById(R.id.clean_xiugai_name);
		nicheng_ed = (EditText)findViewById(R.id.xiugai_ed);
		
		Intent intent = getIntent();
		String nickName = intent.getStringExtra("nicheng");
		// If the extra is absent, getStringExtra returns null and setText(null) shows an empty
		// field.
		nicheng_ed.setText(nickName);
		
		clean_xiugai_im.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				nicheng_ed.setText("");
			}
		});
		
		top_left_im.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		top_right_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Saves whatever is typed, including an empty string, with no validation and no
				// network call.
				SpUtil.putString(XiugainichengActivity.this, "user_name", nicheng_ed.getText().toString());
				finish();
			}

		});

	}
	
	/**
	 * Wraps the nickname as {"nickName": value} in the userInfos field, next to token and uid
	 * taken from the "login" preferences.
	 */
	private void xiugai(String nicheng) {
		SharedPreferences sp = this.getSharedPreferences("login", MODE_PRIVATE);
		
		String token_s = sp.getString("token", "");
		String uid_s = sp.getString("uid", "");
		RequestParams params = new RequestParams();
	    params.put("token", token_s);
	    params.put("uid", uid_s);
	    JSONObject jso = new JSONObject();
	    try {
			jso.put("nickName", nicheng);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	  
	    params.put("userInfos", jso.toString());
	    Http_post.client.post(Http_post.xinxi_xiugai_url, params,
	    		new JsonHttpResponseHandler(){
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	        	super.onSuccess(statusCode, headers, response);
	        	Log.i("applog", ""+response);
	        	try {
					// getString throws on a missing key, and the empty catch then leaves the
					// screen open with no message.
					String code = response.getString("code");
					String message = response.getString("message");
					// Only code "1" closes the screen; other codes show the server's message and
					// keep the field for another try.
					if (code.equals("1")) {
						finish();
					}else {
						Toast.makeText(XiugainichengActivity.this, message, Toast.LENGTH_SHORT).show();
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
	    MobclickAgent.onPageStart("XiugainichengActivity"); //统计页面
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    // Must use the same name as onPageStart in onResume so the analytics library pairs the two
	    // calls.
	    MobclickAgent.onPageEnd("XiugainichengActivity"); 
	    MobclickAgent.onPause(this);
	}
	

}
