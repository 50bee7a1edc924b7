/*
 * Sets a new password for the phone number handed over by the launching intent. On save, onClick
 * encrypts the typed text with DesAndBase64Util, and if the plain text is not empty, shezhipwd
 * posts the phone number and encrypted password. The progress bar is shown before the check and
 * hidden in the reply handlers. A code of "1" in the JSON reply opens LoginActivity and closes
 * this screen; any other code shows a failure toast.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.tools.DesAndBase64Util;
import cn.torrofen.actapp.tools.Http_post;

import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 设置密码输入界面
 */
public class ShezhiActivity extends Activity implements View.OnClickListener {

	private ImageView top_left_im;
	private TextView top_center;
	private TextView top_right_tv;
	private EditText new_pwd;
	/**
	 * Spinner made visible on every save tap; the empty-password branch and the request callbacks
	 * set it back to GONE.
	 */
	private ProgressBar pbDialog;// 加载框
	String phonenum = "";
	/**
	 * Key passed to DesAndBase64Util.encrypt; shezhipwd receives only the encrypted password,
	 * never the typed text.
	 */
	String key = "DES_KEY_PLACEHOLDER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置一直竖屏
		setContentView(R.layout.shezhimima);
		SysApplication.getInstance().addActivity(this);
		pbDialog = (ProgressBar)findViewById(R.id.qingli_pb_shezhi);
		top_left_im=(ImageView)findViewById(R.id.top_back_im);
		top_center=(TextView)findViewById(R.id.top_tv);
		top_center.setText("设置密码");
		top_right_tv=(TextView)findViewById(R.id.top_tijiao_tv);
		top_right_tv.setText("修改");
		new_pwd=(EditText)findViewById(R.id.shezhi_pwd);
		
		// Null if the launcher did not supply the "phonenum" extra; the value is forwarded
		// unchanged as the phonenum form field.
		phonenum = getIntent().getStringExtra("phonenum");
		top_left_im.setOnClickListener(this);
		top_right_tv.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_im:
			finish();
			break;
		case R.id.top_tijiao_tv:
			String pwd=new_pwd.getText().toString();
			SharedPreferences sp = this.getSharedPreferences("login", MODE_PRIVATE);
			String oldpwd = sp.getString("pwd", "");
			pbDialog.setVisibility(View.VISIBLE);
			try {
				// The empty check below tests the plain text pwd, not the encrypted pwd_s, so
				// encryption runs even for an empty field.
				String pwd_s = DesAndBase64Util.encrypt(pwd, key);

				if (pwd.equals("")) {
					pbDialog.setVisibility(View.GONE);
					Toast.makeText(ShezhiActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					//设置密码网络请求
					shezhipwd(phonenum,pwd_s);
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
	 * 设置密码网络请求（Post请求）
	 * @param phonenum
	 * @param newpwd
	 */
	private void shezhipwd(String phonenum, String newpwd) {		
		    // Form fields are the phone number from the intent and the password already encrypted
		    // by onClick.
		    RequestParams params = new RequestParams();
		    params.put("phonenum", phonenum);
		    params.put("newpassword", newpwd);
			
		    Http_post.client.post(Http_post.shezhi_pwd_url, params,
		    		new JsonHttpResponseHandler(){
		        @Override
		        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		        	super.onSuccess(statusCode, headers, response);        	
		        	Log.i("applog", ""+response);
		        	try {
						String code = response.getString("code");
						String message = response.getString("message");
						
						// Only the string "1" counts as success; message is read, but both toasts
						// use fixed text.
						if(code.equals("1")){
							Toast.makeText(ShezhiActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							// After a successful change the user is sent to LoginActivity and this
							// screen finishes, so pressing back does not return here.
							Intent intent = new Intent(ShezhiActivity.this,LoginActivity.class);
							startActivity(intent);
							pbDialog.setVisibility(View.GONE);
							finish();
						}else {
							pbDialog.setVisibility(View.GONE);
							Toast.makeText(ShezhiActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
		        }
		   
		        @Override
		        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		        	super.onFailure(statusCode, headers, throwable, errorResponse);            
		        	// On a transport or HTTP failure only the spinner is hidden; no message is
		        	// shown.
		        	pbDialog.setVisibility(View.GONE);
		        }        
			});
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Start and end calls share the page name "ShezhiActivity" so the analytics library can
	    // pair them.
	    MobclickAgent.onPageStart("ShezhiActivity");
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("ShezhiActivity");
	    MobclickAgent.onPause(this);
	}
}
