/*
 * Shows a four-page guide on the first launch only. onCreate reads a boolean "y" from the "yindao"
 * preferences. If it is set, the screen starts LoginActivity and finishes at once. Otherwise it
 * sets the flag, fills a ViewPager with four inflated pages, and wires the register and login
 * buttons. The page listener dims the indicator image of the selected page and reveals the button
 * bar once the last page is reached.
 */
package cn.torrofen.actapp.control;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.torrofen.actapp.Adapter.Yindaovpadapter;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class YindaoActivity extends FragmentActivity {

	/**
	 * One indicator image per guide page; the array index equals the page position.
	 */
	private ImageView im[] = new ImageView[4];
	private ViewPager vp;
	public LinearLayout zd;
	private Button zhuce;
	private Button login;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.fragment_yindao);
		SysApplication.getInstance().addActivity(this);
		// The lookup falls back to false when the key is absent, so a fresh install shows the
		// guide.
		Boolean yindao = this.getSharedPreferences("yindao", MODE_PRIVATE).getBoolean("y", false);

		if (yindao){
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so back from the login screen
			// does not return to it.
			finish();
		} else {
			SharedPreferences sp = this.getSharedPreferences("yindao", MODE_PRIVATE);
			Editor ed = sp.edit();
			// The flag is committed before the guide is shown, so the next launch skips the guide
			// even if this one is left partway through.
			ed.putBoolean("y", true);
			ed.commit();

			vp = (ViewPager) findViewById(R.id.yindao_vp_view);
			zd = (LinearLayout)findViewById(R.id.zd);
			zhuce = (Button)findViewById(R.id.zhuce_btn);
			login = (Button)findViewById(R.id.login_yindao_btn);
			// The register and login bar stays hidden until the last page is selected.
			zd.setVisibility(View.GONE);
			im[0] = (ImageView) findViewById(R.id.im_01);
			im[1] = (ImageView) findViewById(R.id.im_02);
			im[2] = (ImageView) findViewById(R.id.im_03);
			im[3] = (ImageView) findViewById(R.id.im_04);
			zhuce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(YindaoActivity.this,ZhuceActivity.class);
					// This screen is not finished, so back returns to the guide.
					startActivity(intent);
				}
			});
			login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(YindaoActivity.this,LoginActivity.class);
					startActivity(intent);
				}
			});
			ArrayList<View> list = new ArrayList<View>();
			list.add(getLayoutInflater().inflate(R.layout.fragment_yindao01, null));
			list.add(getLayoutInflater().inflate(R.layout.fragment_yindao02, null));
			list.add(getLayoutInflater().inflate(R.layout.fragment_yindao03, null));
			list.add(getLayoutInflater().inflate(R.layout.fragment_yindao04, null));
			Yindaovpadapter adapter = new Yindaovpadapter(list);

			vp.setAdapter(adapter);
			vp.setOnPageChangeListener(listener);
			// The first page's indicator is dimmed by hand here, because the page listener only
			// sets it when a page is selected.
			im[0].setAlpha(100);
		}
	
	
	
	
	}
	
	private OnPageChangeListener listener = new OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Position 3 is the last of the four pages. Nothing hides the bar again, so it stays
			// visible after paging back.
			if (position == 3){
				zd.setVisibility(View.VISIBLE);
			}
			pagerSelect(position);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		
		}
	};
	private void pagerSelect(int position){
		if (position == 4){
			
		}else {
			// Every indicator is reset to full opacity (255) before the selected one is dimmed to
			// 100, so only the current page's image is dimmed.
			for (int i = 0; i < im.length; i++) {
				im[i].setAlpha(255);
			}
			im[position].setAlpha(100);
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("YindaoActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("YindaoActivity");
		MobclickAgent.onPause(this);
	}

}
