/*
 * Shows a full-screen, four-page ViewPager of inflated layouts, with a row of four indicator
 * images. A field-held page-change listener sends each selected position to pagerSelect.
 * pagerSelect resets every indicator and dims the one for the current page. The title bar's back
 * icon closes the screen. Umeng tracks page start and end across onResume and onPause.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torrofen.actapp.Adapter.Yindaovpadapter;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HuanyingActivity extends Activity {

	/**************************** 标题栏控件集合 ****************************/
	private TextView top_center, top_right_tv;
	private ImageView top_left_im;
	/*********************************************************************/
	private ViewPager vp;
	/**
	 * There is one indicator per page, and the array index is the page index. This works only
	 * because exactly four pages are added in onCreate.
	 */
	private ImageView[] im = new ImageView[4];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Fullscreen flags are set before setContentView, together with the no-title request, so
		// the layout is drawn without a status bar.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.huanyingtu);
		SysApplication.getInstance().addActivity(this);
		// ----------------标题栏--------------------------
		vp = (ViewPager) findViewById(R.id.huanying_vp_view);
		top_center = (TextView) findViewById(R.id.top_tv);
		top_center.setText("欢迎图");
		top_right_tv = (TextView) findViewById(R.id.top_tijiao_tv);
		top_right_tv.setVisibility(View.GONE);
		top_left_im = (ImageView) findViewById(R.id.top_back_im);
		top_left_im.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		im[0] = (ImageView) findViewById(R.id.im_01);
		im[1] = (ImageView) findViewById(R.id.im_02);
		im[2] = (ImageView) findViewById(R.id.im_03);
		im[3] = (ImageView) findViewById(R.id.im_04);
		// Pages are added in the order they appear, so list index 0 to 3 matches im[0] to im[3].
		ArrayList<View> list = new ArrayList<View>();
		// 加载vp
		list.add(getLayoutInflater().inflate(R.layout.fragment_yindao01, null));
		list.add(getLayoutInflater().inflate(R.layout.fragment_yindao02, null));
		list.add(getLayoutInflater().inflate(R.layout.fragment_yindao03, null));
		list.add(getLayoutInflater().inflate(R.layout.fragment_yindao04, null));
		Yindaovpadapter adapter = new Yindaovpadapter(list);
		vp.setAdapter(adapter);// 适配器
		// listener is a field initialiser, so it already exists when onCreate runs and is never
		// null here.
		vp.setOnPageChangeListener(listener);
		// The first page's indicator is dimmed by hand because the listener does not fire for the
		// page shown at start.
		im[0].setAlpha(100);
	}

	/**
	 * Only onPageSelected acts. Scroll progress and scroll-state changes are ignored.
	 */
	private OnPageChangeListener listener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			pagerSelect(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	
	// 高亮当前页的指示点
	private void pagerSelect(int position) {
		// Selecting page 2 first sets all four indicators to alpha 255, then sets im[2] to 100, so
		// just one indicator looks dimmed at a time.
		if (position != 4) {
			for (int i = 0; i < im.length; i++) {
				im[i].setAlpha(255);
			}
			im[position].setAlpha(100);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HuanyingActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HuanyingActivity");
		MobclickAgent.onPause(this);
	}
}
