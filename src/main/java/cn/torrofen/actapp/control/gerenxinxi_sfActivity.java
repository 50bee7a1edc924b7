/*
 * Shows and edits the signed-in user's profile. On creation it posts the stored token to fetch the
 * profile, fills the nickname, sex, region, training and birthday rows, and loads the avatar from
 * a URL. Edits made in other screens are read back from SpUtil in onRestart and posted together in
 * onDestroy. A tap on the avatar starts a chain through onActivityResult, keyed by three request
 * codes: pick or capture, crop, round, save and upload. Logout revokes three social platforms,
 * wipes the "login" preferences and SpUtil, and opens LoginActivity.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.lib3.asynchttpClient.AsyncHttpClient;
import cn.torrofen.actapp.lib3.asynchttpClient.AsyncHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.BinaryHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.LogUtils;
import cn.torrofen.actapp.tools.SpUtil;
import cn.torrofen.actapp.tools.Tools;
import cn.torrofen.actapp.tools.bitmap_yuan;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class gerenxinxi_sfActivity extends Activity {
	
	/**
	 * Shown from onCreate until the profile request is answered; both the success handler (in its
	 * finally) and the failure handler hide it again.
	 */
	private ProgressBar pbDialog;
	
	private ImageView top_left_im;
	
	//照片
	private ImageView faceImage;
	/*使用照相机拍照获取图片*/
	private static final int CAMERA_REQUEST_CODE = 1;
	/*使用相册中的图片*/
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * The three request codes 0, 1 and 2 are distinct, so the switch in onActivityResult can tell
	 * which step of the avatar chain has returned; 2 marks the crop step.
	 */
	private static final int RESULT_REQUEST_CODE = 2;
	/*拍照保存的文件名*/
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Positions match the cases in showDialog: index 0 opens the gallery and index 1 opens the
	 * camera.
	 */
	private String[] items = new String[]{"选择本地图片", "拍照"};
	
	//昵称
	private TextView nicheng_;
	//性别
	private TextView sexy_;
	//地区
	private TextView diqu_;
	//是否培训
	private TextView peixun_sf_tv;
	//生日
	private TextView user_shengri_sf_tv;
	private LinearLayout user_city_ll_sf;
	private LinearLayout user_sexy_sf;
	private RelativeLayout user_peixun_rl_sf;
	private RelativeLayout user_shengri_rl_sf;
	//退出按钮
	private Button tuichu;
	
	
	//友盟分享所需要的
	private UMSocialService mController = UMServiceFactory.getUMSocialService("cn.torrofen.actapp");
	
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//禁止旋转屏幕
	        setContentView(R.layout.gerenxinxi_sanfang);
	        pbDialog=(ProgressBar) findViewById(R.id.qingli_pb_sf);
	        // The token is read with a null default, so a token that was never stored is sent as
	        // null. The request is issued before the views below are looked up; its handler fills
	        // them when the response arrives.
	        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
	        String token_s = sp.getString("token", null);
	        gerenxinxi(token_s);
	        // Stays visible until gerenxinxi's handler hides it, on success or on failure.
	        pbDialog.setVisibility(View.VISIBLE);
	        top_left_im = (ImageView)findViewById(R.id.back_im_sf);
			faceImage = (ImageView)findViewById(R.id.touxiang_im_sf);
			nicheng_ = (TextView) findViewById(R.id.user_name_sf);
			sexy_ = (TextView) findViewById(R.id.user_sexy_sf);
			
			diqu_ = (TextView) findViewById(R.id.user_city_sf);
			peixun_sf_tv = (TextView) findViewById(R.id.peixun_sf_tv);
			user_shengri_sf_tv = (TextView) findViewById(R.id.user_shengri_sf_tv);
			
			user_city_ll_sf = (LinearLayout) findViewById(R.id.user_city_ll_sf);
			user_sexy_sf = (LinearLayout) findViewById(R.id.user_sexy_ll_sf);
			user_peixun_rl_sf = (RelativeLayout) findViewById(R.id.user_peixun_rl_sf);
			user_shengri_rl_sf = (RelativeLayout) findViewById(R.id.user_shengri_rl_sf);
			
			tuichu =   (Button) findViewById(R.id.tuichu_btn_sf);
			
			//修改性别
			user_sexy_sf.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// This and the other edit screens are started without expecting a result here;
					// this screen shows their changes by reading SpUtil in onRestart.
					Intent intent = new Intent(gerenxinxi_sfActivity.this,XiugaisexActivity.class);
					startActivity(intent);
				}
			});
			
			//设置是否培训
			user_peixun_rl_sf.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(gerenxinxi_sfActivity.this,PeixunActivity.class);
					startActivity(intent);
				}
			});
			
			//设置生日
			user_shengri_rl_sf.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(gerenxinxi_sfActivity.this,XiugaishengriActivity.class);
					startActivity(intent);
				}
			});
			
			//设置地区
			user_city_ll_sf.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(gerenxinxi_sfActivity.this,DiquActivity.class);
					startActivity(intent);
				}
			});
			
			//更换头像
			faceImage.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					showDialog();
				}
			});
			
			//退出登录
			tuichu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Authorization is revoked on each of three platforms; the steps that follow
					// do not depend on the outcome.
					logout(SHARE_MEDIA.QQ);
					logout(SHARE_MEDIA.SINA);
					logout(SHARE_MEDIA.WEIXIN);
					
					// clear() wipes every key, and then islogin=false is written, so the "login"
					// file ends up holding only that flag.
					SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
					sp.edit().clear().commit();
					sp.edit().remove("y").commit();
					
					sp.edit().putBoolean("islogin",false).commit();
					// The profile edits go too, so no later account's profile is sent this user's.
					SpUtil.clear(gerenxinxi_sfActivity.this);
					// Finishing leads to onDestroy, which calls xiugai after the "login" file was
					// cleared, so its token and uid are read as "".
					Intent intent = new Intent(gerenxinxi_sfActivity.this,LoginActivity.class);
					startActivity(intent);
					gerenxinxi_sfActivity.this.finish();
					
				}
			});

			//返回上一页
			top_left_im.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
	
	 }
	 //解除平台授权
	 private void logout(final SHARE_MEDIA platform){
		 // In the listener, status 200 counts as success; any other status goes into the failure
		 // text with the code in brackets.
		 mController.deleteOauth(this, platform, new SocializeListeners.SocializeClientListener() {
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onComplete(int status, SocializeEntity entity) {
					if(status==200){
						String showText = "解除"+platform.toString() +"平台授权成功";
					}else{
						String showText = "解除" + platform.toString() +"平台授权失败["+status+"]";
					}
				}
			});
	 }
	 private void showDialog() {

			new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							// ACTION_PICK on external images; the chosen image's Uri comes back in
							// data.getData() under IMAGE_REQUEST_CODE.
							Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
							intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");// 设置文件类型
							startActivityForResult(intentFromGallery,IMAGE_REQUEST_CODE);
							break;
						case 1:
							// With a storage card present, the camera is told to write
							// faceImage.jpg in external storage. Without a card it gets no output
							// file, and onActivityResult then shows the no-card toast instead of
							// cropping.
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可用，存储照片文件
							if (Tools.hasSdcard()) {
								intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME)));
							}
							startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// 结果码不等于取消时候
			if(resultCode !=  Activity.RESULT_CANCELED){
				
				switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					startPhotoZoom(data.getData());
					break;
				case CAMERA_REQUEST_CODE:
					// Reads the same external-storage path that showDialog gave the camera, so the
					// captured photo is what gets cropped.
					if (Tools.hasSdcard()) {
						File tempFile = new File(Environment.getExternalStorageDirectory() +"/" + IMAGE_FILE_NAME);
						startPhotoZoom(Uri.fromFile(tempFile));
					} else {
						Toast.makeText(gerenxinxi_sfActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
					}
					break;
				case RESULT_REQUEST_CODE:
					// The crop step returns its bitmap in the extras because startPhotoZoom sets
					// return-data.
					if(data != null){
						getImageToView(data);
					}
					break;
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
		
		/**
		 * Asks the system crop activity for a square (aspect 1:1) crop scaled to 320 by 320.
		 * Because return-data is true, the bitmap comes back inside the result intent instead of
		 * as a file, and it arrives under RESULT_REQUEST_CODE.
		 */
		public void startPhotoZoom(Uri uri) {

			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例 
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// 设置裁剪图片宽高
			intent.putExtra("outputX", 320);
			intent.putExtra("outputY", 320);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, RESULT_REQUEST_CODE);
		}

		/**
		 * Takes the cropped bitmap from the "data" extra, rounds it, saves it as a timestamped PNG
		 * in the app's temp directory, starts the upload, and only then shows the new image. With
		 * no extras, nothing happens.
		 */
		private void getImageToView(Intent data) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				// The bitmap goes through bitmap_yuan.makeRoundCorner with 300. That result is the
				// one saved, uploaded and shown.
				Bitmap photo_s = bitmap_yuan.makeRoundCorner(photo,300);
				//将照片文件保存
				File destDir = new File("/data/data/cn.torrofen.actapp/temp");
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				try {
					// The file name is the current time down to the second. touxiang rebuilds the
					// path from this name, so both places must use the same directory and the .png
					// suffix.
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
					String date = sDateFormat.format(new Date()); 
					// The file is closed whether or not compressing throws.
					try (FileOutputStream out = new FileOutputStream("/data/data/cn.torrofen.actapp/temp/"+date+".png")) {
						// PNG is lossless, so Bitmap.compress ignores the quality value 90 for
						// this format.
						photo_s.compress(Bitmap.CompressFormat.PNG, 90, out);
					}
					// Runs after the try-with-resources has closed the stream, so the whole file
					// exists before the upload reads it.
					touxiang(date);
					
				} catch (Exception e) {
					// Any exception while saving or starting the upload shows a toast and returns,
					// so faceImage keeps its old picture.
					Toast.makeText(gerenxinxi_sfActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Shown only once the image was saved and its upload started.
				Drawable drawable = new BitmapDrawable(photo_s);
				faceImage.setImageDrawable(drawable);
			}
		}
		
		//修改头像
		private void touxiang(String date){
			// Token and uid default to "" when absent, and they are sent as they are.
			SharedPreferences  sp = getSharedPreferences("login", MODE_PRIVATE);
	        String token_s = sp.getString("token", "");
	        String uid_s = sp.getString("uid", "");
			
			File imageFile = new File("/data/data/cn.torrofen.actapp/temp/"+date+".png");
			try {
				Log.i("devlog01","bbb");

				RequestParams params = new RequestParams();
				params.put("token", token_s);
				params.put("uid", uid_s);
				// The saved PNG is posted as the "image" parameter, together with token and uid.
				params.put("image",imageFile );
				// A refused or failed upload is told with a toast; a successful one says nothing.
				Http_post.client.post(Http_post.xiugaitouxiang_url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Log.i("devlog01",  "asd");
						
						try {
							// The reply is parsed as JSON, and code "1" means success. For any
							// other code the server's message is shown; a reply that does not
							// parse is ignored.
							JSONObject jso = new JSONObject(new String(responseBody));
							String code = jso.getString("code");
							String msg = jso.getString("message");
							if(!code.equals("1")){
								Toast.makeText(gerenxinxi_sfActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						Toast.makeText(gerenxinxi_sfActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
	      
		}
		/**
		 * Uses a fresh client for each call. The downloaded bytes are decoded and rounded the same
		 * way as a cropped photo; if decoding gives null, or the request fails, the current image
		 * stays.
		 */
		private void getHttpBitmap(String url) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new BinaryHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] binaryData) {
					Bitmap b = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
					if(b!=null){
						Bitmap photo_s = bitmap_yuan.makeRoundCorner(b,300);
						faceImage.setImageBitmap(photo_s);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] binaryData, Throwable error) {
				}
			});
		}
		
		
		//监控返回键
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only finishes the activity. Every other key goes on to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			return true;
			}
		return super.onKeyDown(keyCode, event);
		}
		//获取个人信息
		private void gerenxinxi(String token){
			
			RequestParams params = new RequestParams();
			params.put("token", token);
			// The profile arrives as result, then userInfo, one nested inside the other.
			Http_post.client.post(Http_post.gerenxinxi_url, params, new JsonHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					
					super.onSuccess(statusCode, headers, response);
					
					Log.i("devlog01", "sf"+response.toString());
					SharedPreferences  sp = getSharedPreferences("login", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					
					try {
						@SuppressWarnings("unused")
						String code = response.getString("code");
						@SuppressWarnings("unused")
						String message = response.getString("message");
						String result = response.getString("result");
						// getString returns a nested object's text, so result and userInfo parse
						// whether the server sends them as objects or as JSON strings.
						JSONObject jso = new JSONObject(result);
						String userInfo = jso.getString("userInfo");
						if(userInfo!=null){
							JSONObject jse = new JSONObject(userInfo);
							
							// Each position only tests whether the key name appears anywhere in
							// the raw userInfo text, and a field is read only then. If the name
							// appears but the key is missing, getString throws, and the catch
							// skips every field after it.
							int regionPos = userInfo.indexOf("region");
							int birthdayPos = userInfo.indexOf("birthday");
							int headImgPos = userInfo.indexOf("user_head_img");
							int sexPos = userInfo.indexOf("sex");
							userInfo.indexOf("phoneNum");
							int nickNamePos = userInfo.indexOf("nickName");
							int isTrainPos = userInfo.indexOf("isTrain");
							
							if(regionPos>=0){
								String diqu = jse.getString("region");
								if(diqu!=null){
									// Commas are removed before display, e.g. "A,B" becomes "AB",
									// the same way onRestart treats the stored location.
									String newdq = diqu.replace(",", "");
									diqu_.setText(newdq);
								}
								}
							
							// Read without a guard: if uid is missing, getString throws and every
							// field after region is left unfilled.
							String uid = jse.getString("uid");
							
							if(birthdayPos>=0){
								String shengri = jse.getString("birthday");
								if(shengri!=null){
									user_shengri_sf_tv.setText(shengri);
								}
								}
							
							if(headImgPos>=0){
								String user_head_img = jse.getString("user_head_img");
								if(user_head_img!=null){
									getHttpBitmap(user_head_img);
								}
								}
							
							if(sexPos>=0){
								String xingbie = jse.getString("sex");
								if(xingbie!=null){
									// Code "0" is shown as 男 and "1" as 女; any other value leaves
									// the text unchanged. xiugai maps these labels back to 0 and
									// 1.
									if(xingbie.equals("0")){
										sexy_.setText("男");
									}else if(xingbie.equals("1")){
										sexy_.setText("女");
									}
								}
								}
							
							if(nickNamePos>=0){
								String nicheng = jse.getString("nickName");
								if(nicheng!=null){
									nicheng_.setText(nicheng);
								}
								
							}
							
							if(isTrainPos>=0){
								String peixun = jse.getString("isTrain");
								// The raw isTrain code is committed to the "login" preferences
								// under "peixun" before it is shown. "0" is displayed as 已参加 and
								// "1" as 未参加, the reverse of the mapping in xiugai.
								editor.putString("peixun", peixun).commit();
								if(peixun!=null){
									if(peixun.equals("0")){
										peixun_sf_tv.setText("已参加");
									}else if(peixun.equals("1")){
										peixun_sf_tv.setText("未参加");
									}
									
								}
							}
						}
					} catch (Exception e) {
					}finally{
						
						// The finally block hides the progress bar whether parsing finished or
						// threw.
						pbDialog.setVisibility(View.GONE);
					}

					
				}
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// A failed request hides the progress bar and tells the user with a toast.
					pbDialog.setVisibility(View.GONE);
					Toast.makeText(gerenxinxi_sfActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
				}

			});
		
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// The Umeng page start and session resume here pair with the page end and pause in
			// onPause.
			MobclickAgent.onPageStart("gerenxinxi_sfActivity");
			MobclickAgent.onResume(this);
		}
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("gerenxinxi_sfActivity") ;
			MobclickAgent.onPause(this);
		}
		//activity重新到前台的时候调用
		@Override
		protected void onRestart() {
			super.onRestart();
			// Runs on return from the edit screens. Each non-empty SpUtil value replaces what the
			// server response filled in; an empty one keeps the current text.
			String sdq = SpUtil.getString(this, "location", "");
			String location = sdq.replace(",", "");
			if (!TextUtils.isEmpty(location)) {
				diqu_.setText(location);
			}
			String birthday = SpUtil.getString(this, "birthday", "");
			if (!TextUtils.isEmpty(birthday)) {
				user_shengri_sf_tv.setText(birthday);
			}
			// Sex and training are stored as their display labels (男/女, 已参加/未参加), so they are
			// shown as they are.
			String xingbie = SpUtil.getString(this, "xingbie", "");
			if (!TextUtils.isEmpty(xingbie)) {
				sexy_.setText(xingbie);
			}
			String peixun = SpUtil.getString(this, "peixun", "");
			if (!TextUtils.isEmpty(peixun)) {
				peixun_sf_tv.setText(peixun);
			}
			String user_name = SpUtil.getString(this, "user_name", "");
			if (!TextUtils.isEmpty(user_name)) {
				nicheng_.setText(user_name);
			}
		}
		//activity被杀死的时候调用
		@Override
		protected void onDestroy() {
			super.onDestroy();
			//当activity被杀死的时候
			String birthday = SpUtil.getString(this, "birthday", "");
			String location = SpUtil.getString(this, "location", "");
			String xingbie = SpUtil.getString(this, "xingbie", "");
			String peixun = SpUtil.getString(this, "peixun", "");
			String user_name = SpUtil.getString(this, "user_name", "");
			
			SharedPreferences  sp = getSharedPreferences("login", MODE_PRIVATE);
			String uid_s = sp.getString("uid", "");
			
			xiugai(
					birthday,
					location,
					xingbie,
					peixun,
					user_name,
					uid_s
					
					);
			
		}
		//上传修改后的数据
		private void xiugai(String shengri,String region,String xingbie,String peixun,String user_name,String uid){
		
			String token_s = getSharedPreferences("login", MODE_PRIVATE).getString("token", "");
			RequestParams params = new RequestParams();
			params.put("token", token_s);
			params.put("uid", uid);
			// birthday, region and nickName are always put, even when empty. sex and isTrain are
			// put only for a known label. For example, "女" with "已参加" gives "sex":1 as a number
			// and "isTrain":"0" as a string; an empty sex leaves the sex key out.
			JSONObject jso = new JSONObject();
			try {
				jso.put("birthday", shengri);
				jso.put("region", region);
				jso.put("nickName", user_name);
				try {
					
				if(xingbie.equals("男")){
					LogUtils.i("男");
					jso.put("sex", 0);
				}else if(xingbie.equals("女")){
					LogUtils.i("女");
					jso.put("sex", 1);
				}
				if(peixun.equals("已参加")){
					jso.put("isTrain", "0");
				}else if(peixun.equals("未参加")){
					jso.put("isTrain", "1");
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The whole profile goes as a single "userInfos" parameter holding JSON text.
			params.put("userInfos",jso.toString());
			Http_post.client.post(Http_post.xinxi_xiugai_url, params, new JsonHttpResponseHandler() {
				// The reply is only logged, and a failure passes without a message.
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					
					super.onSuccess(statusCode, headers, response);
					try {
						@SuppressWarnings("unused")
						String code = response.getString("code");
						String message = response.getString("message");
						LogUtils.i("生日:"+message);
					} catch (Exception e) {
					}
				}
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});

			
		}
		/**
		 * Opens the nickname editor and passes the currently shown nickname as the "nicheng"
		 * extra.
		 */
		public void click(View view){
			Intent intent = new Intent(this,XiugainichengActivity.class);
			intent.putExtra("nicheng", nicheng_.getText().toString());
			startActivity(intent);
		}
	}
