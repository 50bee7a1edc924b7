/*
 * Lets the user pick one of two training-attendance options and keeps the choice locally. onCreate
 * binds the title bar and the two option rows to the single onClick handler. Tapping a row sets
 * peixun to 1 or 2 and swaps the checked and unchecked drawables. The save button then writes the
 * chosen row's visible label under the "peixun" key through SpUtil and closes the screen; with
 * nothing picked it only shows a toast. xiugai builds a profile-update POST that maps that label
 * to an isTrain flag and logs the server's message.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.LogUtils;
import cn.torrofen.actapp.tools.SpUtil;

import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 培训机构选择Activity
 */
public class PeixunActivity extends Activity implements View.OnClickListener{

	private TextView top_center;
	private TextView top_right_tv;
	private ImageView top_left_im;
	private ImageView im_xuanzhong_yi;
	private ImageView im_xuanzhong_wei;
	private TextView yicanjia_tv;
	private TextView weicanjia_tv;
	private RelativeLayout yicanjia_ll;
	private RelativeLayout weicanjia_ll;
	/**
	 * Selection state shared between the row taps and the save button; 0 means nothing chosen yet,
	 * and save then shows a toast instead of finishing.
	 */
	private int peixun=0;//1:已参加;2未参加
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置一直竖屏
		setContentView(R.layout.peixun);

		top_center = (TextView)findViewById(R.id.top_tv);
		top_center.setText("培训机构");
		top_right_tv = (TextView)findViewById(R.id.top_tijiao_tv);	
		top_right_tv.setText("保存");
		top_left_im = (ImageView)findViewById(R.id.top_back_im);
		im_xuanzhong_yi = (ImageView)findViewById(R.id.im_xuanzhong_yi);
		im_xuanzhong_wei = (ImageView)findViewById(R.id.im_xuanzhong_wei);
		yicanjia_tv =(TextView)findViewById(R.id.yicanjia_tv);
		weicanjia_tv =(TextView)findViewById(R.id.weicanjia_tv);
		yicanjia_ll = (RelativeLayout)findViewById(R.id.yicanjia_ll);
		weicanjia_ll = (RelativeLayout)findViewById(R.id.weicanjia_ll);

	    
		// All four clickable views route to the one onClick below, which tells them apart by view
		// id.
		top_right_tv.setOnClickListener(this);
		top_left_im.setOnClickListener(this);
		yicanjia_ll.setOnClickListener(this);
		weicanjia_ll.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yicanjia_ll:
			peixun=1;
			// Each option sets both indicator images, so exactly one row shows the selected
			// drawable after any tap.
			im_xuanzhong_yi.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
			im_xuanzhong_wei.setImageDrawable(getResources().getDrawable(R.drawable.weixuanzhong));
			break;
		case R.id.weicanjia_ll:
			peixun=2;
			im_xuanzhong_yi.setImageDrawable(getResources().getDrawable(R.drawable.weixuanzhong));
			im_xuanzhong_wei.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
			break;
		case R.id.top_back_im:
			finish();
			break;
		case R.id.top_tijiao_tv://保存
			if(peixun==1){
				SharedPreferences spy = this.getSharedPreferences("login", MODE_PRIVATE);
				String lxy = spy.getString("loginType", "");
				String uid_yi = spy.getString("uid", "");
				if(lxy.equals("0")){
				}else if(lxy.equals("4")){
					
				}
				// Stores the row's displayed text rather than the numeric code, so readers of
				// "peixun" get the label string.
				SpUtil.putString(this, "peixun", yicanjia_tv.getText().toString());
				finish();
			}else if(peixun==2){
				SharedPreferences spw = this.getSharedPreferences("login", MODE_PRIVATE);
				String lxw = spw.getString("loginType", "");
				String uid_wei= spw.getString("uid", "");
				if(lxw.equals("0")){
				}else if(lxw.equals("4")){
					
				}
				SpUtil.putString(this, "peixun", weicanjia_tv.getText().toString());
				finish();
			}else{
				Toast.makeText(this, "至少选择一个！", Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}

	
	/**
	 * Sends the choice with the stored token and the given uid. The label maps to isTrain: "已参加"
	 * gives "0" and "未参加" gives "1". Any other text leaves the JSON empty, so userInfos is sent as
	 * "{}".
	 */
	private void xiugai(String peixun,String uid) {
		SharedPreferences sp = this.getSharedPreferences("login", MODE_PRIVATE);
		String token_s = sp.getString("token", "");
		RequestParams params = new RequestParams();
	    params.put("token", token_s);
	    params.put("uid", uid);
	    JSONObject jso = new JSONObject();
	    try {
			if(peixun.equals("已参加")){
				jso.put("isTrain", "0");
			}else if(peixun.equals("未参加")){
				jso.put("isTrain", "1");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	  
	    params.put("userInfos", jso.toString());
	    Http_post.client.post(Http_post.xinxi_xiugai_url, params,
	    		new JsonHttpResponseHandler(){
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	        	super.onSuccess(statusCode, headers, response);
	        	try {
					// getString throws if code or message is missing, and the empty catch then
					// drops the reply without logging anything.
					String code = response.getString("code");
					String message = response.getString("message");
					LogUtils.i("培训:"+message);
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
	    // onPageStart here and onPageEnd in onPause use the same page name, so the analytics
	    // library can pair them and time the visit.
	    MobclickAgent.onPageStart("PeixunActivity");
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("PeixunActivity");
	    MobclickAgent.onPause(this);
	}
}
