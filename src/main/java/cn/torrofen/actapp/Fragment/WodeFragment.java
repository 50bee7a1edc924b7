/*
 * Builds the user's profile screen. It loads the nickname and avatar from the server using the
 * token in the "login" preferences. Its rows open other screens, clear the cache, or replace the
 * avatar. An avatar change goes showDialog, then the gallery or camera, then startPhotoZoom's
 * crop, then onActivityResult, then getImageToView, which rounds the bitmap, saves a PNG and
 * uploads it through touxiang. The reloadProfile flag is set when the info screen is opened and is
 * consumed by onStart or onHiddenChanged to fetch the profile once more. Clearing the cache posts
 * two delayed runnables whose messages mHandler turns into the clean-up and the dialog and row
 * updates.
 */
package cn.torrofen.actapp.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.control.ChaxuntongjiActivity;
import cn.torrofen.actapp.control.FankuiActivity;
import cn.torrofen.actapp.control.FuwutiaokuanActivity;
import cn.torrofen.actapp.control.GerenxinxiActivity;
import cn.torrofen.actapp.control.GuanyuActivity;
import cn.torrofen.actapp.control.gerenxinxi_sfActivity;
import cn.torrofen.actapp.lib3.asynchttpClient.AsyncHttpClient;
import cn.torrofen.actapp.lib3.asynchttpClient.AsyncHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.BinaryHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.tools.DataCleanManager;
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.LogUtils;
import cn.torrofen.actapp.tools.Tools;
import cn.torrofen.actapp.tools.bitmap_yuan;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的fragment
 *
 */
public class WodeFragment extends MyBaseFragment implements View.OnClickListener {

    /**
     * Each row is registered in initview with this fragment as its click listener, and onClick
     * tells them apart by view id.
     */
    private LinearLayout xinxi_ll,lishi_ll,yijian_ll,huancun_ll,tiaokuan_ll,guanyu_ll;
    private ImageView top_left_im,faceImage;
    private TextView zhuye_name,bh_tv;
    public int id;
    /**
     * initview reads the token into a local of the same name, so this field is set only by onStart
     * and onHiddenChanged.
     */
    private String token_s="";
    private String nicheng_="";
    /**
     * Holds the last nickname parsed from the profile response, which is also written to
     * zhuye_name.
     */
    private String nicheng="";
    private String diqu_="";
    private Button btn_qr;
    /* 头像名称 */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /* 请求码 */
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * onActivityResult switches on these codes: 0 is the gallery pick, 1 the camera capture and 2
     * the crop result that carries the bitmap.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * pbDialog, bh_tv and btn_qr are looked up again each time the clear-cache dialog is built, so
     * mHandler updates the views of the most recently built dialog.
     */
    private ProgressBar pbDialog;
    /**
     * Rounded avatar bitmap, written by getImageToView after a crop and by getHttpBitmap after a
     * download.
     */
    private Bitmap photo_s=null;
    /**
     * Holds only 0 or 1, and 1 means the profile must be fetched again the next time onStart or
     * onHiddenChanged runs.
     */
    private int reloadProfile=0;


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initview looks up every view through myview, so the layout has to be inflated into it
		// first.
		myview = inflater.inflate(R.layout.wode, container, false);
		initview();
		return myview;
	}


    public void initview(){
        xinxi_ll = (LinearLayout)myview.findViewById(R.id.gerenxinxi_ll);
        lishi_ll = (LinearLayout)myview.findViewById(R.id.lishichaxun_ll);
        yijian_ll = (LinearLayout)myview.findViewById(R.id.yijianfankui_ll);
        huancun_ll = (LinearLayout)myview.findViewById(R.id.qingchuhuancun_ll);
        tiaokuan_ll = (LinearLayout)myview.findViewById(R.id.fuwutiaokuan_ll);
        guanyu_ll = (LinearLayout)myview.findViewById(R.id.guanyu_ll);
        zhuye_name = (TextView)myview.findViewById(R.id.zhuye_name);
        faceImage = (ImageView)myview.findViewById(R.id.touxiang_im_w);
        // The "login" file holds token, uid and loginType.
        SharedPreferences share_token = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // The token is null when the key is missing, and it is passed to the request as it is.
        String token_s = share_token.getString("token", null);
        // The request is asynchronous, so the name and avatar appear later, from the response
        // callback.
        gerenxinxi(token_s);

        xinxi_ll.setOnClickListener(this);
        lishi_ll.setOnClickListener(this);
        yijian_ll.setOnClickListener(this);
        huancun_ll.setOnClickListener(this);
        tiaokuan_ll.setOnClickListener(this);
        guanyu_ll.setOnClickListener(this);

        xinxi_ll.setOnClickListener(this);
        // Tapping the avatar opens the chooser built in showDialog.
        faceImage.setOnClickListener(this);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs when the hosting activity shows or hides this fragment. It checks the same flag as
        // onStart, so whichever of the two runs first after a return does the fetch.
        SharedPreferences sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        if (sp != null){
            token_s = sp.getString("token", null);
            // Runs only after returning from the personal info screen; reloadProfile is reset so the fetch
            // happens once.
            if(reloadProfile==1){
                gerenxinxi(token_s);
                reloadProfile=0;
            }
            LogUtils.i("wodeonHiddenChanged");
        }
    }


    /**
     * Covers a return from an activity started on top of this one. The fragment restarts without
     * any hidden-state change, so the flag is checked here as well.
     */
    public void onStart(){
        super.onStart();
        SharedPreferences sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        if(sp != null){
            token_s = sp.getString("token", null);
            if(reloadProfile==1){
                gerenxinxi(token_s);
                reloadProfile=0;
            }
            LogUtils.i("wodeonStart");
        }
   }

    @Override
    public void onClick(View v) {
        // An id that matches no case falls through and does nothing.
        switch (v.getId()){
            case R.id.touxiang_im_w:
                showDialog();
                break;
            case R.id.gerenxinxi_ll:
               // An unset loginType reads as "". "0" and "4" open GerenxinxiActivity; every other
               // value opens gerenxinxi_sfActivity. All three set reloadProfile so the profile is reloaded on
               // return.
               String loginType = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getString("loginType","");
                if(loginType.equals("0")){
                    Intent gerenxinxi = new Intent(getActivity(), GerenxinxiActivity.class);
                    reloadProfile=1;
                    startActivity(gerenxinxi);
                }else if(loginType.equals("4")){
                    Intent gerenxinxi = new Intent(getActivity(), GerenxinxiActivity.class);
                    reloadProfile=1;
                    startActivity(gerenxinxi);
                }else {
                    Intent gerenxinxi = new Intent(getActivity(), gerenxinxi_sfActivity.class);
                    reloadProfile=1;
                    startActivity(gerenxinxi);
                }
                break;
            case R.id.lishichaxun_ll:
                //查询统计
                Intent intent_ = new Intent(getActivity(), ChaxuntongjiActivity.class);
                startActivity(intent_);
                break;
            case R.id.yijianfankui_ll:
                //意见反馈
                Intent yijianfankui = new Intent(getActivity(), FankuiActivity.class);
                startActivity(yijianfankui);
                break;
            case R.id.qingchuhuancun_ll:
                //清除缓存
                huancun_ll.setEnabled(false);
                final Dialog selectDialog = new Dialog(getActivity(), R.style.dialog);
                selectDialog.setCancelable(true);
                selectDialog.setContentView(R.layout.slt_cnt_type2);
                selectDialog.setTitle("");
                pbDialog = (ProgressBar) selectDialog.findViewById(R.id.pb_clean);
                bh_tv = (TextView) selectDialog.findViewById(R.id.bh_tv);
                btn_qr = (Button)selectDialog.findViewById(R.id.btn_qr);
                // The confirm button stays disabled until the handler's what == 1 branch enables
                // it after cleaning. Meanwhile the dialog can still be cancelled, because
                // setCancelable is true.
                btn_qr.setEnabled(false);
                btn_qr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        selectDialog.dismiss();
                    }
                });
                selectDialog.show();

               // Both runnables are posted with the same 2000 ms delay on one handler, so
               // mRunnable runs first. Message 1 (clean and update the dialog) is therefore queued
               // before message 2 (re-enable the row).
               mHandler.postDelayed(mRunnable,2000);
               mHandler.postDelayed(nRunnable,2000);
                break;
            case R.id.fuwutiaokuan_ll:
                //服务条款
                Intent intents = new Intent(getActivity(), FuwutiaokuanActivity.class);
                startActivity(intents);
                break;
            case R.id.guanyu_ll:
                //关于
                Intent guanyu = new Intent(getActivity(), GuanyuActivity.class);
                startActivity(guanyu);
                break;
        }
    }

    /**
     * 显示选择对话框
     */
    private String[] items = new String[] { "选择本地图片", "拍照" };
    private void showDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("设置头像")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:{
                                // The picked image's Uri comes back in data.getData() under
                                // IMAGE_REQUEST_CODE.
                                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                                intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                            }
                                break;
                            case 1:{
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Only when Tools.hasSdcard() is true does the camera get an
                                // output file, faceImage.jpg at the external storage root.
                                // onActivityResult reads back that same path.
                                if (Tools.hasSdcard()) {
                                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME)));
                                    LogUtils.i(Environment.getExternalStorageDirectory()+"faceImage.jpg");
                                }
                                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                            }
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
    //返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result code other than RESULT_CANCELED is processed, not only RESULT_OK.
        if (resultCode != getActivity().RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:{
                    // The Uri picked from the gallery goes straight to the crop step.
                    startPhotoZoom(data.getData());
                }
                    break;
                case CAMERA_REQUEST_CODE:
                    if (Tools.hasSdcard()) {
                        // Rebuilds the fixed path the camera wrote to. The name never changes, so
                        // each capture replaces the previous file.
                        File tempFile = new File(Environment.getExternalStorageDirectory() + "/"+ IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                        LogUtils.i(Environment.getExternalStorageDirectory() + "/"+ IMAGE_FILE_NAME);
                    } else {
                        Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
                                .show();
                    }

                    break;
                case RESULT_REQUEST_CODE:
                    // A crop result without an Intent is ignored and the avatar stays as it was.
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
            }
        }
        // super receives every request code, including the three handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 剪切图片to bitmap
     */
    public void startPhotoZoom(Uri uri) {
        // 剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 剪裁图片比例
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 320);
        // With a 1:1 aspect the crop comes out 320 by 320. Because "return-data" is true, the
        // bitmap comes back in the "data" extra, which getImageToView reads.
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }


    /**
     * 保存裁剪的头像
     *
     * @param data
     */

    private synchronized void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The crop bitmap is rounded before it is saved, so the uploaded file and the
            // displayed image are the same rounded bitmap.
            photo_s = bitmap_yuan.makeRoundCorner((Bitmap) extras.getParcelable("data"), 300);
            File destDir = new File("/data/data/cn.torrofen.actapp/temp");
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            try {
                // hh is the 12-hour field, so 14:05:09 and 02:05:09 both format their time part as
                // 02-05-09.
                SimpleDateFormat sDateFormat = new SimpleDateFormat( "yyyy-MM-dd-hh-mm-ss");
                String date = sDateFormat.format(new Date());

                FileOutputStream out = new FileOutputStream("/data/data/cn.torrofen.actapp/temp/"+date+".png");
                // PNG is lossless, so Android ignores the quality argument 90.
                photo_s.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                // touxiang receives the same timestamp and rebuilds the identical path. It is
                // called only after the stream is closed, so the whole file is written before the
                // upload reads it.
                touxiang(date);
                // Clearing the flag means the next onStart or onHiddenChanged does not fetch the
                // profile.
                reloadProfile=0;
                faceImage.setImageBitmap(photo_s);
            } catch (Exception e) {
            }
        }
    }


    /*调用修改头像接口*/
    private void touxiang(String date){
        SharedPreferences share = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // Token and uid fall back to "" when missing, and the request is sent with those values.
        String token_s = share.getString("token","");
        String uid_s = share.getString("uid","");
        File imageFile = new File("/data/data/cn.torrofen.actapp/temp/"+date+".png");
        try {
            RequestParams  params = new RequestParams();
            params.put("token", token_s);
            params.put("uid", uid_s);
            // Anything thrown while the params are built or the post is started is caught below
            // and only printed.
            params.put("image", imageFile);
            // The reply's code and message are read but not acted on. A failed request shows a
            // toast; neither changes the screen.
            Http_post.client.post(Http_post.xiugaitouxiang_url, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            Log.i("zm9316", "asd");
                            try {
                                JSONObject jso = new JSONObject(new String(responseBody));
                                String code_ = jso.getString("code");
                                String message_ = jso.getString("message");

                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
                            // The response can arrive after the fragment has left its activity,
                            // and a Toast needs that Context.
                            if (getActivity() == null) return;
                            Toast.makeText(getActivity(), "网络请求失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @SuppressWarnings("deprecation")
    private void getHttpBitmap(String url) {
        // Uses a new client for each download rather than the shared Http_post.client.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // decodeByteArray returns null for bytes it cannot decode. The avatar is then left
                // unchanged, as it is on failure, whose handler is empty.
                Bitmap b = BitmapFactory.decodeByteArray(binaryData, 0,
                        binaryData.length);
                if (b != null) {
                    photo_s = bitmap_yuan.makeRoundCorner(b,300);
                    if (photo_s != null) {
                        faceImage.setImageBitmap(photo_s);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
                                  Throwable error) {

            }
        });
    }

    /* 获取个人信息接口 */
    private void gerenxinxi(String token) {
            // The token can be null when it comes from initview, and it is sent as it is.
            RequestParams params = new RequestParams();
            params.put("token", token);
            Http_post.client.post(Http_post.gerenxinxi_url, params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // Everything below needs the activity for preferences and views, so a
                            // response arriving after detach is dropped.
                            if (getActivity() == null) return;
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
                            try {
                                // The three branches parse the same shape, and only the "4" and
                                // "0" branches also read uid. getString coerces "result" and
                                // "userInfo" to text, which is parsed again as JSON. Any missing
                                // key throws, the catch swallows it, and the screen stays
                                // unchanged.
                                String lx = sharedPreferences.getString("loginType","");
                                if(lx.equals("4")){
                                    String code_ = response.getString("code");
                                    String message_ = response.getString("message");
                                    String result = response.getString("result");
                                    String userInfo = new JSONObject(result).getString("userInfo");
                                    if (userInfo != null) {
                                        JSONObject jse = new JSONObject(userInfo);
                                        String uid = jse.getString("uid");
                                        String user_head_img = jse.getString("user_head_img");
                                        // The avatar download starts before the nickname is set.
                                        // Both update the screen independently, and the image
                                        // arrives later in getHttpBitmap's callback.
                                        getHttpBitmap(user_head_img);
                                        nicheng = jse.getString("nickName");
                                        zhuye_name.setText(nicheng);
                                    }
                                }else if(lx.equals("0")){
                                    String code_ = response.getString("code");
                                    String message_ = response.getString("message");
                                    String result = response.getString("result");
                                    String userInfo = new JSONObject(result).getString("userInfo");
                                    if (userInfo != null) {
                                        JSONObject jse = new JSONObject(userInfo);
                                        String uid = jse.getString("uid");
                                        String user_head_img = jse.getString("user_head_img");
                                        getHttpBitmap(user_head_img);
                                        nicheng = jse.getString("nickName");
                                        zhuye_name.setText(nicheng);
                                    }
                                }else{
                                    String code_ = response.getString("code");
                                    String message_ = response.getString("message");
                                    String result = response.getString("result");
                                    String userInfo = new JSONObject(result).getString("userInfo");
                                    if (userInfo != null) {
                                        JSONObject jse = new JSONObject(userInfo);
                                        String user_head_img = jse.getString("user_head_img");
                                        nicheng = jse.getString("nickName");
                                        getHttpBitmap(user_head_img);
                                        zhuye_name.setText(nicheng);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            // Only delegates to the base handler, so a failed profile request
                            // leaves the screen as it was.
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }
                    });


    }


    /**
     * what == 1 cleans the internal cache and shows the done state in the current dialog. what ==
     * 2 re-enables the clear-cache row. Neither runs once the fragment has left its activity.
     */
    Handler mHandler = new Handler(){
        // The no-argument Handler is bound to the looper of the thread that creates the fragment,
        // and messages are handled there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) return;
            if(msg.what==1){
                DataCleanManager clean = new DataCleanManager();
                // The cache is cleaned on the handler's thread before the dialog views change, so
                // the done text appears only after cleaning returns.
                clean.cleaninternalCache(getActivity());
                pbDialog.setVisibility(View.GONE);
                bh_tv.setVisibility(View.VISIBLE);
                bh_tv.setText("缓存清除完毕！");
                btn_qr.setEnabled(true);
            }else if(msg.what==2){
                huancun_ll.setEnabled(true);
            }
        }
    };

    /**
     * Each runnable only turns the posted delay into a message, so handleMessage holds all the
     * logic.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    };

    private Runnable nRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(2);
        }
    };

    public void onResume(){
        super.onResume();
        // Paired with onPageEnd in onPause under the same name, so each visible period of the
        // fragment is reported as one page visit.
        MobclickAgent.onPageStart("WodeFragment");
    }

    public void onPause(){
        super.onPause();
        // Closes the page period opened in onResume.
        MobclickAgent.onPageEnd("WodeFragment");
    }
}
