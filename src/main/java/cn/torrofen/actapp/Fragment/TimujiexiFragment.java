/*
 * Shows question counts for two categories, OG and RT, and opens a question-number list for
 * whichever one is tapped. The login token is read from the "login" SharedPreferences in
 * onCreateView, onStart and onHiddenChanged, and each read triggers huoqushuju, which fills the
 * count views and enables or disables each category row. Tapping a row calls cxbh, which fills og
 * or rt from the server and passes that list to a detail activity. login, login_0 and login_1 sign
 * in again from saved credentials and write the returned token and profile fields back to the same
 * preferences. onResume and onPause report page start and end to analytics.
 */
package cn.torrofen.actapp.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.control.JiexichaxunActivity;
import cn.torrofen.actapp.control.JiexichaxunActivity2;
import cn.torrofen.actapp.control.MainActivity;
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

//题目解析
public class TimujiexiFragment extends MyBaseFragment {

    /**
     * The "tao" views show a category's setCount and the "dao" views its sumCount, both taken as
     * strings from the huoqushuju response.
     */
    public TextView og_tao, og_dao, rt_tao, rt_dao;
    private LinearLayout og_ll, rt_ll;
    private String token_s;
    public int id;

    /**
     * Question numbers from the last cxbh response for each category; each list is cleared and
     * refilled before being sent as the "xx" extra.
     */
    private ArrayList<String> og = new ArrayList<String>();
    private ArrayList<String> rt = new ArrayList<String>();

    /**
     * Visible from view creation until huoqushuju's success handler finishes parsing or catches an
     * exception; a failed request leaves it visible.
     */
    private ProgressBar pbDialog;

    private TextView top_center;
    private TextView top_right_tv;
    private ImageView top_left_im;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.timujiexi_item, container, false);
        pbDialog = (ProgressBar) myview.findViewById(R.id.qingli_pb_tj);
        // Shown immediately so the spinner covers the wait for the first count request.
        pbDialog.setVisibility(View.VISIBLE);

        top_center=(TextView)myview.findViewById(R.id.top_tv);
        top_right_tv=(TextView)myview.findViewById(R.id.top_tijiao_tv);
        // The shared header's submit text and back icon are hidden, leaving only the title.
        top_right_tv.setVisibility(View.GONE);
        top_left_im=(ImageView)myview.findViewById(R.id.top_back_im);
        top_left_im.setVisibility(View.GONE);
        top_center.setText("题目解析");

        og_ll = (LinearLayout) myview.findViewById(R.id.og_ll);
        rt_ll = (LinearLayout) myview.findViewById(R.id.rt_ll);


        og_tao = (TextView) myview.findViewById(R.id.og_tao);
        og_dao = (TextView) myview.findViewById(R.id.og_dao);
        rt_tao = (TextView) myview.findViewById(R.id.rt_tao);
        rt_dao = (TextView) myview.findViewById(R.id.rt_dao);


        // A missing token yields null, which is still sent as the "token" parameter; since onStart
        // also calls huoqushuju, a fresh view sends the count request twice.
        SharedPreferences sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        if (sp != null) {
            token_s = sp.getString("token", null);
            huoqushuju(token_s);
        }

        // Each tap first logs the "timu" analytics event, then drops the request if CommonUtils
        // reports a fast double click.
        og_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(getActivity(),"timu");
                if (!CommonUtils.isFastDoubleClick()) {
                    cxbh(token_s, "OG");
                }
            }
        });
        rt_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(getActivity(),"timu");
                if (!CommonUtils.isFastDoubleClick()) {
                    cxbh(token_s, "RT");
                }
            }
        });
        return myview;
    }

    /**
     * Posts token and category type to chaxun_tihao_url, parses result.subject into the matching
     * list, then decides navigation in the finally block based only on the response code.
     */
    private void cxbh(String token, final String type) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("type", type);
        Http_post.client.post(Http_post.chaxun_tihao_url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Once the fragment is detached, getActivity() is null and the Intent below could
                // not be built, so the response is ignored.
                if (getActivity() == null) return;
                // Starts as "" so the equals check in finally still works if reading "code"
                // throws.
                String code = "";
                try {
                    code = response.getString("code");
                    String message = response.getString("message");
                    String result = response.getString("result");

                    // An empty result skips parsing and keeps the list from an earlier tap; if
                    // code is still "1", that older list is what gets sent.
                    if (!result.equals("")) {

                        JSONObject jsoobj = new JSONObject(result);
                        JSONArray questionNums = jsoobj.getJSONArray("subject");
                        if (type.equals("OG")) {
                            og.clear();
                            // Because the list was just cleared, add(i, ...) appends in array
                            // order, e.g. subject ["3","7"] gives og = ["3","7"].
                            for (int i = 0; i < questionNums.length(); i++) {
                                og.add(i, questionNums.getString(i));
                            }

                        } else if (type.equals("RT")) {
                            rt.clear();
                            for (int i = 0; i < questionNums.length(); i++) {
                                rt.add(i, questionNums.getString(i));
                            }

                        }
                    }
                } catch (Exception e) {

                } finally {
                    // This runs even after a swallowed parsing exception, so code "1" opens the
                    // activity with however much of the list was filled before the failure.
                    if (code.equals("1")) {
                        if (type.equals("OG")) {

                            // OG and RT open different activities but use the same "xx" extra key.
                            Intent intent = new Intent(getActivity(), JiexichaxunActivity.class);
                            intent.putExtra("xx", og);
                            startActivity(intent);
                        } else if (type.equals("RT")) {
                            Intent intent = new Intent(getActivity(), JiexichaxunActivity2.class);
                            intent.putExtra("xx", rt);
                            startActivity(intent);

                        }
                    }
                }
            }

            // Only delegates to the superclass; the user sees no change on a failed request.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    /**
     * Reloads the token and counts every time the fragment starts, so a token saved while it was
     * stopped is picked up here.
     */
    @Override
    public void onStart() {
        super.onStart();

        SharedPreferences sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        if (sp != null) {
            token_s = sp.getString("token", null);
            LogUtils.i("timuonStart");
            huoqushuju(token_s);
        }


    }

    /**
     * Chooses the sign-in path from the saved loginType: "0" or "4" use phone and password, and
     * anything else, including the "" default when nothing is stored, uses the third-party fields.
     */
    private void login() {
        SharedPreferences sq = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        String type = sq.getString("loginType", "");
        String sftype = sq.getString("sftype", "");
        String userphone = sq.getString("phoneNum", "");
        String userpwd = sq.getString("pwd_s", "");
        String uidsf = sq.getString("uidsf", "");
        String ncsf = sq.getString("screen_name", "");
        String imsf = sq.getString("profile_image_url", "");


        if (type.equals("0")) {


            login_0(userphone, userpwd);


        } else if (type.equals("4")) {

            login_0(userphone, userpwd);

        } else {


            login_1(sftype, uidsf, ncsf, imsf);
        }


    }


    /**
     * The hidden flag is not checked, so counts are refetched both when the fragment is hidden and
     * when it is shown; the local token_s shadows the field, so the field keeps its older value.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        SharedPreferences sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        String token_s = sp.getString("token", null);
        huoqushuju(token_s);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast needs the host activity to be a MainActivity, otherwise attaching throws
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) getActivity();

        LogUtils.i("timuonAttach");
    }

    /**
     * Posts the token to chaxun_leixing_url; the response's result is a JSON string whose "og" and
     * "rt" entries are themselves JSON strings holding setCount and sumCount.
     */
    private void huoqushuju(String token) {


        RequestParams params = new RequestParams();
        params.put("token", token);
        Http_post.client.post(Http_post.chaxun_leixing_url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    String code = response.getString("code");
                    String message = response.getString("message");
                    String result = response.getString("result");
                    JSONObject jso_s = new JSONObject(result);
                    String og = jso_s.getString("og");
                    String rt = jso_s.getString("rt");

                    JSONObject j_og = new JSONObject(og);
                    String setCount_og = j_og.getString("setCount");
                    // Compared as text, so only the exact string "0" disables the row and its
                    // click listener; e.g. setCount "3" with sumCount "120" enables it and shows 3
                    // and 120.
                    if (setCount_og.equals("0")) {
                        og_ll.setEnabled(false);
                    } else {
                        og_ll.setEnabled(true);
                    }


                    og_tao.setText(setCount_og);
                    String sumCount = j_og.getString("sumCount");
                    og_dao.setText(sumCount);


                    // A missing "rt" entry or key throws after the OG views are already updated,
                    // so OG can show new values while RT keeps old ones.
                    JSONObject j_rt = new JSONObject(rt);
                    String setCount_rt = j_rt.getString("setCount");
                    if (setCount_rt.equals("0")) {
                        rt_ll.setEnabled(false);
                    } else {
                        rt_ll.setEnabled(true);
                    }

                    rt_tao.setText(setCount_rt);
                    String sumCount_rt = j_rt.getString("sumCount");
                    rt_dao.setText(sumCount_rt);

                    // Hidden on both the success and exception paths so the spinner never sticks
                    // after a response arrives.
                    pbDialog.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    pbDialog.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Third-party sign-in that stores the returned token, uid, head image, nickname (under
     * "nicheng") and phone number; the response's loginType is read here but not written to
     * preferences.
     */
    private void login_1(String loginType, String uid, String nickname, String user_head_img) {


        LogUtils.i(nickname);
        RequestParams params = new RequestParams();
        params.put("loginType", loginType);
        params.put("uid", uid);
        params.put("nickname", nickname);
        params.put("user_head_img", user_head_img);
        final SharedPreferences sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        Http_post.client.post(Http_post.login_url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    String code = response.getString("code");
                    String message = response.getString("message");
                    String result = response.getString("result");

                    if (result != null) {

                        JSONObject jse = new JSONObject(result);
                        String token = jse.getString("token");
                        // Each put is committed at once, so keys saved before a later getString
                        // throws stay saved.
                        editor.putString("token", token).commit();


                        String uid = jse.getString("uid");
                        editor.putString("uid", uid).commit();

                        String user_head_img = jse.getString("user_head_img");
                        editor.putString("user_head_img", user_head_img).commit();


                        String nicheng = jse.getString("nickName");
                        editor.putString("nicheng", nicheng).commit();

                        String phoneNum = jse.getString("phoneNum");
                        editor.putString("phoneNum", phoneNum).commit();

                        String loginType = jse.getString("loginType");

                    }
                } catch (Exception e) {

                } finally {

                    // Any edits still pending after the try block are committed here.
                    editor.commit();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    /**
     * Always sends loginType "0", including when the stored type is "4", and saves the password
     * given to it as "pwd_s" when the response parses.
     */
    private void login_0(String phonenum, final String password) {


        RequestParams params = new RequestParams();
        params.put("loginType", "0");
        params.put("phonenum", phonenum);
        params.put("password", password);
        final SharedPreferences sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        Http_post.client.post(Http_post.login_url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // code and message are not checked; preferences are updated only when result
                    // parses and contains every field.
                    String code = response.getString("code");
                    String message = response.getString("message");
                    String result = response.getString("result");

                    if (result != null) {
                        // All six fields are read before anything is written, so one missing key
                        // leaves the stored values untouched, unlike login_1.
                        JSONObject jse = new JSONObject(result);
                        String token = jse.getString("token");
                        String uid = jse.getString("uid");
                        String user_head_img = jse.getString("user_head_img");
                        String nicheng = jse.getString("nickName");
                        String phoneNum = jse.getString("phoneNum");
                        String loginType = jse.getString("loginType");

                        editor.putString("token", token).commit();
                        editor.putString("uid", uid).commit();
                        editor.putString("user_head_img", user_head_img).commit();
                        editor.putString("nicheng", nicheng).commit();
                        editor.putString("phoneNum", phoneNum).commit();
                        editor.putString("loginType", loginType).commit();
                        editor.putString("pwd_s", password).commit();

                    }
                } catch (Exception e) {

                } finally {

                    editor.commit();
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
        // Paired with onPageEnd in onPause so the analytics page time covers the period the
        // fragment is resumed.
        MobclickAgent.onPageStart("TimujiexiFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TimujiexiFragment");
    }

}
