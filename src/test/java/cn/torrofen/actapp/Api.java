package cn.torrofen.actapp;

import android.content.Context;
import android.content.SharedPreferences;

import cn.torrofen.actapp.server.ActServer;
import cn.torrofen.actapp.tools.DesAndBase64Util;
import cn.torrofen.actapp.tools.Http_post;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Test set-up straight against the server's replacement: form posts, accounts and a saved login. */
public final class Api {
    public static final String KEY = "DES_KEY_PLACEHOLDER";

    private Api() {
    }

    /** POSTs the form fields (name, value, …) and returns the JSON answer. */
    public static JSONObject post(String url, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8));
    }

    /** GETs an address and returns its bytes. */
    public static byte[] get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            is.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Registers a phone user with the server's own SMS code; returns the register result. */
    public static JSONObject register(ActServer server, String phone, String password) throws Exception {
        post(Http_post.huoqu_url, "phonenum", phone);
        return post(Http_post.zhuce_url, "phonenum", phone, "password", DesAndBase64Util.encrypt(password, KEY),
                "verifyCode", server.latestCode(phone)).getJSONObject("result");
    }

    /** Registers a phone user and saves the login as LoginActivity does after a phone login. */
    public static JSONObject signIn(ActServer server, String phone, String password) throws Exception {
        JSONObject r = register(server, phone, password);
        JSONObject login = post(Http_post.login_url, "loginType", "0", "phonenum", phone,
                "password", DesAndBase64Util.encrypt(password, KEY)).getJSONObject("result");
        SharedPreferences.Editor e = prefs().edit();
        for (String k : new String[] {"token", "uid", "user_head_img", "phoneNum", "loginType"}) {
            e.putString(k, login.getString(k));
        }
        e.putString("nicheng", r.getString("nickName")).putString("pwd_s", DesAndBase64Util.encrypt(password, KEY))
                .putBoolean("islogin", true).commit();
        return login;
    }

    /** The app's "login" preferences. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }
}
