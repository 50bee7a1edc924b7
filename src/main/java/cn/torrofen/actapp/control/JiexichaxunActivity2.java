/*
 * Lets the user look up the explanation for one question by subject and number. On creation cxbh
 * asks the server, with type RT, for a list of entries, keeps them in stbh and shows the first in
 * og_tv; the user can pick another from a wheel dialog. The four subject buttons set shitileixing,
 * and the query button checks the typed number against that subject's limit before chaxun posts
 * the request. On a success code chaxun writes the returned details into the "login" preferences
 * and opens Chaxun_resultActivity, passing the typed number, type, entry and image address as
 * extras. pbDialog is shown when a query starts and hidden by the response handlers or the
 * rejection paths.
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
import android.view.View.OnClickListener;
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
 * Implements OnClickListener itself, so one onClick switch handles the subject buttons, the query
 * button, the picker row and the back icon.
 */
public class JiexichaxunActivity2 extends Activity implements OnClickListener {

    private TextView top_center, top_right_tv, og_tv;
    private ImageView top_left_im;
    private Button english_btn, mathematics_btn, reading_btn, science_btn, chaxun;
    /**
     * Selected subject: 0 English, 1 Mathematics, 2 Reading, 3 Science. It starts at 0 to match
     * english_btn being marked selected in onCreate, and it is sent to the server as questionType
     * "0" to "3".
     */
    private int shitileixing = 0;
    private EditText timu_num_ed;
    private ImageView clean_chaxun;
    private LinearLayout shiti_num;
    /**
     * Entries from the RT request, in server order. The wheel dialog is given this same list, so
     * it has items only after cxbh's response has arrived.
     */
    private ArrayList<String> stbh = new ArrayList<String>();
    /**
     * Login token from the "login" preferences. cxbh reads it with a null default, while the query
     * button reads it again with "" as the default.
     */
    private String token_s = "";
    /**
     * bianhao holds the typed question number and st_bh the entry shown in og_tv. Both are set on
     * each query click and read again when chaxun's response arrives, not copied at request time.
     */
    private String bianhao = "", st_bh = "", st = "";
    /**
     * Shown when a query starts; hidden by chaxun's handlers, by the parse and zero checks, or by
     * the OK button of a limit dialog.
     */
    private ProgressBar pbDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.jiexichaxun);
        SysApplication.getInstance().addActivity(this);
        top_center = (TextView) this.findViewById(R.id.top_tv);
        top_center.setText("题目解析查询");
        top_right_tv = (TextView) this.findViewById(R.id.top_tijiao_tv);
        top_right_tv.setVisibility(View.GONE);
        top_left_im = (ImageView) this.findViewById(R.id.top_back_im);
        // og_tv is found before cxbh starts, because cxbh's response handler writes the first
        // entry into it.
        og_tv = (TextView) findViewById(R.id.OG_tv);
        cxbh("RT");
        pbDialog = (ProgressBar) this.findViewById(R.id.qingli_pb_cx);
        english_btn = (Button) findViewById(R.id.english_btn);
        shiti_num = (LinearLayout) findViewById(R.id.st_lx_ll);
        mathematics_btn = (Button) findViewById(R.id.mathematics_btn);
        reading_btn = (Button) findViewById(R.id.reading_btn);
        science_btn = (Button) findViewById(R.id.science_btn);
        chaxun = (Button) findViewById(R.id.jiexi_chaxun_btn);
        timu_num_ed = (EditText) findViewById(R.id.timu_num);
        clean_chaxun = (ImageView) findViewById(R.id.clean_tihao);
        // onTextChanged runs before afterTextChanged. For non-empty text the clear icon therefore
        // ends visible, and it is hidden only once the field becomes empty.
        timu_num_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clean_chaxun.setVisibility(View.GONE);
                // A fresh listener is set on every text change. Each one clears the field, which
                // fires this watcher again, hides the icon and, with the text now empty, keeps it
                // hidden.
                clean_chaxun.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timu_num_ed.setText("");
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query button is enabled here once the field holds text. Emptying the field
                // later leaves the button as it is and the icon hidden.
                if (!timu_num_ed.getText().toString().equals("")) {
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
        // Marks English as selected so the buttons agree with the initial shitileixing of 0.
        english_btn.setSelected(true);
    }

    /**
     * Image address from the last successful query, passed as an extra to the result screen.
     */
    String imgUrl;

    /**
     * Posts the token and the given type to chaxun_tihao_url. For type RT it fills stbh from the
     * "subject" array inside the "result" string and shows the first entry in og_tv. Other types
     * parse the array but store nothing. onCreate calls it once, with RT.
     */
    private void cxbh(final String type) {
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        token_s = sp.getString("token", null);
        RequestParams params = new RequestParams();
        params.put("token", token_s);
        params.put("type", type);
        Http_post.client.post(Http_post.chaxun_tihao_url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                String code = "", message = "";
                try {
                    code = response.getString("code");
                    message = response.getString("message");
                    String result = response.getString("result");
                    // An empty result skips parsing, so stbh stays as it was and og_tv changes
                    // only if stbh already held entries.
                    if (!result.equals("")) {
                        JSONObject jso = new JSONObject(result);
                        JSONArray ja = jso.getJSONArray("subject");
                        if (type.equals("RT")) {
                            int maxLen = 0;
                            for (int i = 0; i < ja.length(); i++) {
                                // add(i, …) puts item i at index i, so stbh keeps the server's
                                // order as long as it starts empty.
                                stbh.add(i, ja.getString(i));
                                int len = stbh.get(i).length();
                                // maxLen ends as the length of the longest entry. For example, entries
                                // of lengths 2, 3 and 3 give maxLen = 3.
                                if (len > maxLen) {
                                    maxLen = len;
                                }
                            }
                            // arr collects the entries grouped by ascending length, keeping server
                            // order within each length, and logs each one. j runs up to maxLen
                            // inclusive so the longest entries are included. For lengths 3, 2, 3
                            // the log shows the 2-long entry first, then both 3-long ones.
                            ArrayList<String> arr = new ArrayList<String>();
                            for (int j = 0; j < maxLen + 1; j++) {
                                for (String s : stbh) {
                                    if (s.length() == j) {
                                        arr.add(s);
                                        LogUtils.e("s=" + s);
                                    }
                                }
                            }

                        }
                    }

                } catch (Exception e) {
                } finally {
                    if (stbh != null && !stbh.isEmpty()) {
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
        // The page name here must match the one passed to onPageEnd in onPause, so the analytics
        // start and end pair up.
        MobclickAgent.onPageStart("JiexichaxunActivity2");
        MobclickAgent.onResume(this);          //统计时长
    }

    /**
     * Posts one query. The caller passes the chosen entry (st_bh) as questionNum, the typed number
     * as subjectNum and the subject type "0" to "3" as questionType. Code "1" opens the result
     * screen, any other code shows the server's message, and a failed request shows a fixed
     * message.
     */
    private void chaxun(String token, final String questionNum, final String questionType, final String subjectNum) {
        // Counts one analytics event for each request sent, before the response is known.
        MobclickAgent.onEvent(JiexichaxunActivity2.this, "xiangqing");
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("questionNum", questionNum);
        params.put("questionType", questionType);
        params.put("subjectNum", subjectNum);

        Http_post.client.post(Http_post.chaxun_xiangqing_url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // The details go into the same "login" file that holds the token. Each
                        // commit() finishes its write before the next line runs, so all of them
                        // are stored before the finally block starts the result screen.
                        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
                        String code = "", message = "";
                        try {
                            code = response.getString("code");
                            message = response.getString("message");
                            // A missing key makes getString throw JSONException. Fields read
                            // before it keep their values, the preference writes stop there, and
                            // the finally block still decides by code alone.
                            String result = response.getString("result");
                            JSONObject jso = new JSONObject(result);
                            if (result != null) {
                                sp.edit().putString("isPraise", jso.getString("isPraise")).commit();
                                sp.edit().putString("praiseCount",
                                        jso.getString("praiseCount")).commit();
                                sp.edit().putString("subjectAudioTime",
                                        jso.getString("subjectAudioTime")).commit();
                                sp.edit().putString("subjectClassify",
                                        jso.getString("subjectClassify")).commit();
                                sp.edit().putString("subjectId", jso.getString("subjectId")).commit();
                                sp.edit().putString("correctOption",
                                        jso.getString("correctOption")).commit();
                                sp.edit().putString("allOption", jso.getString("allOption"))
                                        .commit();
                                sp.edit().putString("subjectText", jso.getString("subjectText"))
                                        .commit();
                                sp.edit().putString("subjectAudio", jso.getString("subjectAudio"))
                                        .commit();
                                // Stores the entry taken from og_tv, not the typed number, under
                                // the key bianhao.
                                sp.edit().putString("bianhao", st_bh).commit();
                                // imgUrl is a field and is set only for a non-empty image. A
                                // response without an image clears it, so the result screen
                                // hides the picture.
                                imgUrl = null;
                                if (!jso.getString("subjectImage").equals("")) {
                                    imgUrl = jso.getString("subjectImage");
                                }


                            }

                        } catch (Exception e) {
                        } finally {
                            LogUtils.i("qqwqeweqeq" + code);
                            // Only code "1" opens the result screen. If code could not be read it
                            // stays "", so the toast branch runs with whatever message was read,
                            // which may be "".
                            if (code.equals("1")) {
                                Intent intent = new Intent(
                                        JiexichaxunActivity2.this,
                                        Chaxun_resultActivity.class);
                                // The extra questionNum carries the typed number bianhao, while
                                // the request sent st_bh under that name.
                                intent.putExtra("questionNum", bianhao);
                                intent.putExtra("lx", questionType);
                                intent.putExtra("subjectNum", subjectNum);
                                intent.putExtra("st_bh", st_bh);
                                intent.putExtra("imgUrl", imgUrl);
                                startActivity(intent);
                                pbDialog.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(JiexichaxunActivity2.this, message, Toast.LENGTH_SHORT).show();
                                pbDialog.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // The failure callback hides the progress bar and shows a fixed
                        // network-failure message instead of any server text.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        pbDialog.setVisibility(View.GONE);
                        Toast.makeText(JiexichaxunActivity2.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }

                });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens a wheel picker over stbh. Each selection the wheel reports is copied into
            // og_tv at once, so the confirm button, which has no listener, only closes the dialog.
            case R.id.st_lx_ll:
                View oview = LayoutInflater.from(this).inflate(R.layout.wheelview, null);
                final WheelView wv = (WheelView) oview.findViewById(R.id.wv);
                wv.setOffset(2);
                wv.setItems(stbh);
                // The wheel always opens at item 0, not at the entry og_tv currently shows.
                wv.setSeletion(0);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        super.onSelected(selectedIndex, item);
                        og_tv.setText(wv.getSeletedItem());
                    }
                });
                new AlertDialog.Builder(this).setView(oview)
                        .setPositiveButton("确认", null).show();
                break;
            case R.id.jiexi_chaxun_btn:
                // A click that CommonUtils.isFastDoubleClick reports as too soon after the last
                // one is ignored and shows no progress.
                if (!CommonUtils.isFastDoubleClick()) {
                    pbDialog.setVisibility(View.VISIBLE);
                    // The token is read again with "" as the default, so the request sends an
                    // empty token rather than null when none is stored.
                    token_s = getSharedPreferences("login", MODE_PRIVATE).getString("token", "");
                    bianhao = timu_num_ed.getText().toString();
                    st_bh = og_tv.getText().toString();
                    // The range and zero checks below depend on this parse. Empty or non-numeric
                    // text ends the click silently, with only the progress bar hidden.
                    int BH;
                    try {
                        BH = Integer.parseInt(bianhao);
                    } catch (NumberFormatException e) {
                        pbDialog.setVisibility(View.INVISIBLE);
                        break;
                    }
                    // The zero check compares text, so "00" parses to 0 but still goes on to the
                    // range check. A negative number such as "-5" also passes, since -5 is within
                    // every limit.
                    if (bianhao.equals("0")) {
                        Toast.makeText(JiexichaxunActivity2.this, "题号不能为0！", Toast.LENGTH_SHORT).show();
                        pbDialog.setVisibility(View.INVISIBLE);
                    } else {

                        // Each subject has a highest allowed number: English 75, Mathematics 60,
                        // Reading 40, Science 40. For example, English with 80 gives 80 > 75 and
                        // shows the limit dialog instead of sending, while Mathematics with 60 is
                        // within its limit and calls chaxun with type "1".
                        if (shitileixing == 0) {
                            if (BH <= 75) {
                                chaxun(token_s, st_bh, "0",
                                        bianhao);
                            } else if (BH > 75) {
                                // The progress bar stays visible while this dialog is up. The OK
                                // listener hides it and dismisses the dialog.
                                final Dialog selectDialog = new Dialog(this,
                                        R.style.dialog);
                                selectDialog.setCancelable(true);
                                selectDialog
                                        .setContentView(R.layout.slt_cnt_type);
                                selectDialog.setTitle("");
                                TextView bh_tv = (TextView) selectDialog
                                        .findViewById(R.id.bh_tv);
                                bh_tv.setText("English类题目的最大编号为75");
                                Button btn_qr = (Button) selectDialog
                                        .findViewById(R.id.btn_qr);
                                btn_qr.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pbDialog.setVisibility(View.GONE);
                                        selectDialog.dismiss();
                                    }
                                });
                                selectDialog.show();
                            }
                        } else if (shitileixing == 1) {
                            // Same check as English, with 60 as the Mathematics limit and "1" as
                            // the type sent.
                            if (BH <= 60) {
                                chaxun(token_s, st_bh, "1",
                                        bianhao);
                            } else if (BH > 60) {
                                final Dialog selectDialog = new Dialog(this,
                                        R.style.dialog);
                                selectDialog.setCancelable(true);
                                selectDialog
                                        .setContentView(R.layout.slt_cnt_type);
                                selectDialog.setTitle("");
                                TextView bh_tv = (TextView) selectDialog
                                        .findViewById(R.id.bh_tv);
                                bh_tv.setText("Mathematics类题目的最大编号为60");
                                Button btn_qr = (Button) selectDialog
                                        .findViewById(R.id.btn_qr);
                                btn_qr.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pbDialog.setVisibility(View.GONE);
                                        selectDialog.dismiss();
                                    }
                                });
                                selectDialog.show();
                            }
                        } else if (shitileixing == 2) {
                            // Same check, with 40 as the Reading limit and "2" as the type sent.
                            if (BH <= 40) {
                                chaxun(token_s, st_bh, "2",
                                        bianhao);
                            } else if (BH > 40) {
                                final Dialog selectDialog = new Dialog(this,
                                        R.style.dialog);
                                selectDialog.setCancelable(true);
                                selectDialog
                                        .setContentView(R.layout.slt_cnt_type);
                                TextView bh_tv = (TextView) selectDialog
                                        .findViewById(R.id.bh_tv);
                                bh_tv.setText("Reading类题目的最大编号为40");
                                Button btn_qr = (Button) selectDialog
                                        .findViewById(R.id.btn_qr);
                                btn_qr.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pbDialog.setVisibility(View.GONE);
                                        selectDialog.dismiss();
                                    }
                                });
                                selectDialog.show();

                            }
                        } else if (shitileixing == 3) {
                            // Same check, with 40 as the Science limit and "3" as the type sent.
                            if (BH <= 40) {
                                chaxun(token_s, st_bh, "3",
                                        bianhao);
                            } else if (BH > 40) {
                                final Dialog selectDialog = new Dialog(this,
                                        R.style.dialog);
                                selectDialog.setCancelable(true);
                                selectDialog
                                        .setContentView(R.layout.slt_cnt_type);
                                selectDialog.setTitle("");
                                TextView bh_tv = (TextView) selectDialog
                                        .findViewById(R.id.bh_tv);
                                bh_tv.setText("Science类题目的最大编号为40");
                                Button btn_qr = (Button) selectDialog
                                        .findViewById(R.id.btn_qr);
                                btn_qr.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pbDialog.setVisibility(View.GONE);
                                        selectDialog.dismiss();
                                    }
                                });
                                selectDialog.show();
                            }

                        } else {
                            final Dialog selectDialog = new Dialog(this,
                                    R.style.dialog);
                            selectDialog.setCancelable(true);
                            selectDialog.setContentView(R.layout.slt_cnt_type);
                            selectDialog.setTitle("");
                            TextView bh_tv = (TextView) selectDialog
                                    .findViewById(R.id.bh_tv);
                            bh_tv.setText("请选择类型！");
                            Button btn_qr = (Button) selectDialog
                                    .findViewById(R.id.btn_qr);
                            btn_qr.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pbDialog.setVisibility(View.GONE);
                                    selectDialog.dismiss();
                                }
                            });
                            selectDialog.show();
                        }
                    }
                }
                break;
            // Each subject button selects itself, clears the other three and sets shitileixing, so
            // only one subject shows as selected. The numbers follow English 0, Mathematics 1,
            // Reading 2, Science 3, not the order of these cases.
            case R.id.english_btn:
                english_btn.setSelected(true);
                shitileixing = 0;
                mathematics_btn.setSelected(false);
                reading_btn.setSelected(false);
                science_btn.setSelected(false);
                break;
            case R.id.reading_btn:
                reading_btn.setSelected(true);
                shitileixing = 2;
                english_btn.setSelected(false);
                mathematics_btn.setSelected(false);
                science_btn.setSelected(false);
                break;
            case R.id.science_btn:
                science_btn.setSelected(true);
                shitileixing = 3;
                english_btn.setSelected(false);
                mathematics_btn.setSelected(false);
                reading_btn.setSelected(false);
                break;
            case R.id.mathematics_btn:
                mathematics_btn.setSelected(true);
                shitileixing = 1;
                english_btn.setSelected(false);
                reading_btn.setSelected(false);
                science_btn.setSelected(false);
                break;
            case R.id.top_back_im:
                // The back icon closes the screen in the same way the back key does in onKeyDown.
                JiexichaxunActivity2.this.finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page started in onResume, using the same name so the two calls pair up.
        MobclickAgent.onPageEnd("JiexichaxunActivity2");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        // Back finishes the screen and is consumed; other keys go on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
