/*
 * Shows the stored result of one looked-up question and lets the user play its audio, like it once
 * and open a feedback screen. onCreate reads the Intent extras and finds the views, then chaxun
 * copies the question data saved in the "login" preferences into those views and sets the audio
 * path and length. The play button switches between bofang and zanting; bofang starts a one-second
 * Timer whose ticks go through handler to the main thread, which shows the elapsed time and resets
 * the screen once the count reaches audioSeconds. The back arrow, the Back key and onDestroy each
 * stop and release the player the same way.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.tools.BitmapUtil;
import cn.torrofen.actapp.tools.CommonUtils;
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.LogUtils;
import cn.torrofen.actapp.tools.Player;
import cn.torrofen.actapp.tools.secToTime;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class Chaxun_resultActivity extends Activity implements View.OnClickListener{
	/**
	 * True while audio is meant to be playing; the play button's listener reads it to choose
	 * between bofang and zanting.
	 */
	private boolean isbofang=false;
	private String durationText = "";
	/**
	 * Audio length in whole seconds, set by chaxun; both the timer task and handler compare the
	 * tick count with it to detect the end.
	 */
	private int audioSeconds = 0;
	private TextView top_center;
	private TextView top_right_tv;
	private ImageView top_left_im;
	private LinearLayout zan_ll;
	private LinearLayout fankui_ll;
	private Button lx_btn;
	private TextView lx_tv;
	private TextView bh_tv;
	private ImageView iv_pic;
	private TextView fx_tv;
	private Button btn_a;
	private Button btn_b;
	private Button btn_c;
	private Button btn_d;
	private ImageView zan_im;
	private TextView zan_tv;
	private ImageView bofang;
	private TextView dangqian;
	private TextView zuizhong;
	private SeekBar seekBar;
	private String token_s;
	private String bianhao="";
	/**
	 * Audio URL from the "subjectAudio" preference; bofang passes it to the player on each start.
	 */
	private String path="";
	private String subjectId="";
	private String questionNum="";
	private String imgUrl;
	private String st_bh="";
	private String leixing="";
	private String subjectNum="";
	/**
	 * "1" means already liked and "0" means not yet; chaxun loads it and dianzan sets it to "1"
	 * after a successful request.
	 */
	private String isPraise;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		setContentView(R.layout.chaxun_result);
		// Registers the screen with the application-wide activity list kept by SysApplication.
		SysApplication.getInstance().addActivity(this); 
		Intent intent=getIntent();
		getSharedPreferences("login", MODE_PRIVATE);
		leixing=intent.getStringExtra("lx");
		subjectNum=intent.getStringExtra("subjectNum");
		questionNum=intent.getStringExtra("questionNum");
		imgUrl=intent.getStringExtra("imgUrl");
		st_bh=intent.getStringExtra("st_bh");
		top_center=(TextView)findViewById(R.id.top_tv);
		top_center.setText(st_bh);
		top_right_tv=(TextView)findViewById(R.id.top_tijiao_tv);
		top_right_tv.setVisibility(View.GONE);
		top_left_im=(ImageView)findViewById(R.id.top_back_im);
		
		zan_ll=(LinearLayout)findViewById(R.id.chuxun_result_zan);
		fankui_ll=(LinearLayout)findViewById(R.id.chaxun_result_fankui);
		lx_btn=(Button)findViewById(R.id.leixing_btn);
		lx_tv=(TextView)findViewById(R.id.leixing_tv);
		bh_tv=(TextView)findViewById(R.id.chaxunbianhao_tv);
		iv_pic=(ImageView)findViewById(R.id.iv_pic);
		fx_tv=(TextView)findViewById(R.id.fx_tv);
		btn_a=(Button)findViewById(R.id.btn_a);
		btn_b=(Button)findViewById(R.id.btn_b);
		btn_c=(Button)findViewById(R.id.btn_c);
		btn_d=(Button)findViewById(R.id.btn_d);
		zan_im=(ImageView)findViewById(R.id.zan_im);
		zan_tv=(TextView)findViewById(R.id.zan_tv);
		bofang=(ImageView)findViewById(R.id.bofang_im);
		dangqian=(TextView)findViewById(R.id.dangqian_jindu);
		zuizhong=(TextView)findViewById(R.id.zuizhong_jindu);

		seekBar=(SeekBar)findViewById(R.id.seekBar1);
		// The player is created before any listener that uses it is attached.
		player = new Player(seekBar);
		top_left_im.setOnClickListener(this);
		zan_ll.setOnClickListener(this);
		fankui_ll.setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent()); 
		
		// The setEnabled calls in this listener are overridden right away: bofang enables the seek
		// bar and zanting disables it, so it can only be dragged while audio plays.
		bofang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i("zm9316", ""+isbofang);
				    // CommonUtils.isFastDoubleClick screens out a rapid second tap, so one quick
				    // double tap does not start and then stop playback.
				    if (!CommonUtils.isFastDoubleClick()) {
				    	if(!isbofang){
				    		bofang.setImageDrawable(getResources().getDrawable(R.drawable.pause));
				    		seekBar.setEnabled(false);
				    		isbofang=true;
				    		bofang();
				    	}else{
				    		bofang.setImageDrawable(getResources().getDrawable(R.drawable.play));
				    		seekBar.setEnabled(true);
				    		isbofang=false;
				    		zanting();
				    	}
				    	
				   }
				
			}
		});
		
		// chaxun runs after every view has been found, because it writes into them.
		chaxun();
		// Disabling comes last, so the seek bar stays locked until the first play.
		seekBar.setEnabled(false);
		seekBar.setFocusable(false);

	}
	/**
	 * Clears the playing flag and locks the seek bar first, then pauses and stops the tick timer
	 * only if the media player reports it is playing.
	 */
	private void zanting() {
		   isbofang=false;
		   seekBar.setEnabled(false);
		if (player.mediaPlayer.isPlaying()) {
			
			LogUtils.i("已调用");
			if(player!=null){	
				player.pause();
			}
			if (timer!=null) {
		    timer.cancel();
		   }	
		}
		 
		
	}

	/**
	 * Starts playback only when the media player is not already playing, then begins a new Timer
	 * that ticks every 1000 ms with no initial delay.
	 */
	private void bofang() {
		seekBar.setEnabled(true);
		isbofang=true;
		if (!player.mediaPlayer.isPlaying()) {
			if(player!=null){	
				player.playUrl(path);
				player.play();//开始播放 
			}
			MobclickAgent.onEvent(this, "palyer");
			timer = new Timer();
			
			 TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Each tick sends a new Message whose what field holds the position in whole
					// seconds, for example 90500 ms gives 90.
					Message msg = new Message();
					if (player != null) {
						// While the position is still 0 nothing is sent, so the first ticks after
						// a start may pass without a message.
						if (player.mediaPlayer == null || player.mediaPlayer.getCurrentPosition() == 0) {
							return;
						}
						msg.what = player.mediaPlayer.getCurrentPosition() / 1000;
						LogUtils.i("" + msg.what);

						LogUtils.i("" + player.mediaPlayer.getDuration());

					}
					// TimerTask.run executes on the Timer's background thread, so views are never
					// touched here; the message is handed to handler instead.
					handler.sendMessage(msg);
					// Stops on the tick that reaches the audio length, the one on which the handler
					// resets the screen.
					if(msg.what==audioSeconds) {
						timer.cancel();
	                }
				}
			};
			timer.schedule(task, 0, 1000);
		}
	}
	/**
	 * The Handler is built while the activity is being constructed on the main thread, so
	 * handleMessage runs there and may update views.
	 */
	Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A tick sent just before back released the player finds no player: it is dropped.
            if (player == null) {
                return;
            }
            if (msg.what >= 0) {
                    dangqian.setText(secToTime.secToTime(msg.what));
                  // audioSeconds is the audio length in seconds from "subjectAudioTime". When the tick count
                  // reaches it, for example 90 of 90, the screen resets to the start state.
                  if (msg.what==audioSeconds) {
                	  isbofang=false;
        				   bofang.setImageDrawable(getResources().getDrawable(R.drawable.play));
                          dangqian.setText("00:00");//播放完成后跳到start点:00:00
                          
                          // Resetting the progress to 0 also calls
                          // SeekBarChangeEvent.onProgressChanged, which stores a seek target of 0.
                          seekBar.setProgress(0);
                          seekBar.setEnabled(false);
          				    seekBar.setFocusable(false);
                       }
                  
            } else {
                dangqian.setText("00:00");//播放完成后跳到start点:00:00
                timer.cancel();
            }

        }
    };
    private Timer timer;
	 
	 
	 /**
	  * Holds no value in the shown code; bofang uses a local TimerTask instead.
	  */
	 private TimerTask task;
	/**
	 * Marks the correct option by giving one of the four buttons white text and the btn_yuan_h
	 * background, after relabelling the buttons as a set of four letters. For example "G" labels
	 * them F, G, H, J and highlights btn_b, while "E" labels them B, C, D, E and highlights btn_d.
	 * Any other value, including the empty default from chaxun, changes nothing.
	 */
	private void daan(String daan) {
		Log.i("zm9316", daan);
		if(daan.equals("A")){
			btn_a.setText("A");
			btn_b.setText("B");
			btn_c.setText("C");
			btn_d.setText("D");
			btn_a.setTextColor(getResources().getColorStateList(R.color.bai));
			btn_a.setBackgroundResource(R.drawable.btn_yuan_h);
		}else if (daan.equals("B")) {
			btn_a.setText("A");
			btn_b.setText("B");
			btn_c.setText("C");
			btn_d.setText("D");
			btn_b.setTextColor(getResources().getColorStateList(R.color.bai));
			btn_b.setBackgroundResource(R.drawable.btn_yuan_h);
		}else if (daan.equals("C")) {
			btn_a.setText("A");
			btn_b.setText("B");
			btn_c.setText("C");
			btn_d.setText("D");
			btn_c.setTextColor(getResources().getColorStateList(R.color.bai));
			btn_c.setBackgroundResource(R.drawable.btn_yuan_h);
		}else if (daan.equals("D")) {
			btn_a.setText("A");
			btn_b.setText("B");
			btn_c.setText("C");
			btn_d.setText("D");	
			btn_d.setTextColor(getResources().getColorStateList(R.color.bai));
			btn_d.setBackgroundResource(R.drawable.btn_yuan_h);
		}else if (daan.equals("E")) {
			btn_a.setText("B");
			btn_b.setText("C");
			btn_c.setText("D");
			btn_d.setText("E");	
			btn_d.setTextColor(getResources().getColorStateList(R.color.bai));
			btn_d.setBackgroundResource(R.drawable.btn_yuan_h);
		}else if (daan.equals("F")) {
			btn_a.setText("F");
			btn_b.setText("G");
			btn_c.setText("H");
			btn_d.setText("J");	
			btn_a.setTextColor(getResources().getColorStateList(R.color.bai));
			btn_a.setBackgroundResource(R.drawable.btn_yuan_h);
		}else if (daan.equals("G")) {
			btn_a.setText("F");
			btn_b.setText("G");
			btn_c.setText("H");
			btn_d.setText("J");	
			btn_b.setTextColor(getResources().getColorStateList(R.color.bai));
			btn_b.setBackgroundResource(R.drawable.btn_yuan_h);
		}else if (daan.equals("H")) {
			btn_a.setText("F");
			btn_b.setText("G");
			btn_c.setText("H");
			btn_d.setText("J");	
			btn_c.setTextColor(getResources().getColorStateList(R.color.bai));
			btn_c.setBackgroundResource(R.drawable.btn_yuan_h);
		}else if (daan.equals("I")) {
			btn_a.setText("F");
			btn_b.setText("G");
			btn_c.setText("H");
			btn_d.setText("I");	
			btn_d.setTextColor(getResources().getColorStateList(R.color.bai));
			btn_d.setBackgroundResource(R.drawable.btn_yuan_h);
		}else if (daan.equals("J")) {
			btn_a.setText("F");
			btn_b.setText("G");
			btn_c.setText("H");
			btn_d.setText("J");	
			btn_d.setTextColor(getResources().getColorStateList(R.color.bai));
			btn_d.setBackgroundResource(R.drawable.btn_yuan_h);
		}else if (daan.equals("K")) {
			Log.i("zm9316", "zxc");
			btn_a.setText("F");
			btn_b.setText("G");
			btn_c.setText("H");
			btn_d.setText("K");	
			btn_d.setTextColor(getResources().getColorStateList(R.color.bai));
			btn_d.setBackgroundResource(R.drawable.btn_yuan_h);
		}
		
		
	}
	/**
	 * Turns the "lx" extra into a subject name: "0" English, "1" Mathematics, "2" Reading, "3"
	 * Science. Any other string leaves lx_tv unchanged, and a missing extra (null) makes equals
	 * throw.
	 */
	private void lx(String leixing) {
		Log.i("zm9316", leixing);
		if(leixing.equals("0")){
			lx_tv.setText("English");
		}else if (leixing.equals("1")) {
			lx_tv.setText("Mathematics");
		}else if (leixing.equals("2")) {
			lx_tv.setText("Reading");
		}else if (leixing.equals("3")) {
			lx_tv.setText("Science");
		}
		
	}
	/**
	 * Fills the screen from the "login" preferences, each read defaulting to "". When isPraise is
	 * "1" the like count is shown in the btn_h colour with the zan_02 icon; otherwise only the
	 * count is shown.
	 */
	private void chaxun() {
		SharedPreferences sp1=getSharedPreferences("login", MODE_PRIVATE);
		token_s=sp1.getString("token", "");
		bianhao=sp1.getString("bianhao", "");
		subjectId=sp1.getString("subjectId", "");
		bh_tv.setText(subjectNum);
		isPraise=sp1.getString("isPraise", "");
		LogUtils.i("isPraise:"+isPraise);
		if(isPraise.equals("1")){
			zan_tv.setText(sp1.getString("praiseCount", ""));
			zan_tv.setTextColor(this.getResources().getColorStateList(R.color.btn_h));
			zan_im.setImageResource(R.drawable.zan_02);
		}else {
			zan_tv.setText(sp1.getString("praiseCount", ""));
		}
		// audioSeconds stays 0 when no audio time is stored. A non-numeric value makes parseInt throw.
		if(!sp1.getString("subjectAudioTime", "").equals("")){
			// For example a stored "90" sets audioSeconds to 90, which ends playback on the 90th
			// second's tick, and zuizhong shows secToTime(90).
			audioSeconds=Integer.parseInt(sp1.getString("subjectAudioTime", ""));
			durationText=secToTime.secToTime(Integer.parseInt(sp1.getString("subjectAudioTime", "")));
			zuizhong.setText(durationText);
		}
		
		lx_btn.setText(sp1.getString("subjectClassify", ""));
		path=sp1.getString("subjectAudio", "");
		fx_tv.setText(sp1.getString("subjectText", ""));
		// When no "imgUrl" extra was passed, the picture view is hidden; otherwise BitmapUtil
		// loads the URL into it.
		if(imgUrl==null){
			iv_pic.setVisibility(View.GONE);
		}else {
			BitmapUtil.getBitmapUtil(Chaxun_resultActivity.this).display(iv_pic, imgUrl);
			iv_pic.setVisibility(View.VISIBLE);
		}
		lx(leixing);
		daan(sp1.getString("correctOption", ""));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chuxun_result_zan:
			// A like request is sent only for "0"; "1" shows a toast, and any other value, such as
			// an empty preference, does nothing.
			if(isPraise.equals("0")){
				dianzan(subjectId,token_s);
			}else if(isPraise.equals("1")){
				Toast.makeText(Chaxun_resultActivity.this, "您已点赞！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.chaxun_result_fankui:
			Intent intent1=new Intent(Chaxun_resultActivity.this, xiangqingfankuiActivity.class);
			// The feedback screen receives the stored "bianhao" under the key "subjectId", not the
			// subjectId field.
			intent1.putExtra("subjectId", bianhao);
			intent1.putExtra("lx", leixing);
			intent1.putExtra("subjectNum", subjectNum);
			startActivity(intent1);
			break;
		case R.id.top_back_im:
			// Release happens only when the player's own mTimer exists; it stops both timers and
			// the player and then clears the references, so the timer task and handler see null
			// afterwards.
			if (player!=null) {
				if (player.mTimer!=null) {
					player.mTimer.cancel();
					if (timer!=null) {
						timer.cancel();
					}
					player.stop();
					player.mediaPlayer=null;
					player=null;	
				}
			}
			Chaxun_resultActivity.this.finish();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Posts the token and subjectId to Http_post.dianzan_url. On success the response's "result"
	 * is parsed as JSON for "praiseCount"; only when "code" is "1" are the icon, colour, count and
	 * isPraise updated. Any exception while parsing is swallowed, leaving the screen and isPraise
	 * unchanged, and a failed request also changes nothing.
	 */
	private void dianzan(String subjectId,String token) {
		RequestParams params=new RequestParams();
		params.put("token", token);
		params.put("subjectId", subjectId);
		Http_post.client.post(Http_post.dianzan_url, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("zm9316", response+"");
				try {
					String code=response.getString("code");
					response.getString("message");
					JSONObject jb=new JSONObject(response.getString("result"));
					String zannum=jb.getString("praiseCount");
					if (code.equals("1")) {
						Chaxun_resultActivity.this.zan_im.setImageResource(R.drawable.zan_02);
						Chaxun_resultActivity.this.zan_tv.setTextColor(Chaxun_resultActivity.this.getResources().getColorStateList(R.color.btn_h));
						Chaxun_resultActivity.this.zan_tv.setText(zannum);
						isPraise="1";
					}
				} catch (Exception e) {
				}
				

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

			}

		});

	}
	@Override
	protected void onDestroy() {
		// After the back arrow or the Back key has already released the player, player is null and
		// this step is skipped.
		if (player!=null) {
			if (player.mTimer!=null) {
				player.mTimer.cancel();
				if (timer!=null) {
					timer.cancel();
				}
				player.stop();
				player.mediaPlayer=null;
				player=null;
			}
			
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Releases the player the same way as the back arrow and finishes the activity, then still
		// passes the key to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (player!=null) {
				if (player.mTimer!=null) {
					player.mTimer.cancel();
					if (timer!=null) {
						timer.cancel();
					}
					player.stop();
					player.mediaPlayer=null;
					player=null;
				}
				
			}
			Chaxun_resultActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
		
	}	
	@Override
	public void onResume() {
		super.onResume();
		// The page start and resume calls here pair with the page end and pause calls in onPause
		// for the analytics agent.
		MobclickAgent.onPageStart("Chaxun_resultActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Chaxun_resultActivity");
		MobclickAgent.onPause(this);
	}	
	private Player player;

	/**
	 * Converts the seek bar position to milliseconds while it moves and seeks the media player
	 * when the user lets go.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			seekBar.setEnabled(true);
			 seekBar.setFocusable(true);
			// Scales the bar position to a position in the audio: with a max of 100, progress 25
			// and a duration of 120000 ms, the target is 30000 ms.
			this.progress = progress * player.mediaPlayer.getDuration()/ seekBar.getMax();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seekBar.setEnabled(false);
			 seekBar.setFocusable(false);
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.i("zm9316", "ss"+progress);
			// Uses the last value stored by onProgressChanged, so the seek goes to where the thumb
			// was released.
			player.mediaPlayer.seekTo(progress);
		}

	}

}
