/*
 * Stands in for the app's server (stubs/, not the real service): a small in-memory HTTP/HTTPS
 * server for tests, answering the app's /i/api/ calls, its photo URLs and share pages, and plain
 * stand-ins for the WeChat and Weibo sign-in APIs. Routing is by path only; host names do not matter.
 * The /i/api/ calls carry tokens and are answered over HTTPS only.
 */
package com.jalmetia.thatime.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, String> wxTokens = new ConcurrentHashMap<>(); // access_token -> code
    private static final Map<String, Map<String, String>> lastCalls = new ConcurrentHashMap<>();
    private static final Set<String> failing = ConcurrentHashMap.newKeySet();
    private static volatile String wxSex = "1";
    private static boolean started;

    private StubServer() { }

    // ---- public API for tests ----

    /**
     * Starts the server once per JVM: HTTP on port 80 and, when the system property
     * javax.net.ssl.trustStore names a keystore (password javax.net.ssl.trustStorePassword), HTTPS
     * on port 443 with that keystore's key.
     */
    public static synchronized void start() {
        if (started) return;
        ExecutorService pool = Executors.newFixedThreadPool(6, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
            http.createContext("/", StubServer::handle);
            http.setExecutor(pool);
            String store = System.getProperty("javax.net.ssl.trustStore");
            HttpsServer https = null;
            if (store == null || store.isEmpty()) {
                System.err.println("[stub server] javax.net.ssl.trustStore not set: HTTPS (port 443) not started");
            } else {
                https = HttpsServer.create(new InetSocketAddress(443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(store)));
                https.createContext("/", StubServer::handle);
                https.setExecutor(pool);
            }
            http.start();
            if (https != null) https.start();
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start", e);
        }
        started = true;
    }

    /** The last SMS code sent to that mobile and not yet used, or null. */
    public static String smsCode(String mobile) { return DiaryStore.smsCode(mobile); }

    /** The member with that mobile (made if new) gets that name; returns its token. */
    public static String signUp(String mobile, String name) { return DiaryStore.signUp(mobile, name); }

    /** As Diary/SaveWithPhoto (specDate "yyyy-MM-dd HH:mm:ss" or with 'T'); returns the DiaryId. */
    public static String saveDiary(String token, String specDate, String content, String city, byte[] photo) {
        return DiaryStore.saveDiary(token, specDate, content, city, photo);
    }

    /** Records a visit to that diary at that time; an empty name becomes "游客". */
    public static void visit(String diaryId, String name, String avatar, long timeMillis) {
        DiaryStore.visit(diaryId, name, avatar, timeMillis);
    }

    /** The parameters of the last call of that API (as "Member/WeixinLogin"), or null. */
    public static Map<String, String> lastCall(String api) { return lastCalls.get(api); }

    /** The next call of each of these APIs fails with HTTP 500, as a server error or a broken network would. */
    public static void failNext(String... apis) { failing.addAll(Arrays.asList(apis)); }

    /** The sex the WeChat stand-in gives its user ("1", "2", "0", or null for none). */
    public static void wechatSex(String sex) { wxSex = sex; }

    // ---- hosting ----

    private static SSLContext sslContext(String store) throws Exception {
        String pass = System.getProperty("javax.net.ssl.trustStorePassword", "");
        KeyStore ks = KeyStore.getInstance(new File(store), pass.toCharArray()); // JKS or PKCS12, probed
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, params, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
            }
            String api = path.startsWith("/i/api/") ? path.substring("/i/api/".length()) : null;
            if (api != null && !(ex instanceof HttpsExchange)) {
                json(ex, 403, DiaryStore.fail("请使用 HTTPS", 403));
            } else if (api != null && failing.remove(api)) {
                json(ex, 500, DiaryStore.fail("服务器错误", 500));
            } else if (api != null) {
                lastCalls.put(api, params);
                json(ex, 200, DiaryStore.call(api, params, files));
            } else if (path.startsWith("/files/")) {
                byte[] b = DiaryStore.blob(path.substring("/files/".length()));
                if (b == null) send(ex, 404, "text/plain; charset=utf-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, DiaryStore.isPng(b) ? "image/png" : "image/jpeg", b);
            } else if (path.equals("/m/Home/About")) {
                html(ex, 200, "关于那时", "<h1>那时 Thatime</h1><p>那时: 帮你留住回忆。每天一张照片、几句话，"
                        + "记下当天的心情与所在的城市；日后翻看，那时的光景仍在眼前。</p>");
            } else if (path.startsWith("/m/") && path.length() > 3) {
                sharePage(ex, path.substring(3), params);
            } else if (path.equals("/sns/oauth2/access_token")) {
                // Any non-empty code is accepted, and the same code can be used again, while
                // appid, secret and grant_type are never read. The WeChat service checks appid and
                // secret, and it takes each code only once.
                String code = params.get("code");
                if (code == null || code.isEmpty()) {
                    json(ex, 200, DiaryStore.obj("errcode", 40029, "errmsg", "invalid code"));
                } else {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    wxTokens.put(token, code);
                    json(ex, 200, DiaryStore.obj("access_token", token, "expires_in", 7200, "refresh_token", token + "r",
                            "openid", "wx_" + code, "scope", "snsapi_userinfo", "unionid", "union_" + code));
                }
            } else if (path.equals("/sns/userinfo")) {
                // A token issued above stays valid for as long as the JVM runs, and the openid
                // parameter is not compared. WeChat access tokens expire after expires_in seconds,
                // and WeChat checks that they belong to that openid.
                String code = wxTokens.get(params.getOrDefault("access_token", ""));
                if (code == null) json(ex, 200, DiaryStore.obj("errcode", 40001, "errmsg", "invalid credential"));
                else json(ex, 200, DiaryStore.obj("openid", "wx_" + code, "unionid", "union_" + code, "nickname", "微信用户",
                        "headimgurl", "", "country", "中国", "province", "", "city", "", "sex", wxSex));
            } else if (path.equals("/2/users/show.json")) {
                // Any non-empty access_token is accepted without a check, and any uid gets the
                // same fixed profile back. Weibo validates the token and returns the real data of
                // that user.
                String token = params.get("access_token"), uid = params.get("uid");
                if (token == null || token.isEmpty() || uid == null || uid.isEmpty()) {
                    json(ex, 200, DiaryStore.obj("error", "missing access_token or uid", "error_code", 21301, "request", path));
                } else {
                    json(ex, 200, DiaryStore.obj("idstr", uid, "avatar_hd", "", "name", "微博用户", "gender", "m", "location", ""));
                }
            } else {
                json(ex, 404, DiaryStore.fail("没有这个地址: " + path, DiaryStore.ERR_UNKNOWN));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                json(ex, 500, DiaryStore.fail("服务器错误: " + t, 500));
            } catch (IOException ignored) {
                // the reply was already under way
            }
        } finally {
            ex.close();
        }
    }

    private static void sharePage(HttpExchange ex, String id, Map<String, String> params) throws IOException {
        Map<String, String> d = DiaryStore.diaryView(id);
        if (d == null) {
            html(ex, 404, "找不到日记", "<p>这篇日记不存在</p>");
            return;
        }
        DiaryStore.visit(id, params.get("Name"), params.get("Avatar"), System.currentTimeMillis());
        String img = d.get("PhotoUrl").isEmpty() ? "" : "<img src=\"" + esc(d.get("PhotoUrl")) + "\" style=\"max-width:100%\">";
        html(ex, 200, "那时 · " + d.get("SpecDate"), "<h1>" + esc(d.get("Name")) + "的那时</h1>" + img
                + "<p>" + esc(d.get("Content")) + "</p><p>" + esc(d.get("City")) + " · " + d.get("SpecDate") + "</p>");
    }

    // ---- request parsing ----

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(\"([^\"]+)\"|[^;\\s]+)");
    private static final Pattern NAME = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"");

    private static void parseMultipart(byte[] body, String type, Map<String, String> fields, Map<String, byte[]> files) {
        Matcher bm = BOUNDARY.matcher(type);
        if (!bm.find()) return;
        String boundary = bm.group(2) != null ? bm.group(2) : bm.group(1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int headerEnd = indexOf(body, blank, start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + blank.length;
            int end = indexOf(body, next, dataStart);
            if (end < 0) break;
            byte[] data = Arrays.copyOfRange(body, dataStart, end);
            Matcher nm = NAME.matcher(headers);
            if (nm.find()) {
                if (FILENAME.matcher(headers).find()) files.put(nm.group(1), data);
                else fields.put(nm.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- replies ----

    private static void json(HttpExchange ex, int status, Object reply) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, int status, String title, String bodyHtml) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>" + bodyHtml + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = bytes.length == 0 || "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, empty ? -1 : bytes.length);
        if (!empty) ex.getResponseBody().write(bytes);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
