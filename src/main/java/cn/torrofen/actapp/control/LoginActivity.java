/*
 * Runs the login screen. A phone number is checked against a mobile-number pattern, the password
 * is DES-encrypted with DesAndBase64Util, and login_0 posts both to Http_post.login_url. The
 * WeChat, QQ and Weibo icons go through login, then getUserInfo, then login_1, which authorize
 * through the Umeng social SDK, copy profile fields into the "login" SharedPreferences file and
 * post them to the same URL. That preferences file is the shared state: onCreate reads it and,
 * when "islogin" is stored as true, repeats the last login without user input, and successful
 * responses write token, uid and profile fields back. A response code of "1" starts MainActivity
 * and finishes this screen.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.tools.DesAndBase64Util;
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.LogUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户登录界面
 *
 */
public class LoginActivity extends Activity implements OnClickListener {
    /**
     * Social service handle used for authorization, profile fetch and deauthorization.
     * addWXPlatform replaces it with a service obtained under another descriptor, so once
     * configPlatforms has run in onCreate, later calls go through that replacement.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("cn.torrofen.actapp");//友盟第三方登录
    private EditText shoujihao, mima;//手机号，密码
    private TextView wjmima, zhuce_new;//找回密码，注册
    private ImageView weixin, qq, weibo;//第三方登录图标
    private Button login;
    private ProgressBar pbDialog;//进度条
    /**
     * Key passed to DesAndBase64Util.encrypt with the typed password; the ciphertext, not the
     * typed text, is what login_0 sends and what it stores under "pwd_s".
     */
    private String key = "DES_KEY_PLACEHOLDER";//DES加密得key
    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at zero, so
     * the first back press is far more than 2000 ms after it and only shows the hint.
     */
    private long mExitTime;//双击退出
    /**
     * Timeout for a phone login started from the button. It is started in onClick and cancelled on
     * an empty password, on a "0" code in login_0 and on network failure there.
     */
    private TimeCount time;//倒计时
    /**
     * Filled from the stored "token" entry in onStart; it is null when no token has been saved,
     * because null is the default passed there.
     */
    private String token_s = "";//保存token
    private String og_dao = "";
    /**
     * Holds the DES ciphertext of the last password submitted from the button, the same value
     * login_0 later saves under "pwd_s".
     */
    private String mima_s = "";//密码密文
    private ImageView clean_name_im, clean_mima_im;//清除键

    //登录与退出
    private boolean islogin=false;

    /**
     * Binds views and text watchers, registers the social platforms, then reads the saved login
     * state. When a stored login exists it starts a network login at once, before the user touches
     * anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 锁定竖屏
        setContentView(R.layout.activity_main);
        // Registering with SysApplication lets its exit() close this activity together with the
        // others on a double back press.
        SysApplication.getInstance().addActivity(this);
        pbDialog = (ProgressBar) findViewById(R.id.qingli_pb_lg);
        login = (Button) findViewById(R.id.login_btn);
        wjmima = (TextView) findViewById(R.id.wangjimima);
        zhuce_new = (TextView) findViewById(R.id.zhuce_tv);
        shoujihao = (EditText) findViewById(R.id.yonghuming_login);
        mima = (EditText) findViewById(R.id.mima);
        weixin = (ImageView) findViewById(R.id.imageView_weixin);
        qq = (ImageView) findViewById(R.id.imageView_qq);
        weibo = (ImageView) findViewById(R.id.imageView_weibo);

        //清除键
        clean_name_im = (ImageView) findViewById(R.id.clean_name);
        clean_mima_im = (ImageView) findViewById(R.id.clean_pwd_login);


        // Each change shows the phone clear icon and rebinds its click handler. The button is
        // disabled only when the field was empty before the change, and enabled again only once
        // the whole text matches the pattern.
        shoujihao.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                clean_name_im.setVisibility(View.VISIBLE);
                clean_name_im.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shoujihao.setText("");
                    }
                });
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (TextUtils.isEmpty(shoujihao.getText().toString())) {
                    login.setEnabled(false);
                }
            }

            public void afterTextChanged(Editable s) {
                //判断电话号合法性
                String reg = "^((13[0-9])|(14[7])|(15[^4,\\D])|(17[0-9])|(18[0,0-9]))\\d{8}$";
                // The pattern needs a prefix of 13x, 147, 15x, 17x or 18x followed by eight
                // digits. For example 13812345678 matches, while 15412345678 does not, because the
                // digit after 15 may not be 4.
                Pattern pattern = Pattern.compile(reg);
                Matcher matcher = pattern.matcher(shoujihao.getText().toString());
                boolean b = matcher.matches();
                Log.i("zm9316", "" + b);
                if (b) {
                    login.setEnabled(true);
                }
            }
        });
        // Typing a password hides the phone clear icon and shows the password one. After every
        // change the button is enabled and restyled even if the phone number does not match, so
        // onClick repeats the pattern check before sending anything.
        mima.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                clean_name_im.setVisibility(View.GONE);
                clean_mima_im.setVisibility(View.VISIBLE);
                clean_mima_im.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mima.setText("");
                    }
                });
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (TextUtils.isEmpty(mima.getText().toString())) {
                    login.setEnabled(false);
                }
            }

            public void afterTextChanged(Editable s) {
                // Clearing the password hides its clear icon, yet the next line still enables the
                // button.
                if (TextUtils.isEmpty(s)) clean_mima_im.setVisibility(View.GONE);
                login.setEnabled(true);
                login.setBackgroundResource(R.drawable.btn_y_selector);
            }
        });

        //点击事件绑定
        login.setOnClickListener(this);
        wjmima.setOnClickListener(this);
        zhuce_new.setOnClickListener(this);
        weixin.setOnClickListener(this);
        qq.setOnClickListener(this);
        weibo.setOnClickListener(this);
        // Registers the Sina, QQ, QZone and WeChat handlers before any icon click can reach login.
        configPlatforms();//第三方配置
        //读取保存的登录信息
        SharedPreferences sq = this.getSharedPreferences("login", MODE_PRIVATE);
        //得到登录类型
        String type = sq.getString("loginType", "");
        //得到第三方登录类型
        String sftype = sq.getString("sftype", "");
        //得到手机号
        String userphone=sq.getString("phoneNum","");
        //得到手机登录密码
        String userpwd=sq.getString("pwd_s","");
        //得到第三方登陆账号id
        String uidsf=sq.getString("uidsf","");
        //得到第三方登陆昵称
        String ncsf=sq.getString("screen_name","");
        //得到第三方登陆图片Url
        String imsf=sq.getString("profile_image_url","");
        //是否已登录
        islogin = sq.getBoolean("islogin", false);

        // "islogin" is written as true only after a "1" response. Type "0" or "4" replays a phone
        // login: the stored "pwd_s" is already ciphertext, so it goes to login_0 without being
        // encrypted again. Any other type goes to login_1 with the saved third-party id, nickname
        // and avatar.
        if(islogin){
            if(type.equals("0")){
                //手机号登录

                login_0(userphone, userpwd);
            }else if(type.equals("4")){

                login_0(userphone,userpwd);
            }else{
                login_1(sftype,uidsf,ncsf,imsf);
            }
        }

        // 60000 ms with 1000 ms ticks. The timer finishes 60 seconds after start() unless it is
        // cancelled, and onTick does nothing.
        time = new TimeCount(60000, 1000);
    }

    //界面可见时读取token并隐藏进度条
    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including on return from ZhuceActivity or
        // ZhaohuiActivity. It reloads the token and hides any progress bar left showing.
        SharedPreferences sp = this.getSharedPreferences("login", MODE_PRIVATE);
        if (sp != null) {
            token_s = sp.getString("token", null);
            pbDialog.setVisibility(View.GONE);
            LogUtils.i("loginonStart");
        }
    }

    /**
     * @功能描述 : 添加所有的平台
     */
    private void configPlatforms() {
        // The Sina handler is set on the service created with the field. addWXPlatform runs last
        // and replaces mController, so later calls use the service it obtains.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        addQQQZonePlatform();
        addWXPlatform();
    }

    /**
     * Registers WeChat and QQ again, limits the share panel to five platforms and opens it. Unlike
     * configPlatforms, it shows sharing UI rather than only preparing login.
     */
    private void addCustomPlatforms() {
        // 添加微信平台

        addWXPlatform();

        addQQQZonePlatform();
        // 根据需要设置具体的平台
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
        mController.openShare(LoginActivity.this, false);

    }

    /**
     * @功能描述 : 添加微信平台分享
     */
    private void addWXPlatform() {
        // The app secret is given both to the constructor and through setSecret, and refresh-token
        // use is turned off for this handler.
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
        wxHandler.setSecret(appSecret);
        wxHandler.setRefreshTokenAvailable(false);//不使用refresh_token
        wxHandler.addToSocialSDK();
    }

    /**
     * @功能描述 : 添加QQ与QQ空间平台
     */

    private void addQQQZonePlatform() {
        // 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID， 参数3为开发者在QQ互联申请的APP kEY.
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // QQ and QZone use the same app ID and key, and the target URL is set on the QQ handler
        // only.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
        qqSsoHandler.setTargetUrl("http://www.umeng.com");
        qqSsoHandler.addToSocialSDK();
        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId,appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * Starts authorization for one platform. type is this screen's platform code ("1" QQ, "2"
     * WeChat, "3" Weibo, as passed by onClick) and is carried on to getUserInfo and login_1. The
     * progress bar shown in onStart is hidden on error, on cancel and on a result without a uid.
     */
    private void login(final SHARE_MEDIA platform, final String type) {
        mController.doOauthVerify(LoginActivity.this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                pbDialog.setVisibility(View.VISIBLE);
                Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                pbDialog.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // Success is judged only by a non-empty "uid" in the returned bundle; no other key
                // is read here.
                String uid = value.getString("uid");
                if (!TextUtils.isEmpty(uid)) {

                    //如果授权成功，接下来就是获取用户信息
                    getUserInfo(platform, type);
                } else {
                    pbDialog.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, "授权失败...", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                pbDialog.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Fetches the profile and stores it under common preference keys (uidsf, screen_name,
     * profile_image_url, gender, location, sftype), mapping each platform's own field names onto
     * them. For example, WeChat's nickname becomes screen_name and its unionid becomes uidsf.
     */
    private void getUserInfo(SHARE_MEDIA platform, final String type) {
        mController.getPlatformInfo(LoginActivity.this, platform, new UMDataListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {

                SharedPreferences sp = LoginActivity.this.getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                pbDialog.setVisibility(View.VISIBLE);
                // A null info map stores nothing and does not call login_1.
                if (info != null) {
                    LogUtils.i(info.keySet().toString());
                    String uid = "";
                    try {
                        // JSONObject.getString throws when a key is absent, so one missing field
                        // skips the rest of its branch. The finally block still calls login_1 with
                        // the uid read so far, which is empty if the id key itself was missing.
                        JSONObject jso = new JSONObject(info);
                        // Weibo: gender "1" becomes 男 and any other value becomes 女. The access
                        // token is read but not stored, so a missing token still ends the branch
                        // before sftype is written.
                        if (type.equals("3")) {
                            //第三方登陆账号id
                            uid = jso.getString("uid");
                            editor.putString("uidsf", uid).commit();
                            String location = jso.getString("location");//位置
                            editor.putString("location", location).commit();
                            String gender = jso.getString("gender");//性别
                            if (gender.equals("1")) {
                                gender = "男";
                                editor.putString("gender", gender).commit();
                            } else {
                                gender = "女";
                                editor.putString("gender", gender).commit();
                            }
                            //昵称
                            String screen_name = jso.getString("screen_name");
                            editor.putString("screen_name", screen_name).commit();
                            //头像
                            String profile_image_url = jso.getString("profile_image_url");
                            editor.putString("profile_image_url", profile_image_url).commit();
                            jso.getString("access_token");
                            //第三方类型
                            editor.putString("sftype", type).commit();
                        } else if (type.equals("2")) {
                            // WeChat: sex maps to 男 or 女 like Weibo's gender. Province and city
                            // are joined with no separator, so "A" and "B" are stored as "AB".
                            String sex = jso.getString("sex");
                            if (sex.equals("1")) {
                                String gender = "男";
                                editor.putString("gender", gender).commit();
                            } else {
                                String gender = "女";
                                editor.putString("gender", gender).commit();
                            }
                            //昵称
                            String nickname = jso.getString("nickname");
                            editor.putString("screen_name", nickname).commit();
                            //第三方登陆账号id
                            uid = jso.getString("unionid");
                            editor.putString("uidsf", uid).commit();
                            //地址
                            String province = jso.getString("province");
                            String city = jso.getString("city");
                            editor.putString("location", province + city).commit();
                            //头像
                            String profile_image_url = jso.getString("headimgurl");
                            editor.putString("profile_image_url", profile_image_url).commit();
                            //第三方类型
                            editor.putString("sftype", type).commit();
                        } else if (type.equals("1")) {
                            //第三方登陆账号id
                            uid = jso.getString("openid");
                            // QQ keeps the openid as the account id and stores gender exactly as
                            // returned, without the 男/女 mapping. "verified" is read but not
                            // stored.
                            editor.putString("uidsf", uid).commit();
                            String gender = jso.getString("gender");
                            editor.putString("gender", gender).commit();
                            String screen_name = jso.getString("screen_name");
                            editor.putString("screen_name", screen_name).commit();
                            jso.getString("openid");
                            String profile_image_url = jso.getString("profile_image_url");//头像图片的地址
                            editor.putString("profile_image_url", profile_image_url).commit();
                            jso.getString("verified");
                            editor.putString("sftype", type).commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Type and uid come from this call, but the nickname and avatar are read
                        // back from preferences. If a branch stopped before writing them, values
                        // from an earlier login, or empty strings, are sent.
                        LoginActivity.this.login_1(type, uid, sp.getString("screen_name", ""), sp.getString("profile_image_url", ""));
                    }
                }
            }

        });

    }


    /**
     * 控件各种点击事件
     */
    @Override
    public void onClick(View v) {

        // One handler for all six clickable views, chosen by view ID.
        switch (v.getId()) {
            //手机号登陆
            case R.id.login_btn:
                String phonenum = shoujihao.getText().toString();
                String reg = "^((13[0-9])|(14[7])|(15[^4,\\D])|(17[0-9])|(18[0,0-9]))\\d{8}$";
                Pattern pattern = Pattern.compile(reg);
                Matcher matcher = pattern.matcher(phonenum);
                // Repeats the watcher's phone check, because the password watcher can enable the
                // button without it.
                boolean b = matcher.matches();
                if (!b) {
                    Toast.makeText(LoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    pbDialog.setVisibility(View.VISIBLE);
                    // The timeout starts before the empty check; that check cancels it again.
                    time.start();

                    String name = shoujihao.getText().toString();
                    String pwd = mima.getText().toString();
                    // The button stays disabled during the request. In the shown code only
                    // onFailure and the text watchers enable it again.
                    login.setEnabled(false);
                    // The phone number has already matched the pattern, so only an empty password
                    // can reach this branch.
                    if (name.equals("") || pwd.equals("")) {
                        Toast.makeText(LoginActivity.this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
                        login.setEnabled(false);
                        pbDialog.setVisibility(View.GONE);
                        time.cancel();
                    } else {
                        try {
                            // If encryption throws, the exception is dropped and no request is
                            // sent, so the progress bar stays until the timer hides it.
                            mima_s = DesAndBase64Util.encrypt(pwd, key);
                            login_0(name, mima_s);
                        } catch (Exception e) {

                        }
                    }
                }
                break;
            case R.id.imageView_weixin:
                // The second argument is this screen's platform code; it becomes "sftype" and the
                // loginType that login_1 sends.
                login(SHARE_MEDIA.WEIXIN, "2");
                break;
            case R.id.imageView_qq:
                login(SHARE_MEDIA.QQ, "1");
                break;
            case R.id.imageView_weibo:
                login(SHARE_MEDIA.SINA, "3");
                break;
            case R.id.zhuce_tv:
                // Registration and password recovery open on top of this screen without finishing
                // it, so onStart runs again on return.
                Intent intent1 = new Intent(LoginActivity.this, ZhuceActivity.class);
                startActivity(intent1);
                break;
            case R.id.wangjimima:
                Intent intent = new Intent(LoginActivity.this, ZhaohuiActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 第三方登陆
     *
     * @param loginType      登陆方式(微信,微博,QQ)
     * @param uid            id
     * @param nickname       昵称
     * @param user_head_img  头像
     */
    private void login_1(final String loginType, String uid, String nickname, String user_head_img) {
        // Posts the third-party identity to the same URL as login_0, told apart by loginType.
        LogUtils.i(nickname);
        RequestParams params = new RequestParams();
        params.put("loginType", loginType);
        params.put("uid", uid);
        params.put("nickname", nickname);
        params.put("user_head_img", user_head_img);
        final SharedPreferences sp = this.getSharedPreferences("login", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        // The handler runs when the asynchronous post completes. Code "1" opens MainActivity,
        // saves islogin and finishes; code "0" only shows an error. Any other code shows nothing
        // but still goes on to parse "result".
        Http_post.client.post(Http_post.login_url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtils.i(response.optString("code"));
                try {
                    String code = response.getString("code");
                    if (code.equals("1")) {

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);

                        islogin=true;
                        SharedPreferences sh = LoginActivity.this.getSharedPreferences("login", MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = sh.edit();
                        editor1.putBoolean("islogin", islogin).commit();
                        pbDialog.setVisibility(View.GONE);
                        finish();

                    } else if (code.equals("0")) {
                        Toast.makeText(LoginActivity.this, "用户名或密码错误，请重新登录！", Toast.LENGTH_SHORT).show();
                        pbDialog.setVisibility(View.GONE);
                    }
                    // "result" holds JSON text and is parsed again here whatever the code was. Any
                    // missing key throws, the empty catch swallows it, and the fields after it
                    // stay unsaved.
                    response.getString("message");
                    String result = response.getString("result");
                    if (result != null) {
                        JSONObject jse = new JSONObject(result);
                        String token = jse.getString("token");
                        editor.putString("token", token).commit();

                        String uid = jse.getString("uid");
                        editor.putString("uid", uid).commit();

                        String user_head_img = jse.getString("user_head_img");
                        editor.putString("user_head_img", user_head_img).commit();

                        String nicheng = jse.getString("nickName");
                        editor.putString("nicheng", nicheng).commit();

                        String phoneNum = jse.getString("phoneNum");
                        editor.putString("phoneNum", phoneNum).commit();


                        // The server's loginType replaces the stored one, which onCreate uses next
                        // time to choose login_0 or login_1.
                        editor.putString("loginType", jse.getString("loginType")).commit();//第三方登录类型
                    }
                } catch (Exception e) {

                } finally {
                    // Runs even when parsing threw, after every earlier put has already been
                    // committed one by one.
                    editor.commit();///提交是否存储数据
                }
            }

            // A network or HTTP failure hides the progress bar and enables the button again. The
            // timer is left alone on this path.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                pbDialog.setVisibility(View.GONE);
                login.setEnabled(true);
                Toast.makeText(LoginActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /*
             *手机号与密码登录
             */
    private void login_0(final String phonenum, String password) {

        // password arrives already encrypted, either from onClick or from the stored "pwd_s".
        // loginType is sent as "0" even when onCreate replays a stored type "4".
        RequestParams params = new RequestParams();
        params.put("loginType", "0");
        params.put("phonenum", phonenum);
        params.put("password", password);
        final SharedPreferences sp = this.getSharedPreferences("login", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        Http_post.client.post(Http_post.login_url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtils.i(response.optString("code"));
                try {
                    String code = response.getString("code");
                    // On "1" the phone number as entered or as stored is passed to MainActivity as
                    // the "phoneNum" extra. Saving islogin before finish() is what lets the next
                    // launch log in automatically.
                    if (code.equals("1")) {

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.putExtra("phoneNum", phonenum);
                        startActivity(intent);

                        islogin=true;
                        SharedPreferences sh = LoginActivity.this.getSharedPreferences("login", MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = sh.edit();
                        editor1.putBoolean("islogin", islogin).commit();
                        pbDialog.setVisibility(View.GONE);
                        finish();

                    }
                    // islogin is still true here only when this call was an automatic replay
                    // started by onCreate, so the message reports expired login data instead of
                    // wrong credentials.
                    if (code.equals("0")) {
                        pbDialog.setVisibility(View.GONE);
                        time.cancel();
                        if (islogin) {
                            Toast.makeText(LoginActivity.this, "登录信息已失效，请重新登录！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, "用户名或密码错误，请重新登录！", Toast.LENGTH_SHORT).show();
                        }

                    }
                    response.getString("message");
                    // All six fields are read before any is written, so a single missing key saves
                    // none of them.
                    String result = response.getString("result");
                    if (result != null) {
                        JSONObject jse = new JSONObject(result);
                        String token = jse.getString("token");
                        String uid = jse.getString("uid");
                        String user_head_img = jse.getString("user_head_img");
                        String nicheng = jse.getString("nickName");
                        String phoneNum = jse.getString("phoneNum");
                        String loginType = jse.getString("loginType");//登录类型
                        editor.putString("token", token).commit();
                        editor.putString("uid", uid).commit();
                        editor.putString("user_head_img", user_head_img).commit();
                        editor.putString("nicheng", nicheng).commit();
                        editor.putString("phoneNum", phoneNum).commit();
                        editor.putString("loginType", loginType).commit();
                        // Saving the ciphertext is what lets onCreate repeat the phone login
                        // without asking for the password.
                        editor.putString("pwd_s", password).commit();
                    }
                } catch (Exception e) {

                } finally {
                    editor.commit();///提交是否存储数据
                }
            }

            // Cancels the timeout and re-enables the button, so the user can retry at once.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                pbDialog.setVisibility(View.GONE);
                time.cancel();
                login.setEnabled(true);
                Toast.makeText(LoginActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 解除授权 的回调
    private void logout(final SHARE_MEDIA platform) {
        // Removes the stored authorization for one platform on the social service.
        mController.deleteOauth(LoginActivity.this, platform, new SocializeClientListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, SocializeEntity entity) {
                String showText = "解除" + platform.toString() + "平台授权成功";
                // A status other than 200 is treated as failure, and the code is put into the
                // text.
                if (status != 200) {
                    showText = "解除" + platform.toString() + "平台授权失败[" + status + "]";
                }
            }

        });
    }

    /**
     * 双击退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is consumed here; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A press more than 2000 ms after the last hint shows the hint again. A press
                // within 2000 ms revokes QQ, Weibo and WeChat authorization and exits every
                // registered activity. For example, presses at 10000 and 11500 ms exit, while
                // presses at 10000 and 12500 ms only show the hint twice.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(LoginActivity.this, "再按一次退出程序",
                            Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    logout(SHARE_MEDIA.QQ);
                    logout(SHARE_MEDIA.SINA);
                    logout(SHARE_MEDIA.WEIXIN);
                    SysApplication.getInstance().exit();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @ClassName: TimeCount
     * @Function: 此方法使用倒计时，防止请求时间过长
     */
    class TimeCount extends CountDownTimer {
        /**
         * Both durations are in milliseconds and go straight to CountDownTimer.
         */
        public TimeCount(long millisINFuture, long countDownINterval) {
            super(millisINFuture, countDownINterval);
        }

        /**
         * When time runs out the progress bar is hidden. The timeout toast is skipped once islogin
         * is true, which a "1" response or a stored login state sets.
         */
        @Override
        public void onFinish() {
            pbDialog.setVisibility(View.GONE);
            if (!islogin) {
                Toast.makeText(LoginActivity.this, "登陆超时！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Page and session tracking come in pairs: onResume starts them and onPause ends them under
     * the same page name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
    }

}
