/*
 * Runs the question explanation lookup screen, where the user picks a question set, one of four
 * subject categories and a question number, and the server is asked for that question's details.
 * On creation it requests the list of set identifiers, orders them by length into stbh and shows
 * the first one in og_tv; the wheel dialog lets the user replace og_tv's text with another entry
 * of that same list. The query button reads og_tv, the typed number and the category, checks the
 * number against the category's maximum and calls chaxun. A successful reply is copied into the
 * "login" preferences and opens Chaxun_resultActivity; pbDialog is shown for the request and
 * hidden whichever way the reply ends.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;
import cn.torrofen.actapp.View.WheelView;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.tools.CommonUtils;
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.LogUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	题目解析查询页面
 */
public class JiexichaxunActivity extends Activity implements View.OnClickListener{
	private LinearLayout shiti_num;   //题目类型
	private ImageView top_left_im,clean_chaxun;   //title返回按钮
	/**
	 * Selected category, 0 to 3, set by the four category buttons in onClick; it starts at 0 to
	 * match english_btn being preselected in onCreate, and it picks both the maximum number
	 * allowed and the questionType string sent.
	 */
	private int shitileixing=0;
	private TextView top_center,og_tv;    //顶部文字
	private TextView top_right_tv;
	private Button english_btn,mathematics_btn,reading_btn,science_btn,chaxun;   //四种类型的题
	private EditText timu_num_ed;   //输入的题目编号
	private ProgressBar pbDialog;
	/**
	 * Set identifiers from the server, ordered in cxbh; the wheel is given this same list object,
	 * and its first entry is shown in og_tv once loading ends.
	 */
	private ArrayList<String> stbh=new ArrayList<String>();
	/**
	 * Image address of the last queried question, passed on to the result screen as the "imgUrl"
	 * extra.
	 */
	String imgUrl;
	private String token_s="";
	/**
	 * Typed question number, captured when the query button is pressed; it is sent as subjectNum
	 * and passed on as the "questionNum" extra.
	 */
	private String bianhao="";
	/**
	 * Set identifier read from og_tv when the query button is pressed; it is sent as the
	 * questionNum request field and stored under the "bianhao" preference key.
	 */
	private String st_bh="";
	private String st="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.jiexichaxun);
		SysApplication.getInstance().addActivity(this);
		top_center= (TextView) findViewById(R.id.top_tv);
		top_center.setText("题目解析查询");
		top_right_tv= (TextView) findViewById(R.id.top_tijiao_tv);
		top_right_tv.setVisibility(View.GONE);
		top_left_im= (ImageView) findViewById(R.id.top_back_im);
		og_tv= (TextView) findViewById(R.id.OG_tv);
		// Started before pbDialog and the other views are bound; the callback only uses og_tv,
		// which is bound just above, and stbh.
		cxbh("OG");
		pbDialog= (ProgressBar) findViewById(R.id.qingli_pb_cx);
		english_btn= (Button) findViewById(R.id.english_btn);
		shiti_num= (LinearLayout) findViewById(R.id.st_lx_ll);
		mathematics_btn= (Button) findViewById(R.id.mathematics_btn);
		reading_btn= (Button) findViewById(R.id.reading_btn);
		science_btn= (Button) findViewById(R.id.science_btn);
		chaxun= (Button) findViewById(R.id.jiexi_chaxun_btn);
		timu_num_ed= (EditText) findViewById(R.id.timu_num);
		clean_chaxun= (ImageView) findViewById(R.id.clean_tihao);
		timu_num_ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Hides the clear icon on every change; afterTextChanged shows it again while text
				// remains, so it is hidden only once the field becomes empty.
				clean_chaxun.setVisibility(View.GONE);
				clean_chaxun.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						timu_num_ed.setText("");
					}
				});
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!timu_num_ed.getText().toString().equals("")) {
					// The query button is enabled here once text is present and is not disabled
					// again when the text is cleared.
					chaxun.setEnabled(true);
					clean_chaxun.setVisibility(View.VISIBLE);
				}
			}
		});
		shiti_num.setOnClickListener(this);
		chaxun.setOnClickListener(this);
		top_left_im.setOnClickListener(this);
		english_btn.setOnClickListener(this);
		mathematics_btn.setOnClickListener(this);
		reading_btn.setOnClickListener(this);
		science_btn.setOnClickListener(this);
		shiti_num.setOnClickListener(this);
		// Matches the initial shitileixing value of 0.
		english_btn.setSelected(true);
	}

	/**
	 * Posts the saved login token and the set type, then fills stbh from the reply's
	 * result.subject array; the token defaults to null here when none is saved.
	 */
	private void cxbh(final String type){
		token_s=getSharedPreferences("login",Activity.MODE_PRIVATE).getString("token",null);
		RequestParams params=new RequestParams();
		params.put("token",token_s);
		params.put("type",type);
		Http_post.client.post(Http_post.chaxun_tihao_url,params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				super.onSuccess(statusCode, headers, json);
				try {
					// The values are discarded, but getString throws when a key is missing, which
					// sends control to the catch block.
					json.getString("code");
					json.getString("message");
					String re=json.getString("result");
					if(!re.equals("")){
						JSONObject json1=new JSONObject(re);
						JSONArray jsa=json1.getJSONArray("subject");
						// The list is only filled for the "OG" type, which is the only type this
						// screen requests.
						if(type.equals("OG")){
							int maxLen=0;
							for(int i=0;i<jsa.length();i++){
								stbh.add(i,jsa.getString(i));
								int len=stbh.get(i).length();
								if(len>maxLen){
									maxLen=len;
								}
							}
							// 按编号长度由短到长排序
							ArrayList<String> stts=new ArrayList<String>();
							// Groups entries by length while keeping server order inside each
							// length: ["12","3","100","45"] has maxLen 3 and becomes
							// ["3","12","45","100"].
							for(int i=0;i<maxLen+1;i++){
								for(String s:stbh){
									if(s.length()==i){
										stts.add(s);
										LogUtils.e("s="+s);
									}
								}
							}
							stbh.clear();
							stbh.addAll(stts);
							stts.clear();
						}
					}

				} catch (Exception e) {
					// The finally block still runs after this return, so entries added before the
					// failure are still shown.
					return;
				}finally {
					if(stbh!=null && !stbh.isEmpty()) {
						og_tv.setText(stbh.get(0));
					}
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
		MobclickAgent.onPageStart("JiexichaxunActivity");
		MobclickAgent.onResume(this);
	}
	/**
	 *  token 登录 token，questionNum 题目编号，questionType 题目类型,subjectNum 题目id
	 */
	private void chaxun(final String token,String questionNum,final String questionType,final String subjectNum){
		// Records the "xiangqing" analytics event once per request sent.
		MobclickAgent.onEvent(this,"xiangqing");
		RequestParams params=new RequestParams();
		params.put("token",token);
		params.put("questionNum",questionNum);
		params.put("questionType",questionType);
		params.put("subjectNum", subjectNum);
		Http_post.client.post(Http_post.chaxun_xiangqing_url,params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				super.onSuccess(statusCode, headers, json);
				SharedPreferences spr=getSharedPreferences("login", Activity.MODE_PRIVATE);
				String code="";
				String message="";
				try {
					LogUtils.i(json.toString());
					code=json.getString("code");
					message=json.getString("message");
					String re=json.getString("result");
					// The result field holds a JSON object encoded as a string, so it is parsed a
					// second time.
					JSONObject jso=new JSONObject(re);
					if(re!=null){
						// Each field is stored under its own name and committed on its own; a
						// missing key throws and skips the remaining writes, so those keys keep
						// values from an earlier query while code may already be "1".
						spr.edit().putString("isPraise",jso.getString("isPraise")).commit();
						spr.edit().putString("praiseCount",jso.getString("praiseCount")).commit();
						spr.edit().putString("subjectAudioTime",jso.getString("subjectAudioTime")).commit();
						spr.edit().putString("subjectClassify",jso.getString("subjectClassify")).commit();
						spr.edit().putString("subjectId",jso.getString("subjectId")).commit();
						spr.edit().putString("correctOption",jso.getString("correctOption")).commit();
						spr.edit().putString("allOption",jso.getString("allOption")).commit();
						spr.edit().putString("subjectText",jso.getString("subjectText")).commit();
						spr.edit().putString("subjectAudio",jso.getString("subjectAudio")).commit();
						// The "bianhao" key holds the set identifier st_bh, not the typed number
						// held in the field bianhao.
						spr.edit().putString("bianhao",st_bh).commit();
						// imgUrl is set only for a non-empty image; a question without one clears
						// it, so the result screen hides the picture.
						imgUrl=null;
						if (!jso.getString("subjectImage").equals("")){
							imgUrl=jso.getString("subjectImage");
						}
					}
				}catch (Exception e){
					// 结果统一在finally中处理
				}finally {
					LogUtils.i("qqwqeweqeq"+code);
					// Only code "1" opens the result screen; if parsing fails before code is read,
					// code stays "" and the toast shows an empty message.
					if(code.equals("1")){
						Intent intent=new Intent(JiexichaxunActivity.this,Chaxun_resultActivity.class);
						intent.putExtra("questionNum",bianhao);
						intent.putExtra("lx",questionType);
						intent.putExtra("subjectNum",subjectNum);
						intent.putExtra("st_bh",st_bh);
						intent.putExtra("imgUrl",imgUrl);
						startActivity(intent);
						pbDialog.setVisibility(View.GONE);
					}else{
						Toast.makeText(JiexichaxunActivity.this,message,Toast.LENGTH_SHORT).show();
						pbDialog.setVisibility(View.GONE);
					}
				}
			}

			// Transport or HTTP failures hide the progress bar and show a generic network error
			// toast.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				pbDialog.setVisibility(View.GONE);
				Toast.makeText(JiexichaxunActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.top_back_im:
				finish();
				break;
			// The four category buttons act as one exclusive choice: each selects itself,
			// deselects the other three and sets shitileixing.
			case R.id.english_btn:
				english_btn.setSelected(true);
				shitileixing=0;
				mathematics_btn.setSelected(false);
				reading_btn.setSelected(false);
				science_btn.setSelected(false);
				break;
			case R.id.mathematics_btn:
				mathematics_btn.setSelected(true);
				shitileixing=1;
				english_btn.setSelected(false);
				reading_btn.setSelected(false);
				science_btn.setSelected(false);
				break;
			case R.id.reading_btn:
				reading_btn.setSelected(true);
				shitileixing=2;
				english_btn.setSelected(false);
				mathematics_btn.setSelected(false);
				science_btn.setSelected(false);
				break;
			case R.id.science_btn:
				science_btn.setSelected(true);
				shitileixing=3;
				english_btn.setSelected(false);
				mathematics_btn.setSelected(false);
				reading_btn.setSelected(false);
				break;
			case R.id.jiexi_chaxun_btn:
				final Dialog selectDialog;
				// The progress bar is shown only after this check, so a rejected fast click leaves
				// it as it was.
				if(!CommonUtils.isFastDoubleClick()){
					pbDialog.setVisibility(View.VISIBLE);
					// Unlike cxbh, an empty string is the default token when none is saved.
					token_s=getSharedPreferences("login",Activity.MODE_PRIVATE).getString("token","");
					bianhao=timu_num_ed.getText().toString();
					st_bh=og_tv.getText().toString();
					int BH;
					// Empty or non-numeric input ends the click silently, with only the progress
					// bar hidden.
					try{
						BH=Integer.parseInt(bianhao);
					}catch (NumberFormatException e){
						pbDialog.setVisibility(View.INVISIBLE);
						break;
					}
					// Only the exact text "0" is rejected; inputs such as "00" or "-3" parse to
					// values that pass the checks below, since only a maximum is tested.
					if(bianhao.equals("0")){
						Toast.makeText(this,"题号不能为0！",Toast.LENGTH_SHORT).show();
						pbDialog.setVisibility(View.INVISIBLE);
						break;
					}
					// Maximum numbers are 75, 60, 40 and 40 for categories 0 to 3, and the
					// category is sent as the matching string; for example category 1 with 60
					// sends a query, while 61 opens the limit dialog.
					if(shitileixing==0){
						if(BH<=75){
							chaxun(token_s,st_bh,"0",bianhao);
						}else if(BH>75){
							// Only the confirm button hides the progress bar; because the dialog
							// is cancelable, closing it another way leaves the bar visible.
							selectDialog = new Dialog(JiexichaxunActivity.this, R.style.dialog);
							selectDialog.setCancelable(true);
							selectDialog.setContentView(R.layout.slt_cnt_type);
							selectDialog.setTitle("");
							TextView bh_tv= (TextView) selectDialog.findViewById(R.id.bh_tv);
							bh_tv.setText("English类题目的最大编号为75");
							Button btn_qr= (Button) selectDialog.findViewById(R.id.btn_qr);
							btn_qr.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									pbDialog.setVisibility(View.GONE);
									selectDialog.dismiss();
								}
							});
							selectDialog.show();
						}
					}else if(shitileixing==1){
						if(BH<=60){
							chaxun(token_s,st_bh,"1",bianhao);
						}else{
							selectDialog = new Dialog(JiexichaxunActivity.this, R.style.dialog);
							selectDialog.setCancelable(true);
							selectDialog.setContentView(R.layout.slt_cnt_type);
							selectDialog.setTitle("");
							TextView bh_tv= (TextView) selectDialog.findViewById(R.id.bh_tv);
							bh_tv.setText("Mathematics类题目的最大编号为60");
							Button btn_qr= (Button) selectDialog.findViewById(R.id.btn_qr);
							btn_qr.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									pbDialog.setVisibility(View.GONE);
									selectDialog.dismiss();
								}
							});
							selectDialog.show();
						}
					}else if(shitileixing==2){
						if(BH<=40){
							chaxun(token_s, st_bh,"2", bianhao);
						}else{
							selectDialog = new Dialog(JiexichaxunActivity.this, R.style.dialog);
							selectDialog.setCancelable(true);
							selectDialog.setContentView(R.layout.slt_cnt_type);
							TextView bh_tv= (TextView) selectDialog.findViewById(R.id.bh_tv);
							bh_tv.setText("Reading类题目的最大编号为40");
							Button btn_qr= (Button) selectDialog.findViewById(R.id.btn_qr);
							btn_qr.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									pbDialog.setVisibility(View.GONE);
									selectDialog.dismiss();
								}
							});
							selectDialog.show();
						}
					}else if(shitileixing==3){
						if(BH<=40){
							chaxun(token_s,st_bh,"3",bianhao);
						}else{
							selectDialog = new Dialog(JiexichaxunActivity.this, R.style.dialog);
							selectDialog.setCancelable(true);
							selectDialog.setContentView(R.layout.slt_cnt_type);
							selectDialog.setTitle("");
							TextView bh_tv= (TextView) selectDialog.findViewById(R.id.bh_tv);
							bh_tv.setText("Science类题目的最大编号为40");
							Button btn_qr= (Button) selectDialog.findViewById(R.id.btn_qr);
							btn_qr.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									pbDialog.setVisibility(View.GONE);
									selectDialog.dismiss();
								}
							});
							selectDialog.show();
						}
					}else{
						selectDialog = new Dialog(JiexichaxunActivity.this, R.style.dialog);
						selectDialog.setCancelable(true);
						selectDialog.setContentView(R.layout.slt_cnt_type);
						selectDialog.setTitle("");
						TextView bh_tv= (TextView) selectDialog.findViewById(R.id.bh_tv);
						bh_tv.setText("请选择类型！");
						Button btn_qr= (Button) selectDialog.findViewById(R.id.btn_qr);
						btn_qr.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pbDialog.setVisibility(View.GONE);
								selectDialog.dismiss();
							}
						});
						selectDialog.show();
					}
				}
				break;
			case R.id.st_lx_ll:
				// 滚轮选择试题编号
				View oview = LayoutInflater.from(this).inflate(R.layout.wheelview, null);
				final WheelView wv= (WheelView) oview.findViewById(R.id.wv);
				wv.setOffset(2);
				wv.setItems(stbh);
				// The wheel always starts at the first entry, whatever og_tv currently shows.
				wv.setSeletion(0);
				wv.setOnWheelViewListener(new WheelView.OnWheelViewListener(){
					@Override
					public void onSelected(int selectedIndex,String item){
						super.onSelected(selectedIndex,item);
						// og_tv follows every selection change at once, so the confirm button,
						// having no listener, only closes the dialog.
						og_tv.setText(wv.getSeletedItem());
					}
				});
				new AlertDialog.Builder(this).setView(oview).setPositiveButton("确认",null).show();
				break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page tracking that onResume starts.
		MobclickAgent.onPageEnd("JiexichaxunActivity");
		MobclickAgent.onPause(this);
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	  // Back finishes the activity and is consumed; other keys go on to the default handling.
	  if (keyCode == KeyEvent.KEYCODE_BACK ) {  
		  finish();
	  }
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	} 
}
