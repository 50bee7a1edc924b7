/*
 * Lets the user pick one of two rows and stores the picked row's label text under "xingbie"
 * through SpUtil before closing. onCreate binds the views and routes the back icon, the save text
 * and both rows to onClick. A row tap records a choice in `sex` and swaps the two mark images.
 * Save reads that choice back, and it refuses while nothing is chosen. xiugai posts a JSON sex
 * code, built from a label text, with the stored token and uid; its reply is only logged.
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

public class XiugaisexActivity extends Activity implements View.OnClickListener {

	private TextView top_center,top_right_tv;
	private ImageView top_left_im;
	private TextView sex_n_tv,sex_v_tv;
	/**
	 * 0 means no row chosen yet, 1 is set by tapping sex_n_ll and 2 by sex_v_ll; save accepts only
	 * 1 or 2.
	 */
	private int sex = 0;
	private RelativeLayout sex_n_ll,sex_v_ll;
	/**
	 * im_xuanzhong1 marks the sex_n_ll row and im_xuanzhong2 the sex_v_ll row.
	 */
	private ImageView im_xuanzhong1,im_xuanzhong2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.xingbie);
		top_center = (TextView)findViewById(R.id.top_tv);
		top_center.setText("性别");
		top_right_tv = (TextView)findViewById(R.id.top_tijiao_tv);
		top_right_tv.setText("保存");
		top_left_im = (ImageView)findViewById(R.id.top_back_im);
		im_xuanzhong1 = (ImageView)findViewById(R.id.im_xuanzhong1);
		im_xuanzhong2 = (ImageView)findViewById(R.id.im_xuanzhong2);
		sex_n_tv = (TextView)findViewById(R.id.sex_n_tv);
		sex_v_tv = (TextView)findViewById(R.id.sex_v_tv);
		sex_n_ll = (RelativeLayout)findViewById(R.id.sex_n_ll);
		sex_v_ll = (RelativeLayout)findViewById(R.id.sex_v_ll);
		top_left_im.setOnClickListener(this);
		top_right_tv.setOnClickListener(this);
		sex_n_ll.setOnClickListener(this);
		sex_v_ll.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.top_back_im:
				finish();
				break;
			case R.id.top_tijiao_tv:
				if (sex == 1){
					SharedPreferences spn = this.getSharedPreferences("login", MODE_PRIVATE);
					String lxn = spn.getString("loginType", "");
					String uid = spn.getString("uid", "");
					if (!lxn.equals("0")){
						if (lxn.equals("4")){
						}else{
						}
					}
					// The stored value is the row's visible label text, not the number in `sex`,
					// so changing the label text changes what is saved.
					SpUtil.putString(this, "xingbie", sex_n_tv.getText().toString());
					finish();
				}else if (sex == 2){
					SharedPreferences spv = this.getSharedPreferences("login", MODE_PRIVATE);
					String lxv = spv.getString("loginType", "");
					String uid = spv.getString("uid", "");
					if (!lxv.equals("0")){
						if (lxv.equals("4")){
						}else{
						}
					}
					SpUtil.putString(this, "xingbie", sex_v_tv.getText().toString());
					finish();

				}else{
					// With `sex` still 0 the screen stays open and nothing is written.
					Toast.makeText(this, "至少选择一个！", Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.sex_n_ll:
				sex = 1;
				// Both images are set on every tap, so switching rows clears the mark on the other
				// one.
				im_xuanzhong1.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
				im_xuanzhong2.setImageDrawable(getResources().getDrawable(R.drawable.weixuanzhong));

				break;
			case R.id.sex_v_ll:
				sex = 2;
				im_xuanzhong1.setImageDrawable(getResources().getDrawable(R.drawable.weixuanzhong));
				im_xuanzhong2.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));

				break;
			}
		}

	/*向服务器提交数据*/
	private void xiugai(String xingbie,String uid){
		// The token comes from the same "login" preferences as uid; a missing token is sent as an
		// empty string.
		String token_s = this.getSharedPreferences("login", MODE_PRIVATE)
				.getString("token", "");
		RequestParams params = new RequestParams();
		params.put("token", token_s);
		params.put("uid", uid);

		JSONObject jso = new JSONObject();
		try {
			// The label "男" maps to code 0 and "女" to code 1; any other text leaves jso empty, so
			// userInfos becomes "{}".
			if (xingbie.equals("男")){
				LogUtils.i("男");
				jso.put("sex",0);
			}else if (xingbie.equals("女")){
				LogUtils.i("女");
				jso.put("sex",1);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The sex code travels as a JSON string inside the userInfos form field, next to token and
		// uid.
		params.put("userInfos",jso.toString());

		LogUtils.i(uid);
		LogUtils.i(jso.toString());
		Http_post.client.post(Http_post.xinxi_xiugai_url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i(response.toString());
						String message = null;
						try {
							// A reply without "code" or "message" throws here and lands in the
							// empty catch, so nothing more happens.
							String code =  response.getString("code");
							message = response.getString("message");
							LogUtils.i("性别：" + message);


						} catch (Exception e) {

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	public void onResume() {
		super.onResume();
		// The page name here must match the one passed to onPageEnd in onPause so the analytics
		// page visit pairs up.
		MobclickAgent.onPageStart("XiugaisexActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("XiugaisexActivity");
		MobclickAgent.onPause(this);
	}
	}
