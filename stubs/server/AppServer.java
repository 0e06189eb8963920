/*
 * Replacement for the servers this app talks to, which cannot be had here: the app server
 * www.app-server.example, the shop www.shop.example and WeChat's OAuth API api.weixin.qq.com.
 * One in-process server, HTTPS on 127.0.0.1:443 (key and certificate from the javax.net.ssl.keyStore
 * settings); the JVM settings in pom.xml (stubs/hosts, the truststore) point the app's URLs at it. The app server and the shop are routed by the "s" query parameter.
 * State is in memory: accounts by phone, SMS codes (printed in place of being sent), hashed
 * passwords, WeChat tokens and bindings; goods and orders come from stubs/orders.tsv.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public final class AppServer implements HttpHandler {
    /** Phones that have a password, for trying password sign-in and a password reset. */
    public static final String[] DEMO_PHONES = {"13800138000", "13800138001"};
    public static final String DEMO_PASSWORD = "yangtuo123";
    private static final long SMS_INTERVAL = 60 * 1000;
    private static final long SMS_VALIDITY = 5 * 60 * 1000;
    private static final String PAY_KEY = "stub-pay-key";
    /** The one WeChat account on the phone. */
    private static final String OPENID = "o_yangtuo_phone_user";
    private static final String UNIONID = "u_yangtuo_phone_user";

    private static AppServer instance;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, long[]> smsCodes = new HashMap<String, long[]>(); // phone -> {code, sent at}
    private final Map<String, String> wxBindings = new HashMap<String, String>(); // unionid -> phone
    private final Set<String> usedAuthCodes = new HashSet<String>();
    private final Set<String> accessTokens = new HashSet<String>();
    private final Set<String> refreshTokens = new HashSet<String>();
    private final Map<String, String[]> orders = new HashMap<String, String[]>();
    private int nextUserId = 10001;

    private static class Account {
        String userId;
        String salt;
        String passwordHash;
    }

    /**
     * Starts the server once per JVM (the flag is a system property, so it holds across class
     * loaders).
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("stub.server.started") != null) {
            return;
        }
        AppServer server = new AppServer();
        for (String line : Files.readAllLines(Paths.get("stubs/orders.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] order = line.split("\t");
                server.orders.put(order[0], order);
            }
        }
        for (String phone : DEMO_PHONES) {
            server.setPassword(server.account(phone), DEMO_PASSWORD);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        https.createContext("/", server);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        instance = server;
        System.setProperty("stub.server.started", "true");
    }

    /**
     * The phone's SMS inbox: the last code sent to that phone, or null.
     */
    public static String smsInbox(String phone) {
        synchronized (instance) {
            long[] sms = instance.smsCodes.get(phone);
            return sms == null ? null : String.format("%06d", sms[0]);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            Map<String, String> params = params(exchange);
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            synchronized (this) {
                if (host.startsWith("api.weixin.qq.com")) {
                    answer = weChat(exchange.getRequestURI().getPath(), params);
                } else {
                    answer = route(params.get("s") + " " + exchange.getRequestMethod(), params);
                }
            }
            if (answer == null) {
                status = 404;
                answer = new JSONObject().put("message", "not found");
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject route(String route, Map<String, String> p) throws JSONException {
        String phone = p.get("phone");
        switch (route) {
            case "/mobile/login/sendSms GET":
                return sendSms(phone);
            case "/mobile/login/login POST": {
                Account account = accounts.get(phone);
                if ("sms".equals(p.get("type"))) {
                    if (!checkSms(phone, p.get("smsCode"), true)) {
                        return message("验证码错误或已过期");
                    }
                    return signedIn(account == null ? "registration success" : "login success", account(phone));
                }
                if ("password".equals(p.get("type")) && account != null && account.passwordHash != null
                        && account.passwordHash.equals(hash(account.salt, p.get("password")))) {
                    return signedIn("login success", account);
                }
                return message("手机号或密码错误");
            }
            case "/mobile/login/retrieve POST":
            case "/mobile/login/retrieve PUT": {
                boolean reset = route.endsWith("PUT");
                if (!accounts.containsKey(phone)) {
                    return message("该手机号还没有注册");
                }
                if (reset && (p.get("password") == null || p.get("password").isEmpty())) {
                    return message("请输入新密码");
                }
                if (!checkSms(phone, p.get("smsCode"), reset)) {
                    return message("验证码错误或已过期");
                }
                if (!reset) {
                    return message("successful verification");
                }
                setPassword(accounts.get(phone), p.get("password"));
                return message("password reset complete");
            }
            case "/mobile/wx_login/login POST": {
                String bound = wxBindings.get(new JSONObject(p.get("data")).getString("unionid"));
                return bound == null ? message("redirect url") : signedIn("login success", accounts.get(bound));
            }
            case "/mobile/wx_login/bind POST": {
                String unionid = new JSONObject(p.get("data")).getString("unionid");
                if (!checkSms(phone, p.get("smsCode"), true)) {
                    return message("验证码错误或已过期");
                }
                wxBindings.put(unionid, phone);
                return signedIn("bind success", account(phone));
            }
            case "/mobile/we_chat_pay/pay POST":
                return payOrder(p.get("order_no"));
            case "/mobile/vip_pay/wxpay POST":
                for (Account account : accounts.values()) {
                    if (account.userId.equals(p.get("user_id"))) {
                        return prepay();
                    }
                }
                return null;
        }
        return null;
    }

    private JSONObject sendSms(String phone) throws JSONException {
        if (phone == null || !phone.matches("[0-9]{11}")) {
            return new JSONObject().put("Code", "MOBILE_NUMBER_ILLEGAL");
        }
        long[] last = smsCodes.get(phone);
        long now = System.currentTimeMillis();
        if (last != null && now - last[1] < SMS_INTERVAL) {
            return new JSONObject().put("Code", "BUSINESS_LIMIT_CONTROL");
        }
        long code = random.nextInt(1000000);
        smsCodes.put(phone, new long[]{code, now});
        // The SMS gateway's replacement: the code is printed, not sent.
        System.out.println(String.format("[SMS to %s] 验证码 %06d", phone, code));
        return new JSONObject().put("Code", "OK");
    }

    private boolean checkSms(String phone, String code, boolean useUp) {
        long[] sms = smsCodes.get(phone);
        if (sms == null || code == null || System.currentTimeMillis() - sms[1] > SMS_VALIDITY
                || !code.equals(String.format("%06d", sms[0]))) {
            return false;
        }
        if (useUp) {
            // Keeps the send time, so a new code still waits out the interval.
            sms[0] = -1;
        }
        return true;
    }

    private JSONObject payOrder(String orderNo) throws JSONException {
        if (orderNo == null || orderNo.trim().isEmpty()) {
            return new JSONObject().put("code", -1);
        }
        String[] order = orders.get(orderNo);
        if (order == null) {
            return new JSONObject().put("code", -2);
        }
        int quantity = Integer.parseInt(order[2]);
        int stock = Integer.parseInt(order[5]);
        int code = order[3].equals("1") ? -3 : order[4].equals("0") ? -4 : stock == 0 ? -5 : stock < quantity ? -6 : 0;
        if (code == 0) {
            return prepay();
        }
        JSONObject answer = new JSONObject().put("code", code);
        if (code <= -4) {
            answer.put("message", new JSONObject().put("goods_name", order[1]));
        }
        return answer;
    }

    /**
     * Prepay fields for WeChat Pay, signed with MD5 over the sorted fields and the key.
     */
    private JSONObject prepay() throws JSONException {
        Map<String, String> fields = new TreeMap<String, String>();
        fields.put("appid", "YOUR_WX_APP_ID");
        fields.put("partnerid", "YOUR_WX_PARTNER_ID");
        // The prepay id is made here rather than obtained from WeChat Pay.
        fields.put("prepayid", "wx" + token());
        fields.put("noncestr", token());
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("package", "Sign=WXPay");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        String sign = digest("MD5", signed.append("key=").append(PAY_KEY).toString()).toUpperCase();
        return new JSONObject(fields).put("sign", sign);
    }

    private JSONObject weChat(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/sns/oauth2/access_token": {
                String code = p.get("code");
                // Any non-empty code is taken once, whether or not it was issued, and it never
                // lapses; WeChat rejects codes it did not issue.
                if (code == null || code.isEmpty() || !usedAuthCodes.add(code)) {
                    return new JSONObject().put("errcode", 40163).put("errmsg", "code been used");
                }
                String refreshToken = token();
                refreshTokens.add(refreshToken);
                return accessToken(refreshToken).put("unionid", UNIONID);
            }
            case "/sns/oauth2/refresh_token":
                // Refresh tokens stay valid for as long as the server runs, unlike WeChat's, which
                // lapse.
                if (!refreshTokens.contains(p.get("refresh_token"))) {
                    return new JSONObject().put("errcode", 40030).put("errmsg", "invalid refresh_token");
                }
                return accessToken(p.get("refresh_token"));
            case "/sns/userinfo":
                if (!accessTokens.contains(p.get("access_token")) || !OPENID.equals(p.get("openid"))) {
                    return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential");
                }
                // Every accepted token gets this same fixed profile, since only one WeChat account
                // exists here.
                return new JSONObject().put("openid", OPENID).put("nickname", "羊驼粉丝").put("sex", 1)
                        .put("province", "Guangdong").put("city", "Shenzhen").put("country", "CN")
                        .put("headimgurl", "").put("unionid", UNIONID);
        }
        return null;
    }

    private JSONObject accessToken(String refreshToken) throws JSONException {
        String accessToken = token();
        // Access tokens are never dropped, so they keep working past the 7200 seconds that
        // expires_in announces, unlike WeChat's.
        accessTokens.add(accessToken);
        return new JSONObject().put("access_token", accessToken).put("expires_in", 7200)
                .put("refresh_token", refreshToken).put("openid", OPENID).put("scope", "snsapi_userinfo");
    }

    private JSONObject signedIn(String message, Account account) throws JSONException {
        return message(message).put("user_id", account.userId).put("password_token", token());
    }

    private static JSONObject message(String message) throws JSONException {
        return new JSONObject().put("message", message);
    }

    /** The account of a phone, made if new. */
    private Account account(String phone) {
        Account account = accounts.get(phone);
        if (account == null) {
            account = new Account();
            account.userId = String.valueOf(nextUserId++);
            accounts.put(phone, account);
        }
        return account;
    }

    private void setPassword(Account account, String password) {
        account.salt = token();
        account.passwordHash = hash(account.salt, password);
    }

    private static String hash(String salt, String password) {
        return digest("SHA-256", salt + ":" + password);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String token() {
        return new BigInteger(128, random).toString(16);
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        InputStream in = exchange.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
