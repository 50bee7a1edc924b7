/*
 * Runs an in-process HTTP server that answers the app's account, profile, question, praise,
 * statistics and word APIs from in-memory state and a Bank read from a data directory. exchange
 * picks an Api by path, merges query and body fields (form or multipart) into a Req, runs the
 * handler while holding the instance's monitor so that one request at a time touches the maps, and
 * writes the answer as JSON through Wire. Paths under /ActData serve uploaded avatars and the data
 * directory's view and media files. Token-guarded handlers call auth, which ages tokens by clock,
 * and answer STALE when it fails.
 */
package cn.torrofen.actapp.server;

import static cn.torrofen.actapp.server.Wire.obj;

import cn.torrofen.actapp.server.Bank.Question;
import cn.torrofen.actapp.server.Bank.Word;
import cn.torrofen.actapp.tools.Http_post;
import cn.torrofen.actapp.tools.My_url;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongSupplier;

/**
 * Stand-in for the app's server at My_url.CESHI_URL, on the paths tools.Http_post names. Keeps users, codes, tokens,
 * praises, query records and avatars in memory; reads questions and words from bank.txt in stubs/server/data (from
 * the working directory) or in the directory the system property actserver.data names.
 * Every API answer is {"code":"1"|"0","message":...,"result":object or ""}.
 */
public final class ActServer {
    /**
     * Thirty minutes. auth rejects a token once clock minus its issue time reaches this value, so
     * a token issued at 0 fails at exactly 1,800,000 ms.
     */
    public static final long TOKEN_TTL_MILLIS = 30 * 60 * 1000L;
    /**
     * The first value is how long after a code check resetPassword still accepts the number. The
     * test there is >, so an age of exactly 600,000 ms still passes. The second value is the
     * thirty days that queryStatistics counts as oneMonth.
     */
    static final long RESET_WINDOW_MILLIS = 10 * 60 * 1000L, MONTH_MILLIS = 30L * 24 * 60 * 60 * 1000;
    /**
     * Words per page in wordList, so page 2 shows matches 5 to 9.
     */
    static final int PAGE_SIZE = 5;
    /**
     * The avatar address given to new phone users and to platform users who send no picture.
     * exchange serves it from media/default.png in the data directory.
     */
    static final String BASE = My_url.CESHI_URL, DEFAULT_AVATAR = BASE + "/ActData/avatar/default.png";
    /**
     * queryStatistics names its result groups by these keys and indexes them by a Query's type.
     */
    static final String[] TYPE_KEYS = {"english", "mathematics", "reading", "scinece"}; // by questionType 0..3
    /**
     * The answer for a missing or expired token. The same object is built once and returned by
     * every handler that needs a login.
     */
    static final Object STALE = fail("登陆过时");

    /**
     * The instance that start hands out, read and written only under the class monitor in start
     * and stop.
     */
    private static ActServer running;

    /** The clock behind token expiry, the reset window and the statistics' month; tests may replace it. */
    public volatile LongSupplier clock = System::currentTimeMillis;

    /**
     * One account. loginType is "0" for phone sign-up and "1" to "3" for the platforms that login
     * accepts. password stays null for platform users, and changePassword refuses them for that
     * reason.
     */
    private static final class User {
        String uid, loginType, password, avatarFile; // avatarFile: name under /ActData/avatar/ of the uploaded image
        /**
         * newUser fills uid, phoneNum, nickName and user_head_img; updateUserInfo adds the other
         * keys.
         */
        final Map<String, String> info = new LinkedHashMap<>(); // what userInfo answers, under its keys
    }

    /**
     * One successful subjectDetail lookup. type indexes the four-element arrays in
     * queryStatistics, so it must be 0 to 3.
     */
    private record Query(String uid, int type, String classify, long at) { }

    private record Token(String uid, long issued) { }

    /** A request's text fields (form or multipart) and its file parts. */
    private static final class Req {
        final Map<String, String> fields = new HashMap<>();
        /**
         * File parts by field name, filled only for multipart bodies; updateHeadImage reads
         * "image".
         */
        final Map<String, byte[]> files = new HashMap<>();

        /** The first of these fields that was sent, trimmed; "" when none was. */
        String arg(String... names) {
            // Names are tried in order, so arg("phonenum", "phoneNum") prefers the lower-case
            // field. A field sent empty still counts as sent and yields "", even if a later name
            // has a value.
            for (String n : names) if (fields.get(n) != null) return fields.get(n).trim();
            return "";
        }
    }

    /**
     * A handler. It gets the parsed request and returns the object that Wire.json serialises, and
     * exchange calls it under the server's monitor.
     */
    private interface Api { Object call(Req r); }

    private final Bank bank;
    private final HttpServer http;
    private final ExecutorService pool;
    /**
     * Keyed by URL path only, so a request matches whatever its host or query string.
     */
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();     // uid -> user
    private final Map<String, String> uidByPhone = new HashMap<>();
    private final Map<String, String> uidByPlatform = new HashMap<>(); // loginType + ":" + platform uid -> uid
    /**
     * Each getVerifyCode or forgetPassword call replaces the number's code. register and
     * checkVerifyCode remove the code once it matches, so a code works once.
     */
    private final Map<String, String> codes = new HashMap<>();         // phone -> latest code
    private final Map<String, Long> resetAllowed = new HashMap<>();    // phone -> when its code was checked
    private final Map<String, Token> tokens = new HashMap<>();
    /**
     * A set, so a user's repeated praise counts once.
     */
    private final Map<String, Set<String>> praises = new HashMap<>();  // subjectId -> uids
    /**
     * Appended only by subjectDetail; queryStatistics scans all of it on each call.
     */
    private final List<Query> queries = new ArrayList<>();
    /**
     * Uploaded PNG bytes by file name under /ActData/avatar/. updateHeadImage drops a user's
     * previous file, so only the latest upload is kept.
     */
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * nextUid makes the first uid "10001" and rises by one per new user. avatarVersion numbers
     * uploads across all users.
     */
    private int nextUid = 10001, avatarVersion;

    // ---- start, stop and what tests may read ----

    /** Starts the server on My_url's port with empty state, or returns the one already running. */
    public static synchronized ActServer start() throws IOException {
        // The data directory is read only when an instance is created. An instance already running
        // keeps its own directory even if the property changes later.
        if (running == null) running = new ActServer(Paths.get(System.getProperty("actserver.data", "stubs/server/data")));
        return running;
    }

    /**
     * Stops listening at once and interrupts the handler threads. running is cleared only when
     * this is the instance start handed out, so a later start builds a fresh server with empty
     * state.
     */
    public void stop() {
        synchronized (ActServer.class) {
            http.stop(0);
            pool.shutdownNow();
            if (running == this) running = null;
        }
    }

    /** The latest verification code "sent" to a number, or null. */
    public synchronized String latestCode(String phone) { return codes.get(phone); }

    /** The uid of the phone user with this number, or null. */
    public synchronized String uidOfPhone(String phone) { return uidByPhone.get(phone); }

    /** What the server holds for a user: uid, loginType, phoneNum, password, nickName, user_head_img, sex,
     *  birthday, region, isTrain (unset ones left out); null for an unknown uid. */
    public synchronized Map<String, String> profile(String uid) {
        User u = users.get(uid);
        if (u == null) return null;
        // Works on a copy of info, so callers never change the held user. loginType and password
        // are kept outside info, and password is added only when set, which means phone users.
        Map<String, String> m = new LinkedHashMap<>(u.info);
        m.put("loginType", u.loginType);
        if (u.password != null) m.put("password", u.password);
        return m;
    }

    /** How many users praised the question with this subjectId. */
    public synchronized int praiseCount(String subjectId) { return praises.getOrDefault(subjectId, Set.of()).size(); }

    /**
     * Joining its own thread never returns, which keeps the process up; the handler threads are
     * daemons and would not keep it alive on their own.
     */
    public static void main(String[] args) throws Exception {
        ActServer s = start();
        System.out.println("ActServer listening at " + BASE + " (data: " + s.bank.dir.toAbsolutePath().normalize() + ")");
        Thread.currentThread().join();
    }

    private ActServer(Path dataDir) throws IOException {
        bank = new Bank(dataDir);
        route(Http_post.iszhuce_url, this::isRegistered);
        route(Http_post.huoqu_url, this::getVerifyCode);
        route(Http_post.zhuce_url, this::register);
        route(Http_post.login_url, this::login);
        route(Http_post.zh_dasong_url, this::forgetPassword);
        route(Http_post.zh_yanzheng_url, this::checkVerifyCode);
        route(Http_post.shezhi_pwd_url, this::resetPassword);
        route(Http_post.xiugai_pwd_url, this::changePassword);
        route(Http_post.gerenxinxi_url, this::userInfo);
        route(Http_post.xinxi_xiugai_url, this::updateUserInfo);
        route(Http_post.xiugaitouxiang_url, this::updateHeadImage);
        route(Http_post.chaxun_leixing_url, this::subjectCount);
        route(Http_post.chaxun_tihao_url, this::subjectList);
        route(Http_post.chaxun_xiangqing_url, this::subjectDetail);
        route(Http_post.dianzan_url, this::praise);
        route(Http_post.chaxun_tongji_url, this::queryStatistics);
        route(Http_post.chaxun_st_bianhao_url, this::wordQuestionNums);
        route(Http_post.chaxun_xiangjie_url, this::wordList);
        URI base = URI.create(BASE);
        // A BASE without a port binds 80. The host comes from BASE, so only that address listens.
        http = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort() < 0 ? 80 : base.getPort()), 0);
        // A cached pool of daemon threads named act-server, grown as concurrent requests need.
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "act-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        // One context serves every path, and exchange dispatches the request itself.
        http.createContext("/", this::exchange);
        http.start();
    }

    /**
     * Only the path of each Http_post URL is kept, to match exchange's lookup by the request path.
     */
    private void route(String url, Api api) { routes.put(URI.create(url).getPath(), api); }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), json = "application/json;charset=UTF-8";
        try {
            Api api = routes.get(path);
            if (api != null) {
                Req r = new Req();
                // Query-string fields are parsed into the same map before the body fields.
                Wire.parseForm(ex.getRequestURI().getRawQuery(), r.fields);
                byte[] body = ex.getRequestBody().readAllBytes();
                // String.valueOf turns a missing header into "null", so a request without
                // Content-Type is parsed as a form.
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (ct.toLowerCase().startsWith("multipart/form-data")) Wire.parseMultipart(body, ct, r.fields, r.files);
                else Wire.parseForm(new String(body, StandardCharsets.UTF_8), r.fields);
                Object answer;
                // The handler runs under this lock, which also guards the avatar read below and
                // the public accessors.
                synchronized (this) { answer = api.call(r); }
                send(ex, 200, json, Wire.json(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/ActData/avatar/")) {
                byte[] img;
                // 16 is the length of "/ActData/avatar/", leaving the file name, e.g.
                // "10001-1.png".
                synchronized (this) { img = avatars.get(path.substring(16)); }
                if (img != null) send(ex, 200, "image/png", img);
                else if (path.equals("/ActData/avatar/default.png")) file(ex, "media", "default.png");
                else send(ex, 404, "text/plain", new byte[0]);
            } else if (path.startsWith("/ActData/view/")) {
                // 14 strips "/ActData/view/".
                file(ex, "view", path.substring(14));
            } else if (path.startsWith("/ActData/media/")) {
                // 15 strips "/ActData/media/".
                file(ex, "media", path.substring(15));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            // A RuntimeException from parsing or from a handler becomes a 400 with a code "0"
            // answer that carries the exception text; an IOException propagates instead.
            send(ex, 400, json, Wire.json(fail("请求有误: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            // The exchange is closed on every path, including after a failed send.
            ex.close();
        }
    }

    /** A file of the data directory's folder, with its content type. */
    private void file(HttpExchange ex, String folder, String name) throws IOException {
        Path f = bank.dir.resolve(folder).resolve(name);
        // The name is limited to letters, digits, '.', '_' and '-', so it holds no path separator,
        // and only regular files are served. Anything else gets an empty 404.
        if (!name.matches("[A-Za-z0-9._-]+") || !Files.isRegularFile(f)) { send(ex, 404, "text/plain", new byte[0]); return; }
        String type = name.endsWith(".html") ? "text/html;charset=UTF-8" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange that no body follows. A length of 0 would mean
        // chunked, so empty bodies must pass -1.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static Object ok(String message, Object result) { return obj("code", "1", "message", message, "result", result); }

    /**
     * fail always puts "" as the result, unlike the answers that forgetPassword and
     * queryStatistics build by hand without one.
     */
    private static Object fail(String message) { return obj("code", "0", "message", message, "result", ""); }

    // ---- accounts ----

    private String sendCode(String phone) {
        // %06d pads to six digits, so a draw of 42 gives "000042".
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        // The code is only printed and flushed, so a watching process sees it at once. It is also
        // returned to the caller.
        System.out.println("SMS to " + phone + ": " + code);
        System.out.flush();
        return code;
    }

    /** The user of a live token, or null. */
    private User auth(Req r) {
        Token t = tokens.get(r.arg("token"));
        // An unknown or empty token gives null, and so does an age at or above TOKEN_TTL_MILLIS.
        // Otherwise the user is looked up by the token's uid.
        return t == null || clock.getAsLong() - t.issued() >= TOKEN_TTL_MILLIS ? null : users.get(t.uid());
    }

    private Object loggedIn(User u, String message) {
        // 32 hex characters: a random UUID without its dashes.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Token(u.uid, clock.getAsLong())); // earlier tokens stay valid until they expire
        // The name, picture and number are read from info, so they reflect profile edits. phoneNum
        // is "" for platform users.
        return ok(message, obj("token", token, "uid", u.uid, "user_head_img", u.info.get("user_head_img"),
                "nickName", u.info.get("nickName"), "phoneNum", u.info.get("phoneNum"), "loginType", u.loginType));
    }

    private User newUser(String loginType, String phone, String nickName, String head) {
        User u = new User();
        u.uid = Integer.toString(nextUid++);
        u.loginType = loginType;
        u.info.put("uid", u.uid);
        u.info.put("phoneNum", phone);
        u.info.put("nickName", nickName);
        u.info.put("user_head_img", head);
        users.put(u.uid, u);
        return u;
    }

    private Object isRegistered(Req r) {
        String phone = r.arg("phoneNum", "phonenum");
        if (phone.isEmpty()) return fail("手机号不能为空");
        // Code 1 means the number is free; code 0 means it is taken.
        return uidByPhone.containsKey(phone) ? fail("该手机号已注册") : ok("该手机号可以注册", "");
    }

    private Object getVerifyCode(Req r) {
        String phone = r.arg("phonenum", "phoneNum");
        // Each call replaces the number's previous code, whether or not the number is registered.
        return phone.isEmpty() ? fail("手机号不能为空") : ok("验证码已发送", obj("verifyCode", sendCode(phone)));
    }

    private Object register(Req r) {
        String phone = r.arg("phonenum", "phoneNum"), pwd = r.arg("password");
        if (phone.isEmpty()) return fail("手机号不能为空");
        if (pwd.isEmpty()) return fail("密码不能为空");
        if (uidByPhone.containsKey(phone)) return fail("该手机号已注册");
        if (!codes.containsKey(phone)) return fail("请先获取验证码");
        // A wrong code leaves the stored one in place, so the person can try again; only a match
        // removes it.
        if (!codes.get(phone).equals(r.arg("verifyCode"))) return fail("验证码错误");
        codes.remove(phone);
        // The nickname is "用户" plus the last four characters, e.g. 13800001234 gives 用户1234. A
        // shorter number is used whole.
        User u = newUser("0", phone, "用户" + phone.substring(Math.max(0, phone.length() - 4)), DEFAULT_AVATAR);
        u.password = pwd;
        uidByPhone.put(phone, u.uid);
        // A new user is signed in at once, with the same answer login gives.
        return loggedIn(u, "注册成功");
    }

    private Object login(Req r) {
        String type = r.arg("loginType");
        if (type.isEmpty() || type.equals("0")) {
            User u = users.get(uidByPhone.get(r.arg("phonenum", "phoneNum")));
            // uidByPhone holds only phone users, who always have a password. An unknown number
            // looks up users.get(null), which gives null.
            if (u == null || !u.password.equals(r.arg("password"))) return fail("用户名或密码错误");
            return loggedIn(u, "登录成功");
        }
        // t is 0, 1 or 2 for loginType 1, 2 or 3, and picks the default nickname below.
        int t = List.of("1", "2", "3").indexOf(type);
        if (t < 0) return fail("不支持的登录方式");
        // Accounts are keyed by type and platform uid, so the same uid on two platforms makes two
        // users.
        String key = type + ":" + r.arg("uid");
        if (r.arg("uid").isEmpty()) return fail("缺少第三方账号");
        // A returning account keeps the name and picture it holds, whatever this request sends.
        User u = users.get(uidByPlatform.get(key));
        if (u == null) { // first sign-in with this account: keep the platform's name and picture
            String nick = r.arg("nickname", "nickName"), head = r.arg("user_head_img");
            u = newUser(type, "", nick.isEmpty() ? new String[] {"QQ用户", "微信用户", "微博用户"}[t] : nick,
                    head.isEmpty() ? DEFAULT_AVATAR : head);
            uidByPlatform.put(key, u.uid);
        }
        return loggedIn(u, "登录成功");
    }

    private Object forgetPassword(Req r) {
        String phone = r.arg("phonenum", "phoneNum");
        // ZhaohuiActivity parses "result" only when the answer has one: a refusal here carries none.
        if (phone.isEmpty()) return obj("code", "0", "message", "手机号不能为空");
        if (!uidByPhone.containsKey(phone)) return obj("code", "0", "message", "该手机号未注册");
        // sendCode replaces any code that getVerifyCode sent, so checkVerifyCode expects this one.
        return ok("验证码已发送", obj("verifyCode", sendCode(phone)));
    }

    private Object checkVerifyCode(Req r) {
        String phone = r.arg("phonenum", "phoneNum");
        if (!codes.containsKey(phone)) return fail("请先获取验证码");
        if (!codes.get(phone).equals(r.arg("verifyCode"))) return fail("验证码错误");
        codes.remove(phone);
        // Opens the reset window for this number, measured from now.
        resetAllowed.put(phone, clock.getAsLong());
        return ok("验证成功", "");
    }

    private Object resetPassword(Req r) {
        String phone = r.arg("phonenum", "phoneNum"), pwd = r.arg("newpassword");
        Long checked = resetAllowed.get(phone);
        // With a check at 0, a reset at 600,000 passes and one at 600,001 fails.
        if (checked == null || clock.getAsLong() - checked > RESET_WINDOW_MILLIS) return fail("请先验证手机号");
        User u = users.get(uidByPhone.get(phone));
        if (u == null) return fail("该手机号未注册");
        // An empty password fails without closing the window, so the person may retry.
        if (pwd.isEmpty()) return fail("密码不能为空");
        u.password = pwd;
        // The window closes after one reset, so a second reset needs a new code.
        resetAllowed.remove(phone);
        return ok("密码设置成功", "");
    }

    private Object changePassword(Req r) {
        // The user is found by the uid field, and the old password must match.
        User u = users.get(r.arg("uid"));
        if (u == null) return fail("用户不存在");
        if (u.password == null) return fail("第三方账号没有密码");
        if (r.arg("newpassword").isEmpty()) return fail("新密码不能为空");
        if (!u.password.equals(r.arg("oldpassword"))) return fail("原密码错误");
        u.password = r.arg("newpassword");
        return ok("密码修改成功，请重新登录", "");
    }

    // ---- profile ----

    private Object userInfo(Req r) {
        User u = auth(r);
        if (u == null) return STALE;
        return ok("获取成功", obj("userInfo", new LinkedHashMap<>(u.info)));
    }

    private Object updateUserInfo(Req r) {
        User u = auth(r);
        if (u == null) return STALE;
        // An empty uid field skips this check; a non-empty one must name the token's owner.
        if (!r.arg("uid").isEmpty() && !r.arg("uid").equals(u.uid)) return fail("用户不符");
        Map<String, String> in;
        try {
            in = Wire.parseFlat(r.arg("userInfos"));
        } catch (RuntimeException e) {
            return fail("userInfos 格式错误");
        }
        // "[01]?" also accepts the empty string, which then leaves the held value unchanged.
        if (!in.getOrDefault("sex", "").trim().matches("[01]?")) return fail("性别取值错误");
        if (!in.getOrDefault("isTrain", "").trim().matches("[01]?")) return fail("培训情况取值错误");
        // Keys other than these five are dropped, so uid, phoneNum and user_head_img can't change
        // here.
        for (String k : List.of("nickName", "sex", "birthday", "region", "isTrain")) { // empty ones keep what is held
            String v = in.getOrDefault(k, "").trim();
            if (!v.isEmpty()) u.info.put(k, v);
        }
        return ok("修改成功", "");
    }

    private Object updateHeadImage(Req r) {
        User u = auth(r);
        if (u == null) return STALE;
        if (!r.arg("uid").isEmpty() && !r.arg("uid").equals(u.uid)) return fail("用户不符");
        byte[] img = r.files.get("image");
        if (img == null || img.length == 0) return fail("没有收到图片");
        // Requires at least eight bytes but checks only the first four against the PNG signature.
        if (img.length < 8 || (img[0] & 0xff) != 0x89 || img[1] != 'P' || img[2] != 'N' || img[3] != 'G') return fail("头像须为PNG图片");
        // The previous upload is removed, so its old address then answers 404.
        if (u.avatarFile != null) avatars.remove(u.avatarFile);
        u.avatarFile = u.uid + "-" + (++avatarVersion) + ".png"; // a new address each time, so image caches reload
        avatars.put(u.avatarFile, img);
        // The full BASE URL is stored, and exchange serves it back from avatars.
        u.info.put("user_head_img", BASE + "/ActData/avatar/" + u.avatarFile);
        return ok("头像修改成功", obj("user_head_img", u.info.get("user_head_img")));
    }

    // ---- questions ----

    private Object subjectCount(Req r) {
        if (auth(r) == null) return STALE;
        Map<String, Object> res = new LinkedHashMap<>();
        for (String type : new String[] {"OG", "RT"}) {
            List<String> series = bank.series(type);
            // Counts questions whose series belongs to this type. For example, 3 OG series holding
            // 40 questions give setCount "3" and sumCount "40".
            long sum = bank.questions.stream().filter(q -> series.contains(q.series)).count();
            res.put(type.toLowerCase(), obj("setCount", String.valueOf(series.size()), "sumCount", String.valueOf(sum)));
        }
        return ok("获取成功", res);
    }

    private Object subjectList(Req r) {
        if (auth(r) == null) return STALE;
        String type = r.arg("type");
        // Any type other than OG or RT fails.
        return type.equals("OG") || type.equals("RT") ? ok("获取成功", obj("subject", bank.series(type))) : fail("类型错误");
    }

    private Object subjectDetail(Req r) {
        User u = auth(r);
        if (u == null) return STALE;
        Question q;
        try {
            // A questionType or subjectNum that is not an integer is treated as not found.
            q = bank.find(r.arg("questionNum"), Integer.parseInt(r.arg("questionType")), Integer.parseInt(r.arg("subjectNum")));
        } catch (NumberFormatException e) {
            q = null;
        }
        if (q == null) return fail("没有找到该题目");
        // Every successful lookup is recorded for queryStatistics, repeats included.
        queries.add(new Query(u.uid, q.type, q.classify, clock.getAsLong()));
        Set<String> fans = praises.getOrDefault(q.id, Set.of());
        // The audio always gets a media URL; the image gets one only when the question has an
        // image.
        return ok("获取成功", obj("subjectId", q.id, "subjectClassify", q.classify, "subjectText", q.text,
                "allOption", q.options, "correctOption", q.correct, "subjectAudio", BASE + "/ActData/media/" + q.audio,
                "subjectAudioTime", String.valueOf(q.audioSeconds),
                "subjectImage", q.image.isEmpty() ? "" : BASE + "/ActData/media/" + q.image,
                "praiseCount", String.valueOf(fans.size()), "isPraise", fans.contains(u.uid) ? "1" : "0"));
    }

    private Object praise(Req r) {
        User u = auth(r);
        if (u == null) return STALE;
        Question q = bank.byId(r.arg("subjectId"));
        if (q == null) return fail("没有找到该题目");
        // The set is created on the first praise. add returns false for a repeat, which keeps the
        // count and changes the message.
        Set<String> fans = praises.computeIfAbsent(q.id, k -> new HashSet<>());
        return ok(fans.add(u.uid) ? "点赞成功" : "您已点赞", obj("praiseCount", String.valueOf(fans.size())));
    }

    private Object queryStatistics(Req r) {
        User u = auth(r);
        if (u == null) return STALE;
        String time = r.arg("time");
        if (!time.equals("allTime") && !time.equals("oneMonth")) return fail("时间参数错误");
        // Long.MIN_VALUE lets every record through for allTime. oneMonth keeps records at or after
        // now minus thirty days.
        long since = time.equals("allTime") ? Long.MIN_VALUE : clock.getAsLong() - MONTH_MILLIS;
        List<Map<String, Integer>> counts = List.of(new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>());
        int[] totals = new int[4];
        for (Query q : queries) {
            // Only this user's records count.
            if (!q.uid().equals(u.uid) || q.at() < since) continue;
            totals[q.type()]++;
            counts.get(q.type()).merge(q.classify(), 1, Integer::sum);
        }
        // No queries: an answer without a result, which ChaxuntongjiActivity draws as its placeholder ring.
        if (totals[0] + totals[1] + totals[2] + totals[3] == 0) return obj("code", "1", "message", "暂无查询记录");
        Map<String, Object> res = new LinkedHashMap<>();
        // This order fixes the key order of the result, and every type appears even with zero
        // records.
        for (int type : new int[] {1, 0, 3, 2}) { // mathematics, english, scinece, reading
            List<Object> list = new ArrayList<>(); // most queried first
            // Ties are broken by classify name, so {b=2, a=2, c=5} lists c, then a, then b.
            counts.get(type).entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                    .forEach(e -> list.add(obj("classification_one", e.getKey(), "query_count", String.valueOf(e.getValue()))));
            res.put(TYPE_KEYS[type], obj("browTotalCount", String.valueOf(totals[type]), "classifications", list));
        }
        return ok("获取成功", res);
    }

    // ---- words ----

    private Object wordQuestionNums(Req r) {
        // Keeps the series of bank.seriesType that have at least one word, in that map's iteration
        // order. This handler needs no token.
        return ok("获取成功", obj("questionNums", bank.seriesType.keySet().stream()
                .filter(s -> bank.words.stream().anyMatch(w -> w.series().equals(s))).toList()));
    }

    private Object wordList(Req r) {
        if (auth(r) == null) return STALE;
        String series = r.arg("questionNum"), passage = r.arg("questionPassage");
        int page;
        try {
            // A missing page means page 1. A non-number becomes 0 so that it fails the check
            // below.
            page = r.arg("page").isEmpty() ? 1 : Integer.parseInt(r.arg("page"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1) return fail("页码错误");
        List<Word> match = new ArrayList<>();
        for (Word w : bank.words)
            if ((series.isEmpty() || series.equals("allQuestionNum") || series.equals(w.series()))
                    && (passage.isEmpty() || passage.equals("allArticleNum") || passage.equals(w.passage()))) match.add(w);
        List<Object> infos = new ArrayList<>();
        // Page p shows matches (p-1)*5 to p*5-1. With 12 matches, page 3 shows matches 10 and 11,
        // and page 4 is empty.
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(match.size(), page * PAGE_SIZE); i++) {
            Word w = match.get(i);
            infos.add(obj("word", w.word(), "wordEnglish", w.english(), "wordChinese", w.chinese(), "wordExample", w.example()));
        }
        // pageCount rounds up, so 12 matches give (12+4)/5 = 3. A page past the end still answers
        // code 1 with an empty list.
        return ok(infos.isEmpty() ? "没有更多单词" : "获取成功",
                obj("pageCount", String.valueOf((match.size() + PAGE_SIZE - 1) / PAGE_SIZE), "wordInfos", infos));
    }
}
