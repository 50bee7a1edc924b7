/*
 * Shows a splash screen: onCreate fixes the window to portrait with no title, registers the
 * activity with SysApplication and plays the logo animation, then opens YindaoActivity and
 * finishes when the animation ends. Two private login helpers post credentials to
 * Http_post.login_url through an asynchronous JsonHttpResponseHandler. On code "1" they open
 * MainActivity, save islogin and finish. Whatever the code, they then copy the fields of the
 * response's "result" object into the "login" preferences. onResume and onPause report page start
 * and end to MobclickAgent in matching pairs.
 */
package cn.torrofen.actapp.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.SysApplication;
import cn.torrofen.actapp.lib3.asynchttpClient.JsonHttpResponseHandler;
import cn.torrofen.actapp.lib3.asynchttpClient.RequestParams;
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.LogUtils;

import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class LogoAcitivity extends Activity {
    private ImageView im;
    /**
     * Starts false for each instance and is set true only by a "1" reply; login_0 uses it to
     * choose which toast a "0" reply shows.
     */
    private boolean islogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_logo);
        SysApplication.getInstance().addActivity(this);//加入到SysApplication类中能一次性全部finish退出
        //设置动画
        final Animation an = AnimationUtils.loadAnimation(LogoAcitivity.this, R.anim.logo);
        im = (ImageView) findViewById(R.id.logo_im_01);
        im.startAnimation(an);
        // The listener is attached in the same UI-thread pass that starts the animation, and
        // frames run later, so the end callback still reaches it.
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(LogoAcitivity.this, YindaoActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from YindaoActivity
                // does not return here.
                finish();
            }

        });
    }

    //第三方登录
    private void login_1(String loginType, String uid, String nickname, String user_head_img) {
        // Third-party login: posts loginType, uid, nickname and user_head_img as form parameters
        // and handles the JSON reply on the callback.
        LogUtils.i(nickname);
        RequestParams params = new RequestParams();
        params.put("loginType", loginType);
        params.put("uid", uid);
        params.put("nickname", nickname);
        params.put("user_head_img", user_head_img);
        final SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        // The editor is created now but only written inside the callback, after the reply arrives.
        final SharedPreferences.Editor editor = sp.edit();
        Http_post.client.post(Http_post.login_url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtils.i(response.toString());
                try {
                    String code = response.getString("code");
                    // Android's JSONObject.getString coerces values, so a numeric 1 in the reply
                    // also matches "1".
                    if (code.equals("1")) {
                        Intent intent = new Intent(LogoAcitivity.this, MainActivity.class);
                        startActivity(intent);
                        islogin = true;
                        // A second editor on the same "login" file writes islogin at once; commit
                        // writes synchronously.
                        SharedPreferences sh = LogoAcitivity.this.getSharedPreferences("login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = sh.edit();
                        editor1.putBoolean("islogin", islogin).commit();
                        finish();
                    } else if (code.equals("0")) {
                        Toast.makeText(LogoAcitivity.this, "用户名或密码错误，请重新登录！", Toast.LENGTH_SHORT).show();
                    }
                    response.getString("message");
                    // A missing key throws JSONException, which the empty catch swallows. Each put
                    // is committed on its own, so if "phoneNum" is missing, token, uid,
                    // user_head_img and nicheng are already saved and the rest are skipped.
                    String result = response.getString("result");
                    if (result != null) {
                        // getString turns a nested object into its JSON text, so re-parsing works
                        // whether the server sends an object or an escaped string.
                        JSONObject jse = new JSONObject(result);
                        String token = jse.getString("token");
                        editor.putString("token", token).commit();
                        String uid = jse.getString("uid");
                        editor.putString("uid", uid).commit();
                        String user_head_img = jse.getString("user_head_img");
                        editor.putString("user_head_img", user_head_img).commit();
                        String nicheng = jse.getString("nickName");
                        // The reply's "nickName" is stored under the key "nicheng", which other
                        // screens read.
                        editor.putString("nicheng", nicheng).commit();
                        String phoneNum = jse.getString("phoneNum");
                        editor.putString("phoneNum", phoneNum).commit();
                        jse.getString("loginType");
                    }
                } catch (Exception e) {

                } finally {
                    editor.commit();
                }
            }

            // Failure only delegates to the base handler; the user sees no message.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    //登录
    private void login_0(final String phonenum, final String password) {
        // Phone login: always sends loginType "0" with the phone number and password.
        RequestParams params = new RequestParams();
        params.put("loginType", "0");
        params.put("phonenum", phonenum);
        params.put("password", password);
        final SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        Http_post.client.post(Http_post.login_url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtils.i(response.toString());
                try {
                    String code = response.getString("code");
                    if (code.equals("1")) {
                        Intent intent = new Intent(LogoAcitivity.this, MainActivity.class);
                        intent.putExtra("phoneNum", phonenum);
                        startActivity(intent);
                        islogin = true;
                        SharedPreferences sh = LogoAcitivity.this.getSharedPreferences("login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = sh.edit();
                        editor1.putBoolean("islogin", islogin).commit();
                        finish();
                    }
                    // This is a separate if, not else, so after a "1" reply has called finish()
                    // the result block still runs and saves the profile.
                    if (code.equals("0")) {
                        // Example: on the first "0" reply islogin is false, so the wrong-password
                        // toast shows. After an earlier "1" reply in the same instance, a "0"
                        // shows the expired-session toast instead.
                        if (islogin) {
                            Toast.makeText(LogoAcitivity.this, "登录信息已失效，请重新登录！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LogoAcitivity.this, "用户名或密码错误，请重新登录！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    response.getString("message");
                    String result = response.getString("result");
                    if (result != null) {
                        JSONObject jse = new JSONObject(result);
                        String token = jse.getString("token");
                        String uid = jse.getString("uid");
                        String user_head_img = jse.getString("user_head_img");
                        String nicheng = jse.getString("nickName");
                        String phoneNum = jse.getString("phoneNum");
                        String loginType = jse.getString("loginType");
                        //返回的数据保存到SharedPreferences
                        editor.putString("token", token).commit();
                        editor.putString("uid", uid).commit();
                        editor.putString("user_head_img", user_head_img).commit();
                        editor.putString("nicheng", nicheng).commit();
                        editor.putString("phoneNum", phoneNum).commit();
                        editor.putString("loginType", loginType).commit();
                        // The password is kept under "pwd_s" so that MainActivity.login can repeat
                        // the phone login later.
                        editor.putString("pwd_s", password).commit();
                    }
                } catch (Exception e) {

                } finally {
                    editor.commit();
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
    public void onResume() {
        super.onResume();
        // onPageStart/onResume here pair with onPageEnd/onPause below; each start needs its end
        // for page time to be counted.
        MobclickAgent.onPageStart("LogoAcitivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LogoAcitivity");
        MobclickAgent.onPause(this);
    }
}
