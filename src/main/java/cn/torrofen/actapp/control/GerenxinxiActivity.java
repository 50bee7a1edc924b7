/*
 * Shows the signed-in user's profile and lets the user change it. On creation it posts the stored
 * token, then reads a JSON response whose result and userInfo fields are themselves JSON strings.
 * Each returned field is cached in the "login" preferences and shown. The rows open separate
 * editing screens. When this screen restarts, it shows the edited values that SpUtil holds, and
 * when it is destroyed it posts those same values back. The avatar goes from gallery or camera
 * through a square crop, then to a PNG under the app's data directory, then to an upload. Logout
 * clears both stores.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;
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

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GerenxinxiActivity extends Activity implements View.OnClickListener {

	private ImageView top_left_im;
	private LinearLayout user_name_ll, mima_ll, diqu_ll;
	private RelativeLayout user_sexy_ll, user_shengri_rl, user_peixun_rl;
	private TextView phoneNum_, nicheng_, user_shengri_tv, user_peixun_tv,
			sexy_, diqu_;
	private ImageView faceImage;
	
	/**
	 * Index 0 is the gallery and index 1 is the camera, matching the which values that showDialog
	 * switches on, so reordering this array swaps the two actions.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	
	/**
	 * The camera writes to this name under external storage, and onActivityResult rebuilds the
	 * same path to crop the shot, so both places must keep using this constant.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	/**
	 * The three codes must stay distinct because onActivityResult routes each result by its code
	 * alone.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	
	private TextView yonghuming;

	private LruCache<String, Bitmap> bitmapCache;
	private ProgressBar pbDialog;

	private Button tuichu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, so this call cannot move
		// below the next two lines.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.gerenxinxi);
		SysApplication.getInstance().addActivity(this);
		
		bitmapCache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		
		};
		pbDialog = (ProgressBar) findViewById(R.id.qingli_pb_xx);
		SharedPreferences sp = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// With no token stored this is null, and null is what gets posted as the token parameter.
		String token_s = sp.getString("token", null);
		gerenxinxi(token_s);

		// Shown while the profile request runs. It is hidden in that response's finally block, or
		// when the request fails.
		pbDialog.setVisibility(View.VISIBLE);

		top_left_im = (ImageView) findViewById(R.id.back_im);
		user_name_ll = (LinearLayout) findViewById(R.id.user_name_ll);
		mima_ll = (LinearLayout) findViewById(R.id.user_pwd_ll);
		faceImage = (ImageView) findViewById(R.id.touxiang_im);

		phoneNum_ = (TextView) findViewById(R.id.phone_num);
		nicheng_ = (TextView) findViewById(R.id.user_name);
		user_shengri_tv = (TextView) findViewById(R.id.user_shengri_tv);
		user_peixun_tv = (TextView) findViewById(R.id.user_peixun_tv);
		sexy_ = (TextView) findViewById(R.id.user_sexy_tv);
		diqu_ = (TextView) findViewById(R.id.user_city);

		tuichu = (Button) findViewById(R.id.tuichu_btn);
		diqu_ll = (LinearLayout) findViewById(R.id.user_city_ll);

		yonghuming = (TextView) findViewById(R.id.yonghuming);

		user_sexy_ll = (RelativeLayout) findViewById(R.id.user_sexy_ll);
		user_shengri_rl = (RelativeLayout) findViewById(R.id.user_shengri_rl);
		user_peixun_rl = (RelativeLayout) findViewById(R.id.user_peixun_rl);

		user_sexy_ll.setOnClickListener(this);
		user_shengri_rl.setOnClickListener(this);
		user_peixun_rl.setOnClickListener(this);
		diqu_ll.setOnClickListener(this);

		user_name_ll.setOnClickListener(this);
		mima_ll.setOnClickListener(this);
		tuichu.setOnClickListener(this);
		faceImage.setOnClickListener(this);
		top_left_im.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Every row except logout only opens its editing screen; the edited values come back
		// through SpUtil in onRestart.
		switch (v.getId()) {
		case R.id.back_im:
			finish();
			break;
		case R.id.touxiang_im:
			showDialog();
			break;
		case R.id.user_pwd_ll:
			Intent intentpd = new Intent(GerenxinxiActivity.this,
					XiugaimimaActivity.class);
			startActivity(intentpd);
			break;
		case R.id.user_name_ll:
			Intent intent = new Intent(GerenxinxiActivity.this,
					XiugainichengActivity.class);
			// The nickname screen gets the text currently shown, not the cached preference value.
			intent.putExtra("nicheng", nicheng_.getText().toString());
			startActivity(intent);
			break;
		case R.id.user_sexy_ll:
			Intent intent_z = new Intent(GerenxinxiActivity.this,
					XiugaisexActivity.class);
			startActivity(intent_z);
			break;

		case R.id.user_shengri_rl:
			Intent intentsr = new Intent(GerenxinxiActivity.this,
					XiugaishengriActivity.class);
			startActivity(intentsr);
			break;

		case R.id.user_city_ll:
			Intent intentdq = new Intent(GerenxinxiActivity.this,
					DiquActivity.class);
			startActivity(intentdq);
			break;

		case R.id.user_peixun_rl:
			Intent intentpx = new Intent(GerenxinxiActivity.this,
					PeixunActivity.class);
			startActivity(intentpx);
			break;
			
			
		case R.id.tuichu_btn:
			SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
			// Clearing first and then writing islogin leaves the login preferences holding just
			// islogin=false, so the token, uid and loginType are all gone.
			sp.edit().clear().commit();
			sp.edit().remove("y").commit();
			sp.edit().putBoolean("islogin", false).commit();
			// The profile edits go too, so no later account's profile is sent this user's.
			SpUtil.clear(this);
			// LoginActivity is started on top, and this screen is not finished here.
			Intent intenttc = new Intent(GerenxinxiActivity.this,LoginActivity.class);
			startActivity(intenttc);
	
			break;
		}
	}
	/**
	 * Loads the profile and copies each field present into both the view and the login
	 * preferences; nothing is returned, and the spinner is hidden on every outcome.
	 */
	private void gerenxinxi(String token) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		Http_post.client.post(Http_post.gerenxinxi_url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("zm9316", response + "");
						
						SharedPreferences sp = getSharedPreferences("login",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						try {
							// loginType was stored at login; when it is missing, the "" default
							// matches neither branch.
							String lx = sp.getString("loginType", "");
							// The two branches read the same fields and decode them alike: sex "0"
							// shows 男 and isTrain "0" shows 已参加, as every screen sends them.
							// Any other loginType leaves every field
							// untouched, and the finally block still hides the spinner.
							if(lx.equals("4")){
								String code = response.getString("code");
								String message = response.getString("message");
								
								// The result and userInfo values are strings that hold JSON, so
								// each is parsed into its own JSONObject.
								String result = response.getString("result");
								JSONObject jso = new JSONObject(result);
								String userInfo = jso.getString("userInfo");
								
								if(userInfo!=null){
									JSONObject jse = new JSONObject(userInfo);
									// These checks search the raw userInfo text, so a key counts
									// as present when its name appears anywhere in that text, even
									// inside another key or value.
									int regionPos = userInfo.indexOf("region");
									int birthdayPos = userInfo.indexOf("birthday");
									int headImgPos = userInfo.indexOf("user_head_img");
									int sexPos = userInfo.indexOf("sex");
									int phoneNumPos = userInfo.indexOf("phoneNum");
									int nickNamePos = userInfo.indexOf("nickName");
									int isTrainPos = userInfo.indexOf("isTrain");
									
									if(regionPos >= 0){
										String diqu = jse.getString("region");
										// Each commit writes every put made so far on this one
										// editor, so the cache is filled field by field and stays
										// partly filled if a later step throws.
										editor.putString("diqu", diqu).commit();
										if(diqu != null){
											String newdq = diqu.replace(",", "");
											diqu_.setText(newdq);
										}
									}
									// getString throws when uid is absent, and then the outer
									// catch skips every field after region.
									String uid = jse.getString("uid");
									if(birthdayPos >= 0){
										String shengri = jse.getString("birthday");
										editor.putString("shengri", shengri).commit();
										if(shengri !=null){
											user_shengri_tv.setText(shengri);
										}
									}
									if(headImgPos >= 0){
										String user_head_img = jse.getString("user_head_img");
										editor.putString("user_head_img", user_head_img).commit();
										if(user_head_img != null){
														// The avatar is loaded by a separate request, so it
														// can appear after the spinner has been hidden.
														getHttpBitmap(user_head_img);
										}
									}
									if(sexPos >= 0){
										String xingbie = jse.getString("sex");
										editor.putString("xingbie", xingbie).commit();
										if(xingbie != null){
											if(xingbie.equals("0")){
												sexy_.setText("男");
											}else if (xingbie.equals("1")){
												sexy_.setText("女");
											}
											
										}
									}
									if (phoneNumPos >= 0){
										String phoneNum = jse.getString("phoneNum");
										editor.putString("phoneNum", phoneNum).commit();
										if(phoneNum != null){
											phoneNum_.setText(phoneNum);
										}
									}
									if (nickNamePos >= 0){
										String nicheng = jse.getString("nickName");
										editor.putString("nicheng", nicheng).commit();
										if(nicheng != null){
											nicheng_.setText(nicheng);
										}
									}
									if (isTrainPos >= 0){
										String peixun = jse.getString("isTrain");
										editor.putString("peixun", peixun).commit();
										if(peixun != null){
											if(peixun.equals("0")){
												user_peixun_tv.setText("已参加");
											}else if(peixun.equals("1")){
												user_peixun_tv.setText("未参加");
											}
											
										}
									}
								}
							}else if (lx.equals("0")){
								String code = response.getString("code");
								String message = response.getString("message");
								String result = response.getString("result");
								JSONObject jso = new JSONObject(result);
								String userInfo = jso.getString("userInfo");
								if(userInfo!=null){
									JSONObject jse = new JSONObject(userInfo);
									int regionPos = userInfo.indexOf("region");
									int birthdayPos = userInfo.indexOf("birthday");
									int headImgPos = userInfo.indexOf("user_head_img");
									int sexPos = userInfo.indexOf("sex");
									int phoneNumPos = userInfo.indexOf("phoneNum");
									int nickNamePos = userInfo.indexOf("nickName");
									int isTrainPos = userInfo.indexOf("isTrain");
									
									if(regionPos >= 0){
										String diqu = jse.getString("region");
										editor.putString("diqu", diqu).commit();
										if(diqu != null){
											String newdq = diqu.replace(",", "");
											diqu_.setText(newdq);
										}
									}
									String uid = jse.getString("uid");
									if(birthdayPos >= 0){
										String shengri = jse.getString("birthday");
										editor.putString("shengri", shengri).commit();
										if(shengri !=null){
											user_shengri_tv.setText(shengri);
										}
									}
									if(headImgPos >= 0){
										String user_head_img = jse.getString("user_head_img");
										editor.putString("user_head_img", user_head_img).commit();
										if(user_head_img != null){
														getHttpBitmap(user_head_img);
										}
									}
									if(sexPos >= 0){
										String xingbie = jse.getString("sex");
										editor.putString("xingbie", xingbie).commit();
										
										if(xingbie != null){
											if(xingbie.equals("0")){
												sexy_.setText("男");
											}else if (xingbie.equals("1")){
												sexy_.setText("女");
											}
											
										}
									}
									if (phoneNumPos >= 0){
										String phoneNum = jse.getString("phoneNum");
										editor.putString("phoneNum", phoneNum).commit();
										if(phoneNum != null){
											phoneNum_.setText(phoneNum);
										}
									}
									if (nickNamePos >= 0){
										String nicheng = jse.getString("nickName");
										editor.putString("nicheng", nicheng).commit();
										if(nicheng != null){
											nicheng_.setText(nicheng);
										}
									}
									if (isTrainPos >= 0){
										String peixun = jse.getString("isTrain");
										editor.putString("peixun", peixun).commit();
										if(peixun != null){
											if(peixun.equals("0")){
												user_peixun_tv.setText("已参加");
											}else if(peixun.equals("1")){
												user_peixun_tv.setText("未参加");
											}
											
										}
									}
								}
							}
						} catch (Exception e) {
							
						} finally {
							pbDialog.setVisibility(View.GONE);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Only a failed request lands here; a successful response that parses
						// badly is silently dropped by the catch above.
						pbDialog.setVisibility(View.GONE);
						Toast.makeText(GerenxinxiActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Offers gallery or camera; each choice starts an activity whose result comes back to
	 * onActivityResult under its own request code.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent(
									Intent.ACTION_PICK, null);
							intentFromGallery.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:

							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Without external storage the camera gets no output path, and
							// onActivityResult then reports that the photo cannot be stored.
							if (Tools.hasSdcard()) {
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												IMAGE_FILE_NAME)));
								LogUtils.i(Environment
										.getExternalStorageDirectory()
										+ IMAGE_FILE_NAME);
							}

							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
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
		// A cancelled picker, camera or crop returns here with nothing to do; any other result
		// code is handled.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery result carries the picked image's URI, which is handed straight to
				// the cropper.
				startPhotoZoom(data.getData());
				LogUtils.i(data.getData() + "");
				break;
			case CAMERA_REQUEST_CODE:
				// The photo is read back from the same external-storage file that showDialog gave
				// the camera.
				if (Tools.hasSdcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
					LogUtils.i(Environment.getExternalStorageDirectory() + "/"
							+ IMAGE_FILE_NAME);
				} else {
					Toast.makeText(GerenxinxiActivity.this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}

				break;
			case RESULT_REQUEST_CODE:
				// A crop that returns no Intent is skipped.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Asks the system crop screen for a 1:1 square scaled to 320 by 320 pixels, and its result
	 * comes back under RESULT_REQUEST_CODE.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// return-data asks for the cropped bitmap inside the result extras, which is where
		// getImageToView reads it.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	/**
	 * Turns the crop result into the new avatar: it processes the bitmap, writes it as a PNG named
	 * by the current time, uploads it, and only then shows it.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// This is the bitmap placed under "data" by the return-data request in startPhotoZoom.
			Bitmap photo = extras.getParcelable("data");
			
			// The same makeRoundCorner call with 300 is used for the downloaded avatar, so both
			// sources look alike.
			Bitmap photo_s = bitmap_yuan.makeRoundCorner(photo, 300);
			
			// touxiang rebuilds this same directory path plus the date string, so the two must
			// stay in step.
			File destDir = new File("/data/data/cn.torrofen.actapp/temp");
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			try {
				// Two crops saved within the same second get the same file name, and the later one
				// overwrites the earlier.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
				String date = sDateFormat.format(new Date());
				// The file is closed whether or not compressing throws.
				try (FileOutputStream out = new FileOutputStream("/data/data/cn.torrofen.actapp/temp/" + date + ".png")) {
					photo_s.compress(Bitmap.CompressFormat.PNG, 90, out);
				}
				// The upload starts only after the stream has closed, so the whole file is on disk
				// when it is read.
				touxiang(date);
			} catch (Exception e) {
				Toast.makeText(GerenxinxiActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				// On any failure to save, the old avatar stays on screen.
				return;
			}

			// The cropped image is shown once it is saved, without waiting for the upload.
			Drawable drawable = new BitmapDrawable(photo_s);
			faceImage.setImageDrawable(drawable);
		}
	}

	/**
	 * Downloads the avatar bytes with a client of its own and shows them after the same
	 * makeRoundCorner step.
	 */
	private void getHttpBitmap(String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				Bitmap b = BitmapFactory
						.decodeByteArray(binaryData, 0, binaryData.length);

				// decodeByteArray returns null for bytes it cannot read as an image, so such a
				// response leaves the current avatar in place.
				if (b != null) {
					Bitmap photo_s = bitmap_yuan.makeRoundCorner(b, 300);
					faceImage.setImageBitmap(photo_s);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
			}
		});
	}
	
	/**
	 * Uploads the PNG named by date together with the stored token and uid; the date must be the
	 * string used to write the file.
	 */
	private void touxiang(String date){
		SharedPreferences sp = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		String token_s = sp.getString("token", "");
		String uid_s = sp.getString("uid", "");
		
		File imageFile = new File("/data/data/cn.torrofen.actapp/temp/" + date + ".png");
		try {
			Log.i("zm9316", "bbb");
			RequestParams params = new RequestParams();
			params.put("token", token_s);
			params.put("uid", uid_s);
				params.put("image", imageFile);
			Http_post.client.post(Http_post.xiugaitouxiang_url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								
								JSONObject jso = new JSONObject(new String(responseBody));
								String code = jso.getString("code");
								String message = jso.getString("message");
								// A code of "1" counts as success and stays silent; any other code
								// shows the server's message.
								if (!code.equals("1")) {
									Toast.makeText(GerenxinxiActivity.this, message, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(GerenxinxiActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		// Back only finishes this screen; every other key goes on to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GerenxinxiActivity"); 
		MobclickAgent.onResume(this);          
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GerenxinxiActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		// Runs when the user comes back from an editing screen. Each value that SpUtil holds and
		// that is non-empty replaces the text shown; empty values leave the server's data showing.
		super.onRestart();
		String location = SpUtil.getString(GerenxinxiActivity.this, "location",
				"");
		// Commas are removed as in the profile response, so "广东,深圳" is shown as "广东深圳".
		location = location.replace(",", "");
		if (!TextUtils.isEmpty(location)) {
			diqu_.setText(location);
		}

		String birthday = SpUtil.getString(GerenxinxiActivity.this, "birthday",
				"");
		if (!TextUtils.isEmpty(birthday)) {
			user_shengri_tv.setText(birthday);
		}

		String xingbie = SpUtil.getString(GerenxinxiActivity.this, "xingbie",
				"");
		if (!TextUtils.isEmpty(xingbie)) {
			// Unlike the profile response, which maps "0" and "1", this shows the stored value as
			// it stands, so it must already be display text.
			sexy_.setText(xingbie);
		}

		String peixun = SpUtil.getString(GerenxinxiActivity.this, "peixun", "");
		if (!TextUtils.isEmpty(peixun)) {
			user_peixun_tv.setText(peixun);
		}

		String user_name = SpUtil.getString(GerenxinxiActivity.this,
				"user_name", "");
		if (!TextUtils.isEmpty(user_name)) {
			nicheng_.setText(user_name);
		}
	}

	@Override
	protected void onDestroy() {
		// Reads the edited values from SpUtil and sends them in one request when the screen is
		// destroyed, whether or not any field was changed.
		super.onDestroy();
		String birthday = SpUtil.getString(GerenxinxiActivity.this, "birthday",
				"");
		String location = SpUtil.getString(GerenxinxiActivity.this, "location",
				"");
		String xingbie = SpUtil.getString(GerenxinxiActivity.this, "xingbie",
				"");
		String peixun = SpUtil.getString(GerenxinxiActivity.this, "peixun", "");
		String user_name = SpUtil.getString(GerenxinxiActivity.this,
				"user_name", "");
		String uid_s = getSharedPreferences("login", Context.MODE_PRIVATE).getString("uid", "");
		
		// The uid comes from the login preferences, so after logout it is the "" default.
		xiugai(birthday, location, xingbie, peixun, user_name, uid_s);
	}

	/**
	 * Posts the edits as one JSON string under userInfos. Birthday, region and nickName are always
	 * included, even when empty. sex and isTrain are included only when their display text maps to
	 * a code.
	 */
	private void xiugai(String shengri, String region, String xingbie,
			String peixun, String user_name, String uid) {

		String token_s = getSharedPreferences("login", Context.MODE_PRIVATE)
				.getString("token", "");
		RequestParams params = new RequestParams();
		params.put("token", token_s);

		params.put("uid", uid);

		JSONObject jso = new JSONObject();

		try {
			jso.put("birthday", shengri);
			jso.put("region", region);
			jso.put("nickName",user_name);
			try {
				// "男" becomes the number 0 and "女" the number 1. Any other text, including "",
				// leaves sex out of the request.
				if (xingbie.equals("男")) {
					LogUtils.i("男");
					jso.put("sex",0);
				} else if (xingbie.equals("女")) {
					LogUtils.i("女");
					jso.put("sex",1);
				}
				// isTrain is sent as the string "0" or "1", unlike sex, and other text leaves it
				// out.
				if (peixun.equals("已参加")) {
					jso.put("isTrain", "0");
				} else if (peixun.equals("未参加")) {
					jso.put("isTrain", "1");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The userInfos parameter is sent even when some JSON put failed, holding whatever was
		// added before the failure.
		params.put("userInfos", jso.toString());

		Http_post.client.post(Http_post.xinxi_xiugai_url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The response is only read for its message, which is logged; neither
						// outcome changes what is shown.
						try {
							String code = response.getString("code");
							String message = response.getString("message");

							LogUtils.i("生日:" + message);

						} catch (Exception e) {

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);

					}
				});

	}

}
