package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A plain stand-in for a game's server and a billing service, for tests and examples only; it is not a
 * rebuild of any real service. It answers every URL the SDK calls, on 127.0.0.1 ports 80 and 443, for the
 * one game in stubs/stubserver/game.json. Hosts reach it through stubs/hosts (-Djdk.net.hosts.file); https
 * uses a self-signed certificate made here with keytool into the JVM's trust store file.
 * <p/>
 * Every order stays processing (state 3) until a test calls {@link #markPaid} or {@link #markFailed}.
 */
public class StubServer implements HttpHandler {

    /** Order states as the SDK reads them: 1 paid, 2 failed, 3 processing. */
    public static final int PAID = 1, FAILED = 2, PROCESSING = 3;

    public static class Order {
        public final String porder, uid, channel, money, mark;
        public final Map<String, String> params;
        public volatile int state = PROCESSING;
        public volatile String msg;

        Order(String porder, String uid, String channel, String money, String mark, Map<String, String> params) {
            this.porder = porder;
            this.uid = uid;
            this.channel = channel;
            this.money = money;
            this.mark = mark;
            this.params = params;
        }
    }

    private static StubServer instance;

    private final String gameJson;
    private final Map<String, Object> game;
    private final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    private final List<Map<String, String>> collected = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, Boolean> marks = new ConcurrentHashMap<String, Boolean>();
    private final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
    private final Map<String, Boolean> captchaPassed = new ConcurrentHashMap<String, Boolean>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final Set<String> plainPaths = ConcurrentHashMap.newKeySet();
    private final AtomicInteger counter = new AtomicInteger();
    private final AtomicInteger failDownloads = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private volatile String lastCaptcha;
    private volatile boolean captchaRequired;
    private volatile int newestVersionCode;
    private volatile String newestVersion, newestMd5;
    private volatile long newestDateline;
    private volatile boolean newestCompel;
    private volatile boolean autoUpdate;
    private volatile boolean configDown;
    private volatile boolean configWithoutResult;
    private volatile boolean markBusy;

    private StubServer() throws IOException {
        String data = System.getProperty("stubserver.data", "stubs/stubserver/game.json");
        gameJson = new String(Files.readAllBytes(new File(data).toPath()), StandardCharsets.UTF_8).trim();
        game = (Map<String, Object>) new Json(gameJson).value();
    }

    /** Starts the server once per JVM (keystore first, then ports 80 and 443) and returns it. */
    public static synchronized StubServer start() {
        if (instance != null) {
            return instance;
        }
        try {
            String hosts = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
            String store = System.getProperty("javax.net.ssl.trustStore");
            if (store == null) {
                store = "target/stub-server.jks";
                System.setProperty("javax.net.ssl.trustStore", store);
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            }
            char[] pass = "changeit".toCharArray();
            File storeFile = new File(store);
            if (!storeFile.exists()) {
                makeKeystore(storeFile, hosts);
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(storeFile);
            try {
                ks.load(in, pass);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            StubServer s = new StubServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", s);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            instance = s;
            return s;
        } catch (Exception e) {
            throw new RuntimeException("stand-in server failed to start", e);
        }
    }

    /** The certificate names every host of the hosts file (the 127.0.0.1 lines). */
    private static void makeKeystore(File store, String hostsFile) throws IOException, InterruptedException {
        StringBuilder san = new StringBuilder("SAN=");
        for (String line : Files.readAllLines(new File(hostsFile).toPath())) {
            String[] parts = line.trim().split("\\s+");
            for (int i = 1; parts[0].equals("127.0.0.1") && i < parts.length; i++) {
                san.append(san.length() > 4 ? "," : "").append("dns:").append(parts[i]);
            }
        }
        if (store.getAbsoluteFile().getParentFile() != null) {
            store.getAbsoluteFile().getParentFile().mkdirs();
        }
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "RSA", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", "changeit", "-keypass", "changeit", "-dname", "CN=stub", "-ext", san.toString(),
                "-validity", "3650").redirectErrorStream(true).start();
        byte[] out = readAll(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    // ---- test API ----

    public static void markPaid(String porder) {
        setState(porder, PAID, null);
    }

    public static void markFailed(String porder) {
        setState(porder, FAILED, "pay failed");
    }

    /** msg is sent back with the order's status, e.g. "card-99" for a card the billing side delays. */
    public static void markFailed(String porder, String msg) {
        setState(porder, FAILED, msg);
    }

    private static void setState(String porder, int state, String msg) {
        Order o = start().orders.get(porder);
        if (o == null) {
            throw new IllegalArgumentException("no order " + porder);
        }
        o.msg = msg;
        o.state = state;
    }

    public static Order order(String porder) {
        return start().orders.get(porder);
    }

    public static List<Order> orders() {
        return new ArrayList<Order>(start().orders.values());
    }

    /** The data-collection and heartbeat posts received, oldest first: their form fields and "path". */
    public static List<Map<String, String>> collected() {
        synchronized (start().collected) {
            return new ArrayList<Map<String, String>>(start().collected);
        }
    }

    public static String lastCaptcha() {
        return start().lastCaptcha;
    }

    /** When on, an order request answers request_unusual until that uid has passed the captcha. */
    public static void setCaptchaRequired(boolean required) {
        start().captchaRequired = required;
    }

    /** When on, the mark check answers code 99 (busy) instead of checking the mark. */
    public static void setMarkBusy(boolean busy) {
        start().markBusy = busy;
    }

    /** When on, the online config answers is_autoupdate "1" instead of the data file's value. */
    public static void setAutoUpdate(boolean on) {
        start().autoUpdate = on;
    }

    /** When on, the online config request fails with 503, as a server that is down. */
    public static void setConfigDown(boolean down) {
        start().configDown = down;
    }

    /** When on, the online config answers code 100 with no result object. */
    public static void setConfigWithoutResult(boolean on) {
        start().configWithoutResult = on;
    }

    /** Whether a request for the path (and "?ac=" its ac, where it has one) has come over plain http. */
    public static boolean reachedOverHttp(String path) {
        return start().plainPaths.contains(path);
    }

    /** The next n file downloads answer 503. */
    public static void failDownloads(int n) {
        start().failDownloads.set(n);
    }

    /** Keeps a file so that an upgrade from it can be answered with a patch. Returns its md5. */
    public static String addApk(byte[] apk) {
        String md5 = md5(apk);
        start().files.put(md5 + ".apk", apk);
        return md5;
    }

    /** Sets the newest version the upgrade check compares against. Returns the file's md5. */
    public static String setNewestApk(int versionCode, String version, byte[] apk) {
        return setNewestApk(versionCode, version, apk, false);
    }

    /** The same, for a version that the game must upgrade to (is_compel 1) when compel is set. */
    public static String setNewestApk(int versionCode, String version, byte[] apk, boolean compel) {
        StubServer s = start();
        s.newestCompel = compel;
        String md5 = addApk(apk);
        s.newestVersion = version;
        s.newestDateline = System.currentTimeMillis() / 1000;
        s.newestMd5 = md5;
        s.newestVersionCode = versionCode;
        return md5;
    }

    // ---- requests ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            String path = ex.getRequestURI().getPath();
            if (!(ex instanceof HttpsExchange)) {
                plainPaths.add(p.containsKey("ac") ? path + "?ac=" + p.get("ac") : path);
            }
            if (path.endsWith("/sdk_pay_notify.php")) {
                notifyPhp(ex, p);
            } else if (path.equals("/openapi/game-config.html") && configDown) {
                send(ex, 503, "text/plain", new byte[0]);
            } else if (path.equals("/openapi/game-config.html") && configWithoutResult) {
                json(ex, "{\"code\":\"100\",\"message\":\"ok\"}");
            } else if (path.equals("/openapi/game-config.html")) {
                String config = autoUpdate ? gameJson.replaceFirst("\"is_autoupdate\"\\s*:\\s*\"0\"", "\"is_autoupdate\": \"1\"") : gameJson;
                json(ex, "{\"code\":\"100\",\"message\":\"ok\",\"result\":" + config + "}");
            } else if (path.equals("/openapi/check-upgrade.html")) {
                checkUpgrade(ex, p);
            } else if (path.equals("/openapi/collect-single.html") || path.equals("/openapi/heartbeat.html")) {
                p.put("path", path);
                collected.add(p);
                json(ex, "{\"code\":\"100\",\"message\":\"ok\"}");
            } else if (path.equals("/openapi/pay-singleMark.html")) {
                singleMark(ex, p);
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                if (failDownloads.getAndDecrement() > 0) {
                    send(ex, 503, "text/plain", new byte[0]);
                } else {
                    download(ex, files.get(path.substring(7)));
                }
            } else if (path.startsWith("/ico/")) {
                int c = path.hashCode();
                send(ex, 200, "image/png", png(48, 48, null, 0xFF000000 | c & 0x7F7F7F | 0x404040));
            } else if (path.equals("/pay/page")) {
                String order = p.get("order");
                html(ex, "<p>Stand-in pay page, order " + order + ".</p><p><a href=\"https://pay.example/pay/"
                        + "sdk_pay_notify.php?ac=display&porder=" + order + "\">Done</a></p>");
            } else if (path.equals("/pay/wx")) {
                ex.getResponseHeaders().set("Location", "weixin://wap/pay?order=" + p.get("order"));
                send(ex, 302, "text/plain", new byte[0]);
            } else if (path.startsWith("/help/")) {
                html(ex, "<p>Stand-in pay help.</p>");
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void notifyPhp(HttpExchange ex, Map<String, String> p) throws IOException {
        String ac = String.valueOf(p.get("ac"));
        if (ac.equals("offapi")) {
            offapi(ex, p);
        } else if (ac.equals("display")) {
            Order o = orders.get(String.valueOf(p.get("porder")));
            if (o == null) {
                json(ex, "{\"stat\":\"error\",\"upstat\":0,\"msg\":\"no such order\"}");
            } else if (o.state == FAILED) {
                json(ex, "{\"stat\":\"success\",\"upstat\":1,\"order_stat\":\"2\",\"msg\":" + q(o.msg)
                        + ",\"url\":" + q("https://pay.example/pay/page?order=" + o.porder + "&msg=" + enc(o.msg)) + "}");
            } else {
                json(ex, "{\"stat\":\"success\",\"upstat\":1,\"order_stat\":\"" + o.state + "\"}");
            }
        } else if (ac.equals("offcall")) {
            String[] sent = String.valueOf(decode(p.get("sign"))).split("\\|", -1);
            if (sent.length != 2) {
                json(ex, "{\"stat\":\"error\",\"msg\":\"bad sign\"}");
            } else if ("checkmark".equals(p.get("mode"))) {
                // The SDK tells that it has handed the order of this mark to the game.
                json(ex, "{\"stat\":\"success\",\"sign\":" + q(encode(sent[0] + "|" + sent[1] + "|1")) + "}");
            } else {
                Order o = orders.get(sent[0]);
                if (o == null || !o.uid.equals(sent[1])) {
                    json(ex, "{\"stat\":\"error\",\"msg\":\"no such order\"}");
                } else {
                    json(ex, "{\"stat\":\"success\",\"sign\":" + q(encode(o.porder + "|" + o.uid + "|" + o.state)) + "}");
                }
            }
        } else if (ac.equals("paycon")) {
            json(ex, "{\"version\":\"1\",\"pay_config\":" + Json.write(game.get("pay_config")) + "}");
        } else if (ac.equals("captcha")) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                code.append(random.nextInt(10));
            }
            String id = Long.toHexString(random.nextLong());
            captchas.put(id, code.toString());
            lastCaptcha = code.toString();
            ex.getResponseHeaders().add("Set-Cookie", "capsid=" + id + "; Path=/");
            send(ex, 200, "image/png", png(88, 32, code.toString(), 0xFFF0F0F0));
        } else if (ac.equals("checkcap")) {
            String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
            int i = cookie.indexOf("capsid=");
            String id = i < 0 ? "" : cookie.substring(i + 7).split(";")[0].trim();
            String code = captchas.get(id);
            if (code != null && code.equals(p.get("captcha"))) {
                captchas.remove(id);
                captchaPassed.put(String.valueOf(p.get("uid")), true);
                json(ex, "{\"stat\":\"success\"}");
            } else {
                json(ex, "{\"stat\":\"error\",\"msg\":\"wrong captcha\"}");
            }
        } else {
            json(ex, "{\"stat\":\"error\",\"msg\":\"unknown ac\"}");
        }
    }

    private void offapi(HttpExchange ex, Map<String, String> p) throws IOException {
        String uid = first(p, "uid");
        String channel = first(p, "id");
        String money = first(p, "money");
        Map<String, Object> config = (Map<String, Object>) game.get("pay_config");
        if (channel.isEmpty() || !config.containsKey(channel) || money.isEmpty()) {
            json(ex, "{\"stat\":\"error\",\"msg\":\"bad channel or money\"}");
            return;
        }
        if (captchaRequired && !captchaPassed.containsKey(uid)) {
            json(ex, "{\"stat\":\"request_unusual\",\"msg\":\"captcha needed\"}");
            return;
        }
        if (uid.isEmpty()) {
            uid = String.valueOf(100000 + counter.incrementAndGet());
        }
        String porder = "P" + System.currentTimeMillis() + counter.incrementAndGet();
        Order o = new Order(porder, uid, channel, money, first(p, "mark"), p);
        orders.put(porder, o);

        StringBuilder r = new StringBuilder("{\"stat\":\"success\",\"uid\":" + q(uid) + ",\"order\":" + q(porder));
        if (channel.equals("79") || channel.equals("80") || channel.equals("84")) {
            r.append(",\"phone_num\":\"10660").append(channel).append("\",\"order_msg\":").append(q("PAY#" + porder));
        } else if (channel.equals("77")) {
            String params = "out_trade_no=\"" + porder + "\"&subject=\"" + first(p, "body", "subject")
                    + "\"&total_fee=\"" + money + "\"&notify_url=\"https://pay.example/pay/alipay_notify.php\"";
            r.append(",\"params\":").append(q(params)).append(",\"sign\":")
                    .append(q(Base64.getEncoder().encodeToString(md5(params.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8))));
        } else if (channel.equals("39")) {
            r.append(",\"url\":").append(q("mqqapi://pay?order=" + porder + "&"));
        } else if (channel.equals("54")) {
            r.append(",\"url\":").append(q("https://pay.example/pay/wx?order=" + porder + "&"));
        } else {
            r.append(",\"url\":").append(q("https://pay.example/pay/page?order=" + porder + "&ctype=" + channel + "&"));
        }
        json(ex, r.append("}").toString());
    }

    private void singleMark(HttpExchange ex, Map<String, String> p) throws IOException {
        if (markBusy) {
            json(ex, "{\"code\":99,\"message\":\"busy\"}");
            return;
        }
        String mark = first(p, "mark");
        String sign = md5((mark + first(p, "extra") + first(p, "time") + first(p, "gamekey")).getBytes(StandardCharsets.UTF_8));
        if (!sign.equals(first(p, "sign"))) {
            json(ex, "{\"code\":32,\"message\":\"sign error\"}");
        } else if (marks.put(mark, true) != null) {
            json(ex, "{\"code\":33,\"message\":\"mark already used\"}");
        } else {
            json(ex, "{\"code\":100,\"message\":\"ok\"}");
        }
    }

    private void checkUpgrade(HttpExchange ex, Map<String, String> p) throws IOException {
        int sentCode;
        try {
            sentCode = Integer.parseInt(first(p, "versioncode"));
        } catch (NumberFormatException e) {
            json(ex, "{\"code\":\"86\",\"message\":\"check failed\",\"result\":{\"message\":\"bad versioncode\"}}");
            return;
        }
        String sentMd5 = first(p, "md5File").toLowerCase();
        String md5 = newestMd5;
        if (md5 == null || sentCode >= newestVersionCode || md5.equals(sentMd5)) {
            json(ex, "{\"code\":\"101\",\"message\":\"no update\"}");
            return;
        }
        byte[] apk = files.get(md5 + ".apk");
        String patch = "", patchSize = "", patchMd5 = "";
        byte[] old = files.get(sentMd5 + ".apk");
        if (old != null) {
            String name = sentMd5 + "-" + md5 + ".patch";
            byte[] bytes = files.get(name);
            if (bytes == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    Diff.diff(old, apk, out);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                bytes = out.toByteArray();
                files.put(name, bytes);
            }
            patch = "http://api.example/files/" + name;
            patchSize = sizeText(bytes.length);
            patchMd5 = md5(bytes);
        }
        json(ex, "{\"code\":\"100\",\"message\":\"new version\",\"result\":{\"id\":\"1\",\"packag\":\"game\",\"version\":"
                + q(newestVersion) + ",\"versioncode\":" + newestVersionCode + ",\"dateline\":" + newestDateline
                + ",\"is_compel\":" + (newestCompel ? 1 : 0) + ",\"update_info\":" + q("Version " + newestVersion) + ",\"md5_file\":" + q(md5)
                + ",\"size\":" + q(sizeText(apk.length)) + ",\"size_byte\":" + apk.length
                + ",\"downurl\":" + q("http://api.example/files/" + md5 + ".apk") + ",\"patch\":" + q(patch)
                + ",\"patchSize\":" + q(patchSize) + ",\"patchMd5\":" + q(patchMd5) + "}}");
    }

    /** Serves bytes, honouring "Range: bytes=a-" and "bytes=a-b". */
    private static void download(HttpExchange ex, byte[] bytes) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, "application/octet-stream", bytes);
            return;
        }
        String[] ab = range.substring(6).split("-", -1);
        long from = Long.parseLong(ab[0].trim());
        long to = ab.length > 1 && !ab[1].trim().isEmpty() ? Math.min(Long.parseLong(ab[1].trim()), bytes.length - 1) : bytes.length - 1;
        if (from >= bytes.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(ex, 416, "application/octet-stream", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(bytes, (int) from, part, 0, part.length);
        send(ex, 206, "application/octet-stream", part);
    }

    // ---- helpers ----

    private static String sizeText(int n) {
        return n >= 1024 * 1024 ? String.format("%.2fMB", n / 1048576.0) : String.format("%.2fKB", n / 1024.0);
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) {
            String v = p.get(k);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    /** The SDK's sign encoding: Base64 of the UTF-8 text. */
    static String encode(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String decode(String s) {
        try {
            return new String(Base64.getDecoder().decode(String.valueOf(s).trim().replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String q(String s) {
        return Json.write(s);
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** 3x5 digit glyphs, rows top to bottom. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};

    /** A w*h RGB PNG filled with bg, with text (digits) drawn in dark grey at 4x scale. */
    static byte[] png(int w, int h, String text, int bg) throws IOException {
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, bg);
        for (int c = 0; text != null && c < text.length(); c++) {
            String g = DIGITS[text.charAt(c) - '0'];
            for (int i = 0; i < 15; i++) {
                for (int dy = 0; g.charAt(i) == '1' && dy < 4; dy++) {
                    for (int dx = 0; dx < 4; dx++) {
                        px[(6 + i / 3 * 4 + dy) * w + 8 + c * 20 + i % 3 * 4 + dx] = 0xFF333333;
                    }
                }
            }
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            z.write(0);
            for (int x = 0; x < w; x++) {
                int v = px[y * w + x];
                z.write(v >> 16 & 0xff);
                z.write(v >> 8 & 0xff);
                z.write(v & 0xff);
            }
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
