/*
 * Hosts the main screen. Three fragments are stacked in R.id.main_ll, and tapping a bottom tab
 * hides them all, shows one and recolours the tab icons and labels. A SlidingMenu wraps the
 * content with touch-opening turned off. A daemon Timer fires at once and then every 1680 seconds,
 * posting a message to a main-thread Handler, which runs login. login reads saved credentials from
 * the "login" preferences, repeats the phone or third-party login and writes the returned token
 * and profile fields back. Back must be pressed twice within 2 seconds to exit through
 * SysApplication, and onDestroy cancels the timer.
 */
package cn.torrofen.actapp.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrofen.actapp.Fragment.DancixiangjieFragment;
import cn.torrofen.actapp.Fragment.TimujiexiFragment;
import cn.torrofen.actapp.Fragment.WodeFragment;
import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.lib3.slidingmenu.SlidingMenu;
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.LogUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Read from the "phoneNum" preference in onCreate; it is "" when nothing has been saved.
	 */
	public String phonenum;
	private LinearLayout timu_ll, danci_ll, wode_ll;
	private ImageView timu_im, danci_im, wode_im;
	private TextView timu_tv, danci_tv, wode_tv;
	private SlidingMenu slidingMenu;
	public TimujiexiFragment timujiexiFragment;//题目解析
	public DancixiangjieFragment dancixiangjieFragment;//单词详解
	public WodeFragment wodeFragment;//我的
	/**
	 * Time of the last Back press that showed the toast; it starts at 0, so the first press always
	 * shows the toast.
	 */
	private long mExitTime;	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this runs even before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		SysApplication.getInstance().addActivity(this);//加入到SysApplication类中能一次性全部finish退出
		
		phonenum=getSharedPreferences("login", Context.MODE_PRIVATE).getString("phoneNum", "");
		
		// setContentView must come first, since initFragment adds into R.id.main_ll; slidinginit
		// runs after that so attachToActivity wraps the content already in place.
		initview();
		initFragment();//Fragment初始化
		slidinginit();
		// Marks the first tab as selected, matching initFragment, which shows timujiexiFragment.
		timu_im.setImageResource(R.drawable.timujiexi_02);
		//设置文字颜色，getResources()得到资源，getColor()得到颜色
		timu_tv.setTextColor(getResources().getColor(R.color.btn_h));
		/**
		 * 设置定时器，每隔一段时间重新登录一次
		 */
		timer.schedule(task, 0, 1000*1680);
		
	}

	private void initview() {				
		timu_ll = (LinearLayout) findViewById(R.id.timu_ll);
		danci_ll = (LinearLayout) findViewById(R.id.danci_ll);
		wode_ll = (LinearLayout) findViewById(R.id.wode_ll);

		timu_im = (ImageView) findViewById(R.id.timu_im);
		danci_im = (ImageView) findViewById(R.id.danci_im);
		wode_im = (ImageView) findViewById(R.id.wode_im);

		timu_tv = (TextView) findViewById(R.id.timu_tv);
		danci_tv = (TextView) findViewById(R.id.danci_tv);
		wode_tv = (TextView) findViewById(R.id.wode_tv);

		timu_ll.setOnClickListener(this);
		danci_ll.setOnClickListener(this);
		wode_ll.setOnClickListener(this);

	}

	/**
	 * SlidingMenu初始化
	 */
	
	private void slidinginit() {
		// TOUCHMODE_NONE stops swipes from opening the menu; SLIDING_CONTENT attaches it around
		// the activity's content view rather than the whole window.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

	}

	/**
	 * Each add is its own transaction. Commits are queued and run in order on the main thread, so
	 * the hides and the show that follow run after all three adds, and only timujiexiFragment ends
	 * up visible.
	 */
	private void initFragment() {
		timujiexiFragment=new TimujiexiFragment();
		dancixiangjieFragment=new DancixiangjieFragment();
		wodeFragment=new WodeFragment();	
		//获得了一个Fragment的管理	，添加，生成
		getSupportFragmentManager().beginTransaction().add(R.id.main_ll, timujiexiFragment).commit();
		getSupportFragmentManager().beginTransaction().add(R.id.main_ll, dancixiangjieFragment).commit();
		getSupportFragmentManager().beginTransaction().add(R.id.main_ll, wodeFragment).commit();
		
		// changeFragment hides all three again itself, so this call only adds redundant hide
		// transactions.
		hideFragment();
		changeFragment(timujiexiFragment);
	}
	//隐藏Fragment
	private void hideFragment() {
		getSupportFragmentManager().beginTransaction().hide(timujiexiFragment).commit();
		getSupportFragmentManager().beginTransaction().hide(dancixiangjieFragment).commit();
		getSupportFragmentManager().beginTransaction().hide(wodeFragment).commit();
		}

	/**
	 * Hides all three fragments and then shows f, so exactly one stays visible; each switch costs
	 * four separate transactions.
	 */
	public void changeFragment(Fragment f) {
		hideFragment();
		getSupportFragmentManager().beginTransaction().show(f).commit();
		}

	@Override
	public void onClick(View v) {
		// Each case shows one fragment, sets its tab icon to the _02 drawable and its label to
		// btn_h, and resets the other two to _01 and im_color.
		switch (v.getId()) {
		case R.id.timu_ll:
			changeFragment(timujiexiFragment);
			timu_im.setImageResource(R.drawable.timujiexi_02);
			wode_im.setImageResource(R.drawable.wode_01);
			danci_im.setImageResource(R.drawable.dancixiangjie_01);

			timu_tv.setTextColor(getResources().getColor(R.color.btn_h));
			danci_tv.setTextColor(getResources().getColor(R.color.im_color));
			wode_tv.setTextColor(getResources().getColor(R.color.im_color));

			break;
		case R.id.danci_ll:
			changeFragment(dancixiangjieFragment);
			danci_im.setImageResource(R.drawable.dancixiangjie_02);
			timu_im.setImageResource(R.drawable.timujiexi_01);
			wode_im.setImageResource(R.drawable.wode_01);

			danci_tv.setTextColor(getResources().getColor(R.color.btn_h));
			timu_tv.setTextColor(getResources().getColor(R.color.im_color));
			wode_tv.setTextColor(getResources().getColor(R.color.im_color));
			break;
		case R.id.wode_ll:
			changeFragment(wodeFragment);
			wode_im.setImageResource(R.drawable.wode_02);
			timu_im.setImageResource(R.drawable.timujiexi_01);
			danci_im.setImageResource(R.drawable.dancixiangjie_01);

			wode_tv.setTextColor(getResources().getColor(R.color.btn_h));
			timu_tv.setTextColor(getResources().getColor(R.color.im_color));
			danci_tv.setTextColor(getResources().getColor(R.color.im_color));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResumeFragments() {
	    super.onResumeFragments();
	    // Each time fragments resume, all three fragments get onHiddenChanged(true) called
	    // directly, whichever one is actually showing.
	    timujiexiFragment.onHiddenChanged(true);
	    dancixiangjieFragment.onHiddenChanged(true);
	    wodeFragment.onHiddenChanged(true);
	  }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: with mExitTime 0, a press at 10000 ms differs by more than 2000, so the
            // toast shows and mExitTime becomes 10000. A press at 11500 differs by 1500, so the
            // app exits; a press at 12500 instead would show the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                SysApplication.getInstance().exit();
            }
            // Returning true consumes Back, so the default finish does not run on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * The field is built during construction on the main thread, so the Handler binds to the main
	 * looper and login runs on the UI thread rather than the Timer thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
			login();	
			}
		};
	};
	//定时器
	private Timer timer=new Timer(true);
	/**
	 * Timer(true) runs this on a daemon thread. It is scheduled with delay 0 and period 1000*1680
	 * = 1,680,000 ms (28 minutes), so a login also runs right after onCreate.
	 */
	private TimerTask task=new TimerTask() {			
		@Override
		public void run() {
			Message msg=new Message();
			msg.what=1;
			handler.sendMessage(msg);			
		}
	};
	//登录
	private void login() {
		// Saved loginType "0" or "4" repeats the phone login with "phoneNum" and "pwd_s". Any
		// other value, including "" when nothing is saved, uses the third-party keys "sftype",
		// "uidsf", "screen_name" and "profile_image_url".
		SharedPreferences sq = getSharedPreferences("login",Context.MODE_PRIVATE);
		String type=sq.getString("loginType", "");
		//第三方登录的
		String sftype=sq.getString("sftype", "");
		//正常登录的
		String userphone=sq.getString("phoneNum", "");
		String userpwd=sq.getString("pwd_s", "");
		//第三方的id
		String uidsf=sq.getString("uidsf", "");
		//第三方昵称
		String ncsf=sq.getString("screen_name", "");
		//第三方头像
		String imsf=sq.getString("profile_image_url", "");
		if(type.equals("0")){
		login_0(userphone, userpwd);
		}else if(type.equals("4")){
			login_0(userphone, userpwd);
		}else{
			login_1(sftype, uidsf, ncsf, imsf);
		}
	}
	/**
	 * Unlike the splash-screen version, this ignores the reply code and only refreshes the saved
	 * token and profile fields; no screen changes or toasts.
	 */
	private void login_1(String loginType,String uid,String nickname,String user_head_img) {
		LogUtils.i(nickname);
    	RequestParams params = new RequestParams();
		params.put("loginType", loginType);
		params.put("uid", uid);
		params.put("nickname", nickname);
		params.put("user_head_img", user_head_img);
    	final SharedPreferences.Editor editor=getSharedPreferences("login", Context.MODE_PRIVATE).edit();
    	Http_post.client.post(Http_post.login_url, params,new JsonHttpResponseHandler() {
    		@Override
    		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
    			super.onSuccess(statusCode, headers, response);
    			LogUtils.i(response.toString());
    			try {
					// The values are discarded, but a missing "code" or "message" throws here and
					// the catch skips the whole result block.
					response.getString("code");
					response.getString("message");
					String result=response.getString("result");
					if(result!=null){
						JSONObject jse=new JSONObject(result);
						editor.putString("token", jse.getString("token")).commit();
						editor.putString("uid", jse.getString("uid")).commit();
						editor.putString("user_head_img", jse.getString("user_head_img")).commit();
						editor.putString("nicheng", jse.getString("nickName")).commit();
						editor.putString("phoneNum", jse.getString("phoneNum")).commit();
						jse.getString("loginType");
					}
				} catch (Exception e) {
					
				}finally{
					editor.commit();
				}
    		}
    		@Override
    		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
    			super.onFailure(statusCode, headers, throwable, errorResponse);
    		}
    	});
	
	}
	private void login_0(final String phonenum,final String password) {
    	RequestParams params = new RequestParams();
		// "0" is sent even when the saved type was "4"; the loginType returned by the server is
		// stored below and chooses the branch of the next refresh.
		params.put("loginType", "0");
		params.put("phonenum", phonenum);
		params.put("password", password);
    	final SharedPreferences.Editor editor=getSharedPreferences("login", Context.MODE_PRIVATE).edit();
    	Http_post.client.post(Http_post.login_url, params,new JsonHttpResponseHandler() {
    		@Override
    		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
    			super.onSuccess(statusCode, headers, response);
    			// The "main" prefix tells these log lines apart from the splash screen's login
    			// log.
    			LogUtils.i("main"+response.toString());
    			try {
						response.getString("code");
						response.getString("message");
						String result=response.getString("result");
						if(result!=null){
							JSONObject jse=new JSONObject(result);
							String token=jse.getString("token");
							String uid=jse.getString("uid");
							String user_head_img=jse.getString("user_head_img");
							String nicheng=jse.getString("nickName");
							String phoneNum=jse.getString("phoneNum");
							String loginType=jse.getString("loginType");
							//返回的数据保存到SharedPreferences
							editor.putString("token", token).commit();
							editor.putString("uid", uid).commit();
							editor.putString("user_head_img", user_head_img).commit();
							editor.putString("nicheng", nicheng).commit();
							editor.putString("phoneNum", phoneNum).commit();
							editor.putString("loginType", loginType).commit();
							// Re-saves the password that was just sent, so the next timed refresh
							// uses the same value.
							editor.putString("pwd_s",password).commit();
						}
					} catch (Exception e) {
						
					}finally{
						editor.commit();
					}
    			}
    		
    		@Override
    		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
    			super.onFailure(statusCode, headers, throwable, errorResponse);
    		}
    	});
	}
	


	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtils.i("onRestart");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer thread; a message it already posted can still reach the
		// Handler.
		timer.cancel();
		LogUtils.i("onDestroy");
	}
	@Override
	protected void onStart() {
		super.onStart();
		LogUtils.i("onStart");
	}
	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.i("onStop");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Unlike LogoAcitivity, no onPageStart/onPageEnd is sent here, only session resume and
		// pause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
