/*
 * Lets the user choose a birthday and saves it as text under "birthday" through SpUtil. onCreate
 * loads the saved value into txttime and opens a TimePickerDialog at once. Tapping the birthday
 * row opens it again. The dialog's onDateSet callback writes the picked day into txttime, and save
 * copies whatever txttime shows. The class also builds a wheel-based popup picker in getDataPick
 * and showPopwindow. In that picker, scrolling the year or month wheel rebuilds the day wheel
 * through initDay and getDay, and its set button rejects dates after today.
 */
package cn.torrofen.actapp.control;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.datetool.NumericWheelAdapter;
import cn.torrofen.actapp.datetool.OnWheelScrollListener;
import cn.torrofen.actapp.datetool.WheelView;
import cn.torrofen.actapp.tools.SpUtil;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class XiugaishengriActivity extends FragmentActivity implements View.OnClickListener,OnDateSetListener {

	private TextView top_center,top_right_tv,txttime;
	private ImageView top_left_im;
	private RelativeLayout shengri_ll;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	/**
	 * Assigned in showPopwindow and set back to null when the popup is dismissed, so it is
	 * non-null only while the popup is up.
	 */
	PopupWindow menuWindow;

	private Calendar c = null;
	private LayoutInflater inflater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.shengri);
		// Needed by getDataPick to inflate the wheel picker layout.
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		top_center = (TextView)findViewById(R.id.top_tv);
		top_center.setText("生日");
		top_right_tv = (TextView)findViewById(R.id.top_tijiao_tv);
		top_right_tv.setText("保存");
		top_left_im = (ImageView)findViewById(R.id.top_back_im);
		shengri_ll = (RelativeLayout) findViewById(R.id.shengri_ll);
		txttime = (TextView)findViewById(R.id.shengri_tv);
		top_left_im.setOnClickListener(this);
		top_right_tv.setOnClickListener(this);
		shengri_ll.setOnClickListener(this);
		// Starts from the saved birthday, so saving without picking a date keeps it.
		txttime.setText(SpUtil.getString(this, "birthday", ""));

		// mHandler and mRunnable are field initialisers, which run before onCreate, so both exist
		// here.
		mHandler.postDelayed(mRunnable, 500);
		// The picker opens as soon as the screen appears. Its upper bound is the current time, so
		// future dates cannot be picked. Its lower bound is 1900-01-01 (UTC), before any living
		// user's birthday.
		TimePickerDialog mDialogYearMonthDay = new TimePickerDialog.Builder()
				.setTitleStringId("选择生日")
				.setMaxMillseconds(System.currentTimeMillis())
				.setCallBack(this)
				.setMinMillseconds(-2208988800000L)
				.setType(Type.YEAR_MONTH_DAY)
				.build();
		// The dialog is shown with tag "1", the same tag used when the row is tapped.
		mDialogYearMonthDay.show(getSupportFragmentManager(), "1");

	}


	private void showPopwindow(View view){

		// The popup fills the screen width and wraps its content's height; being focusable lets it
		// take key events such as back.
		menuWindow= new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		menuWindow.setFocusable(true);
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, 0);
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clearing the reference keeps menuWindow null whenever no popup is showing.
				menuWindow=null;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.shengri_ll:
			// The dialog is rebuilt on each tap so its upper bound is the time of that tap, not of
			// onCreate.
			TimePickerDialog mDialogYearMonthDay = new TimePickerDialog.Builder()
					.setTitleStringId("选择生日")
					.setMaxMillseconds(System.currentTimeMillis())
					.setCallBack(this)
					.setMinMillseconds(-2208988800000L)
					.setType(Type.YEAR_MONTH_DAY)
					.build();
			mDialogYearMonthDay.show(getSupportFragmentManager(), "1");
			break;
		case R.id.top_back_im:
			finish();
			break;
		// Stores whatever txttime shows at the moment of the tap: the picked date, else the saved
		// birthday it started from.
		case R.id.top_tijiao_tv:
			SharedPreferences spn = this.getSharedPreferences("login", MODE_PRIVATE);
			String lxn = spn.getString("loginType", "");
			String uid = spn.getString("uid", "");

		if (!lxn.equals("0")){
			if (lxn.equals("4")){
			}else{
			}

		}
			SpUtil.putString(this, "birthday", txttime.getText().toString());
			finish();
			break;
		}
	}



	@SuppressLint("InflateParams")
	private View getDataPick() {
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;//通过Calendar算出的月数要+1
		int curDate = c.get(Calendar.DATE);

		View view = inflater.inflate(R.layout.datapick, null);
		year = (WheelView) view.findViewById(R.id.year);
		// Year index i stands for 1950 + i, so index 0 is 1950. That is why 1950 is subtracted
		// when setting the wheel and added back when reading it.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(1950, curYear);
		year.setAdapter(numericWheelAdapter1);
		year.setLabel("年");
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);

		month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
		month.setAdapter(numericWheelAdapter2);
		month.setLabel("月");
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (WheelView) view.findViewById(R.id.day);
		// The day wheel must be assigned before initDay, which sets its adapter; its starting
		// range comes from the current year and month.
		initDay(curYear,curMonth);
		day.setLabel("日");
		day.setCyclic(true);
		//初始化时显示的数据
		year.setCurrentItem(curYear-1950);
		month.setCurrentItem(curMonth-1);
		day.setCurrentItem(curDate-1);

		Button bt = (Button) view.findViewById(R.id.set);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
				//点击按钮，获取选中的值
			String   str = (year.getCurrentItem()+1950)+"-"+(month.getCurrentItem()+1)+ "-" +(day.getCurrentItem()+1);
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// 当前时间
				String date = sDateFormat.format(new java.util.Date());

				long lTime = 0;
				long lTime2 = 0;
			try {
				Date dt =  sDateFormat.parse(date);
				Date dt2 =  sDateFormat.parse(str);
				// 得到秒数
			  lTime = dt.getTime()/1000;
			  lTime2 = dt2.getTime()/1000;
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (lTime2 > lTime){
				Toast.makeText(XiugaishengriActivity.this, "请选择今天以前的日期！", Toast.LENGTH_SHORT).show();
			}else{
				txttime.setText(str);
				// The popup must have been shown through showPopwindow before this button is
				// pressed.
				menuWindow.dismiss();
			}

			}
		});
		return view;
	}

	private Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {
		public void run() {
		}
	};


	//改变显示天数
	private void initDay(int year,int month ){
		// The day labels run from 1 to the month's length and are padded to two digits by "%02d".
		day.setAdapter(new NumericWheelAdapter(1, getDay(year, month), "%02d"));
	}

	private int getDay(int year, int month) {
		int day = 30;
		boolean leapYear = false;
		// A year divisible by 4 counts as leap here; for example, 1952 gives February 29 days.
		switch (year % 4) {
			case 0:
				leapYear = true;
				break;
			default:
				leapYear = false;
				break;
		}
		// Months are numbered 1 to 12; 4, 6, 9, 11 and any other value take the default of 30.
		switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				day = 31;
				break;
			case 2:
				day = leapYear ? 29 : 28;
				break;
			default:
				day = 30;
				break;
		}
		return day;
	}

	//滚动监听
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}
		@Override
		public void onScrollingFinished(WheelView wheel) {
		  	// Only the year and month wheels carry this listener, so scrolling the day wheel never
		  	// rebuilds the day range.
		  	int n_year = year.getCurrentItem() + 1950;
			int n_month = month.getCurrentItem() + 1;
			initDay(n_year, n_month);
		}
	};

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("XiugaishengriActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("XiugaishengriActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
		// The milliseconds are formatted in local time with padded fields. For example, a day in
		// March prints as "-03-", unlike the unpadded text from the wheel popup.
		txttime.setText(new SimpleDateFormat("yyyy-MM-dd").format(Long.valueOf(millseconds)));
	}
}
