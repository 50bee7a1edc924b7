/*
 * Builds a feedback screen that shows the device model, system version and app version name, and
 * sends the user's typed text as a reply in the Umeng feedback default conversation. Tapping
 * submit reads and clears the text field, adds and syncs a reply only when the text is non-empty,
 * then closes the screen. The back image and the action bar's home item also just close it.
 * onResume and onPause report page start and end to Umeng analytics under the same page name.
 */
package cn.torrofen.actapp.control;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;
import cn.torrofen.actapp.tools.MobileManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

public class FankuiActivity extends FragmentActivity {
	private TextView shebei;
	private TextView xitong;
	private EditText fankui_ed;
	private TextView banben;
	private TextView top_center;
	private TextView top_right_tv;
	private ImageView top_left_im;
	private Conversation mComversation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, otherwise Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.yijianfankui);
		SysApplication.getInstance().addActivity(this);
		// The conversation is fetched once here and reused by every submit tap.
		mComversation=new FeedbackAgent(this).getDefaultConversation();
		MobileManager mobileManager=MobileManager.getPhoneManager(this);	
		shebei=(TextView)findViewById(R.id.shebei);
		shebei.setText(mobileManager.getPhoneInfo().getPhoneModelName());
		xitong=(TextView)findViewById(R.id.xitong);
		xitong.setText(mobileManager.getSystemInfo().getPhoneSystemVersion());
		fankui_ed=(EditText)findViewById(R.id.fankui_ed);
		top_center=(TextView)findViewById(R.id.top_tv);
		banben=(TextView)findViewById(R.id.banben);
		top_center.setText("意见反馈");
		top_right_tv=(TextView)findViewById(R.id.top_tijiao_tv);
		top_right_tv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The text is copied to a String before the field is cleared, so clearing does not
				// lose what gets sent.
				String content=fankui_ed.getText().toString();
				fankui_ed.getEditableText().clear();
				// Empty input sends nothing, but the screen still finishes below.
				if(!TextUtils.isEmpty(content)){
					mComversation.addUserReply(content);
					// A new FeedbackAgent is created just to push the added reply to the server.
					new FeedbackAgent(FankuiActivity.this).sync();
				}
				FankuiActivity.this.finish();
			}
		});
		PackageManager pm = this.getPackageManager();
        PackageInfo pi;
        // Stays at this initial value if the package lookup fails, so the version label is then
        // shown with this text.
        String version_name = "";
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0); 
            int version_code = pi.versionCode;
            version_name = pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();   
        }
		banben.setText(version_name);
		top_left_im=(ImageView)findViewById(R.id.top_back_im);
		top_left_im.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				FankuiActivity.this.finish();				
			}
		});
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //Respond to the action bar's Up/Home button
            case android.R.id.home:
            	FankuiActivity.this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause for Umeng to pair the
		// two events.
		MobclickAgent.onPageStart("FankuiActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FankuiActivity");
		MobclickAgent.onPause(this);
	}
}
