/*
 * Shows the service terms as a web page in a WebView, with a progress bar that fills while the
 * page loads and disappears once loading completes. The page address is built from
 * My_url.CESHI_URL plus a fixed path. The shared top bar gets a title, its submit text is hidden,
 * and its back image closes the screen. onResume and onPause report page start and end to Umeng
 * analytics.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;
import cn.torrofen.actapp.tools.My_url;

import com.umeng.analytics.MobclickAgent;

public class FuwutiaokuanActivity extends Activity{
	private ImageView top_left_im;
	private TextView top_center;
	private TextView top_right_tv;
	
	private ProgressBar news_pb;//进度条
	private WebView tiaokuan_web;//网页视图
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.fuwutiaokuan);
		SysApplication.getInstance().addActivity(this);
		
		top_center=(TextView)findViewById(R.id.top_tv);
		top_center.setText("服务条款");
		top_right_tv=(TextView)findViewById(R.id.top_tijiao_tv);
		// GONE also removes the view from the layout, unlike INVISIBLE.
		top_right_tv.setVisibility(View.GONE);
		top_left_im=(ImageView)findViewById(R.id.top_back_im);
		
		tiaokuan_web=(WebView)findViewById(R.id.webView1);
		news_pb=(ProgressBar)findViewById(R.id.news_pb);
		top_left_im.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				FuwutiaokuanActivity.this.finish();
			}
		});
		// Uses a cached copy whenever one exists, even if expired, and reaches the network only
		// when nothing is cached.
		tiaokuan_web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		WebChromeClient wvcc=new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				news_pb.setProgress(newProgress);
				// Progress runs 0 to 100; at 100 the bar is hidden and nothing in this class shows
				// it again.
				if(newProgress>=100){
					news_pb.setVisibility(View.GONE);
				}
			}
		};
		// The client is attached before loadUrl so progress is reported from the first update of
		// the load.
		tiaokuan_web.setWebChromeClient(wvcc);
		tiaokuan_web.loadUrl(My_url.CESHI_URL+"/ActData/view/service_provision.html");
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FuwutiaokuanActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FuwutiaokuanActivity");	
		MobclickAgent.onPause(this);
	}
}
