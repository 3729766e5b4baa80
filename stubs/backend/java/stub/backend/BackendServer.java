// Stand-in for the app's backend server and its hosts (the API of HTTPURL and of the Vest screens' http.URL, the
// article pages of HTTPURL.wrap_url and URL.cg_article_detail, the picture host) and for Qiniu's upload host: one JDK
// HttpServer on 127.0.0.1. The endpoint work is in Backend (Vest: VestBackend), the upload protocol in QiniuStub.
// Tests and the start command use the Java API below.
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class BackendServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private volatile Backend backend;
    private volatile QiniuStub qiniu;
    private volatile boolean outage;
    private volatile String emptyReply;
    private volatile String outagePart;
    private volatile CountDownLatch held;
    private volatile String heldPart;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        reset();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on " + s.url() + "/  (zcfoul.domain=127.0.0.1:" + s.port() + "/)");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT" */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Sets the app's settings (zcfoul.domain, zcfoul.wrap_url, zcfoul.qiniu_host) to this server. */
    public BackendServer pointAppHere() {
        System.setProperty("zcfoul.domain", "127.0.0.1:" + port() + "/");
        System.setProperty("zcfoul.wrap_url", url() + "/weixin/article/article_detail");
        System.setProperty("zcfoul.qiniu_host", url());
        return this;
    }

    /** Drops all state (accounts, tokens, files, codes, ...) and loads the seed again; the port stays. */
    public synchronized BackendServer reset() {
        QiniuStub q = new QiniuStub(url());
        backend = new Backend(url(), q);
        qiniu = q;
        outage = false;
        emptyReply = null;
        outagePart = null;
        release();
        return this;
    }

    // ---- Java API for tests: the same work as the /operator/ endpoints ----

    /** While on, every request is answered 503 (the backend is unreachable); reset() turns it off. */
    public void outage(boolean on) {
        outage = on;
    }

    /** While set, this path is answered 200 with an empty body; reset() clears it. */
    public void emptyReply(String path) {
        emptyReply = path;
    }

    /** While set, requests whose path and query contain this text are answered 503; null or reset() ends it. */
    public void outage(String part) {
        outagePart = part;
    }

    /** Until release(), requests whose path and query contain this text ("" for all) wait before they are answered. */
    public void hold(String part) {
        heldPart = part;
        held = new CountDownLatch(1);
    }

    public void release() {
        CountDownLatch h = held;
        held = null;
        if (h != null) h.countDown();
    }

    /** The last SMS code issued to this phone (any type), or null. */
    public String lastCode(String phone) {
        return backend.lastCode(phone);
    }

    /** The id of the account with this phone, or null. */
    public String userId(String phone) {
        return backend.userId(phone);
    }

    /** state "2" publish, "3" reject (reason), "4" take down (reason). */
    public void reviewContribute(String articleId, String state, String reason) {
        operator("review_contribute", "article_id", articleId, "state", state, "reason", reason);
    }

    /** Reviews what the user has under review (field null = all; else "nickname", "description" or "avatar"). */
    public void reviewProfile(String userId, boolean pass, String field) {
        reviewProfile(userId, pass, field, null);
    }

    /** As above; a refusal's message gives reason (null = the standard text). */
    public void reviewProfile(String userId, boolean pass, String field, String reason) {
        operator("review_profile", "user_id", userId, "pass", pass ? "1" : "0", "field", field, "reason", reason);
    }

    public void reviewComment(String commentId, boolean pass) {
        operator("review_comment", "comment_id", commentId, "pass", pass ? "1" : "0");
    }

    public void ban(String userId, boolean banned) {
        operator("ban", "user_id", userId, "banned", banned ? "1" : "0");
    }

    /** Changes launch_param's force_up / need_up (null keeps a value). */
    public void config(Integer forceUp, Integer needUp) {
        operator("config", "force_up", forceUp == null ? null : forceUp.toString(),
                "need_up", needUp == null ? null : needUp.toString());
    }

    /** Everything waiting for an operator: contributions, comments, profiles; plus stored feedback and reports. */
    public JSONObject inbox() {
        return operator("inbox");
    }

    /** The stored bytes of an uploaded or seeded file, or null. */
    public byte[] file(String key) {
        return qiniu.files.get(key);
    }

    private JSONObject operator(String name, String... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) p.put(kv[i], kv[i + 1]);
        }
        JSONObject r = backend.call("/operator/" + name, p);
        if (r.getIntValue("status") != 0) throw new IllegalStateException(r.getString("message"));
        return r.getJSONObject("data");
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            CountDownLatch h = held;
            if (h != null && String.valueOf(ex.getRequestURI()).contains(heldPart)) {
                try {
                    h.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            String path = ex.getRequestURI().getPath();
            String part = outagePart;
            if (outage || part != null && String.valueOf(ex.getRequestURI()).contains(part)) {
                send(ex, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals(emptyReply)) {
                send(ex, 200, "application/json; charset=utf-8", new byte[0]);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (path.startsWith("/files/")) {
                byte[] f = qiniu.files.get(decode(path.substring(7)));
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, QiniuStub.mime(f), f);
                return;
            }
            if ("POST".equals(ex.getRequestMethod()) && QiniuStub.isUpload(path)) {
                QiniuStub.Reply r = qiniu.handle(path, type, ex.getRequestHeaders().getFirst("Authorization"), body);
                ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
                send(ex, r.code, "application/json; charset=utf-8", r.json.toJSONString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            if (type.startsWith("application/x-www-form-urlencoded")) p.putAll(params(new String(body, StandardCharsets.UTF_8)));
            if (path.equals("/weixin/article/article_detail")) {
                String html = backend.articlePage(p.get("article_id"));
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? Backend.page("文章不存在", "<p>文章不存在或已下架</p>") : html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/vest/i1/cg_article_detail")) {
                String html = backend.vestPage(p.get("article_id"));
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? Backend.page("文章不存在", "<p>文章不存在或已删除</p>") : html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!backend.has(path)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8",
                    JSON.toJSONString(backend.call(path, p)).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    /** Query string or form body; a value that does not decode (a stray %) is kept as sent. */
    static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            else if (!kv.isEmpty()) m.put(decode(kv), "");
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
