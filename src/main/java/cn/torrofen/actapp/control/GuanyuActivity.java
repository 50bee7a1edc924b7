/*
 * Shows an "About" screen with a custom title bar and the app's version name. Its button opens
 * HuanyingActivity, and the back icon closes the screen. Umeng analytics page tracking runs
 * between onResume and onPause.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;

import com.umeng.analytics.MobclickAgent;

public class GuanyuActivity extends Activity {

	private Button hy_btn;
	private TextView banben;
	/**************************** 标题栏控件集合 ****************************/
	private TextView top_center, top_right_tv;
	private ImageView top_left_im;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title window feature must be requested before setContentView, so these calls come
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.guanyu);
		SysApplication.getInstance().addActivity(this);
		// ----------------标题栏--------------------------

		top_center = (TextView) findViewById(R.id.top_tv);
		top_center.setText("关于");
		top_right_tv = (TextView) findViewById(R.id.top_tijiao_tv);
		banben = (TextView) findViewById(R.id.textView2);
		// This screen has no submit action, so the right-hand title text is removed from the
		// layout.
		top_right_tv.setVisibility(View.GONE);
		top_left_im = (ImageView) findViewById(R.id.top_back_im);
		hy_btn = (Button) findViewById(R.id.hy_btn);
		// Starts HuanyingActivity on top of this one, so pressing back from it returns here.
		hy_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuanyuActivity.this,
						HuanyingActivity.class);
				startActivity(intent);
			}
		});

		top_left_im.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 显示当前版本名
		String versionName = "";
		// If the package lookup fails, versionName keeps its initial value and that is what
		// banben shows.
		PackageManager manager = getPackageManager();
		try {
			PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), 0);
			int versionCode = packageInfo.versionCode;
			// Only the version name is displayed. The version code is read but not shown.
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		banben.setText(versionName);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart is paired with onPageEnd in onPause under the same page name, so the two
		// must stay in step.
		MobclickAgent.onPageStart("GuanyuActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GuanyuActivity");
		MobclickAgent.onPause(this);
	}

}
