/*
 * Stand-in for the LMS account / cloud server that the app's account SDK (com.dorritro.lms.sdk) and the
 * feedback and firmware screens talk to. A small HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 on a free port, that keeps everything in memory: accounts,
 * OAuth-style tokens (expires_in 7200), verification codes per e-mail and type (its "mail" is the outbox a run
 * or test reads), statements 21/22/23 per language, devices and binding, uploads, feedback, app-update info,
 * the firmware catalogue and a firmware zip download that honours Range, and the registration provisions page
 * (automate/using/clause, which the code names on 203.0.113.10:8088).
 * Start: LmsServer s = LmsServer.start(); s.baseUrl() (ends in '/'); s.stop(). Its threads are daemons.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class LmsServer {
    /** Client credentials the SDK sends as "Authorization: Basic ..." on the token endpoint (Config.DEFAULT_AUTH_TOKEN). */
    public static final String CLIENT = "btmobile:btmobile-secret";
    /** The key the SDK's AesHelper encrypts passwords with (AES/ECB/PKCS5Padding, Base64). */
    static final byte[] PASS_KEY = "dorritroLmsPass!".getBytes(StandardCharsets.UTF_8);
    public static final int OK = 2000, BAD_TOKEN = 401, EMAIL_REGISTERED = 60001, NO_ACCOUNT = 60002, BAD_CODE = 60003,
            BAD_PASSWORD = 60004, BAD_DEVICE = 60005, DEVICE_TAKEN = 60006, NO_FILE = 60007, BAD_PARAM = 60008,
            BAD_CLIENT = 60009, DOWNLOAD_REFUSED = 60312;
    static final int EXPIRES_IN = 7200;

    /** One mail of the outbox: the verification code sent to an address for a type (1 register, 2 change, 4 forgotten). */
    public static final class Mail {
        public final String email, type, code;
        Mail(String email, String type, String code) { this.email = email; this.type = type; this.code = code; }
    }
    static final class User { String email, password, dorritroId; long id; }
    static final class Token { String user; long expiresAt; String refresh; }
    static final class Firmware { long id; String version, softCode, softName, notes; byte[] zip; }
    static final class Upload { String name, user; byte[] bytes; Map<String, String> fields; }

    private final HttpServer http;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();          // email + "/" + type -> code
    public final List<Mail> outbox = new CopyOnWriteArrayList<>();
    private final Map<String, String> statements = new ConcurrentHashMap<>();     // type + "/" + language -> html
    private final Map<String, String> deviceRandom = new ConcurrentHashMap<>();   // sn -> randomNumber
    private final Map<String, String[]> deviceOwner = new ConcurrentHashMap<>();  // sn -> {user, productType, bind time}
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();        // fileSecret -> file
    public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> apps = new ConcurrentHashMap<>();       // software code -> app info
    private final List<Firmware> firmware = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    /** Number of password logins served (a run can see silent re-logins). */
    public volatile int logins;

    private LmsServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        for (String[] s : new String[][]{{"21", "User services agreement"}, {"22", "Privacy policy"}, {"23", "Third-party components"}}) {
            statements.put(s[0] + "/en-WW", "<html><body><h1>" + s[1] + "</h1><p>" + s[1] + " of BTMobile Lite.</p></body></html>");
        }
        JSONObject app = new JSONObject(true);
        app.put("versionCode", 1);
        app.put("googleVerCode", 1);
        app.put("forcedUpgradeFlag", "0");
        app.put("softConfigOtherTypeVOList", new JSONArray());
        apps.put("BTMOBILE_Lite_DisplaySW_Adr", app);
        addFirmware("V1.30", "Release notes of V1.30", firmwareBin(1000));
    }

    /** Starts a server on 127.0.0.1 at a free port; its threads are daemons, so it ends with the run. */
    public static LmsServer start() throws Exception {
        LmsServer[] made = new LmsServer[1];
        Exception[] failed = new Exception[1];
        Thread t = new Thread(() -> {          // threads inherit daemon status from the thread that makes them
            try { made[0] = new LmsServer(); made[0].http.start(); } catch (Exception e) { failed[0] = e; }
        });
        t.setDaemon(true);
        t.start();
        t.join();
        if (failed[0] != null) throw failed[0];
        return made[0];
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    public void addUser(String email, String password) {
        User u = new User();
        u.email = email;
        u.password = password;
        u.id = users.size() + 1;
        u.dorritroId = "D" + (100000 + u.id);
        users.put(email, u);
    }

    /** The last code mailed to this address for this type, or null. */
    public String lastCode(String email, String type) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            Mail m = outbox.get(i);
            if (m.email.equals(email) && m.type.equals(type)) return m.code;
        }
        return null;
    }

    public void putStatement(String type, String language, String html) { statements.put(type + "/" + language, html); }

    /** Adds firmware "V<n>" whose zip holds one .BIN with these bytes; the newest added is offered. */
    public long addFirmware(String version, String notes, byte[] bin) {
        Firmware f = new Firmware();
        f.id = 101 + firmware.size();
        f.version = version;
        f.notes = notes;
        f.softCode = "BTMOBILE_Lite_Core";
        f.softName = "BTMobile Lite";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("BTCore_" + version + ".BIN"));
            zip.write(bin);
            zip.closeEntry();
        } catch (IOException e) { throw new IllegalStateException(e); }
        f.zip = out.toByteArray();
        firmware.add(f);
        return f.id;
    }

    /** A firmware file as the tester takes it: a 45-byte header with the part number TDBT016A11 at bytes 13..22,
     *  then an image of this many bytes. */
    public static byte[] firmwareBin(int imageSize) {
        byte[] bin = new byte[45 + imageSize];
        System.arraycopy("TDBT016A11".getBytes(StandardCharsets.US_ASCII), 0, bin, 13, 10);
        for (int i = 45; i < bin.length; i++) bin[i] = (byte) (i * 7);
        return bin;
    }

    /** The app-update info served for a software code (versionCode, googleVerCode, forcedUpgradeFlag, notes). */
    public JSONObject appInfo(String softwareCode) { return apps.get(softwareCode); }

    // ---------------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JSONObject body = type != null && type.startsWith("application/json") && raw.length > 0
                    ? JSON.parseObject(new String(raw, StandardCharsets.UTF_8)) : new JSONObject();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) body.putAll(form(new String(raw, StandardCharsets.UTF_8)));
            if (path.startsWith("file/firmware/")) { download(ex, path); return; }
            if (path.equals("automate/using/clause")) {      // the registration provisions page (a WebView loads it)
                ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
                byte[] page = statements.get("21/en-WW").getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, page.length);
                try (OutputStream out = ex.getResponseBody()) { out.write(page); }
                return;
            }
            if (path.equals("api/v1/auth/oauth/token")) { send(ex, 200, token(ex, query)); return; }
            String user = null;
            if (!path.equals("api/v1/user/statement/get") && !path.equals("api/v1/user/softConfig/latest")
                    && !(path.equals("api/v1/user/email/sendCode") && !"2".equals(body.getString("type")))
                    && !path.equals("api/v1/user/register") && !path.equals("api/v1/user/password/forget")) {
                user = bearer(ex);
                if (user == null) { send(ex, 200, reply(BAD_TOKEN, "token invalid", null)); return; }
            }
            if (type != null && type.startsWith("multipart/form-data")) body.putAll(multipart(type, raw, user));
            send(ex, 200, route(path, ex, query, body, user));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, reply(500, String.valueOf(e), null));
        }
    }

    private String route(String path, HttpExchange ex, Map<String, String> query, JSONObject b, String user) {
        switch (path) {
            case "api/v1/user/email/sendCode": return sendCode(b.getString("email"), b.getString("type"), user);
            case "api/v1/user/register": {
                String email = b.getString("email"), pass = decrypt(b.getString("password"));
                if (users.containsKey(email)) return reply(EMAIL_REGISTERED, "e-mail already registered", null);
                if (!useCode(email, "1", b.getString("code"))) return reply(BAD_CODE, "wrong verification code", null);
                if (pass == null || pass.isEmpty()) return reply(BAD_PARAM, "password missing", null);
                addUser(email, pass);
                return reply(OK, "", null);
            }
            case "api/v1/user/password/forget": {
                String email = b.getString("email"), pass = decrypt(b.getString("password"));
                if (!users.containsKey(email)) return reply(NO_ACCOUNT, "unknown account", null);
                if (!useCode(email, "4", b.getString("code"))) return reply(BAD_CODE, "wrong verification code", null);
                users.get(email).password = pass;
                return reply(OK, "", null);
            }
            case "api/v1/user/password/update": {
                if (!useCode(user, "2", b.getString("code"))) return reply(BAD_CODE, "wrong verification code", null);
                users.get(user).password = decrypt(b.getString("password"));
                return reply(OK, "", null);
            }
            case "api/v1/user/statement/get": {
                String lang = ex.getRequestHeaders().getFirst("language");
                String html = statements.get(b.getString("type") + "/" + lang);
                if (html == null) html = statements.get(b.getString("type") + "/en-WW");
                if (html == null) return reply(BAD_PARAM, "unknown statement type", null);
                return reply(OK, "", new JSONObject().fluentPut("type", b.getString("type")).fluentPut("htmlContent", html));
            }
            case "api/v1/user/device/page": return devices(b, user);
            case "api/v1/user/device/bind": {
                String sn = b.getString("sn"), rnd = b.getString("randomNumber");
                if (sn == null || sn.isEmpty() || rnd == null || rnd.isEmpty()) return reply(BAD_PARAM, "sn and randomNumber needed", null);
                String known = deviceRandom.putIfAbsent(sn, rnd);       // first bind makes the pair known
                if (known != null && !known.equals(rnd)) return reply(BAD_DEVICE, "sn and randomNumber do not match", null);
                String[] owner = deviceOwner.get(sn);
                if (owner != null && !owner[0].equals(user)) return reply(DEVICE_TAKEN, "device bound to another account", null);
                deviceOwner.put(sn, new String[]{user, b.getString("productType"), now()});
                return reply(OK, "", null);
            }
            case "api/v1/user/file/upload":
            case "api/v1/user/file/uploadLog": {
                String secret = b.getString("fileSecret");
                return secret == null ? reply(BAD_PARAM, "no file", null) : reply(OK, "", new JSONObject().fluentPut("fileSecret", secret));
            }
            case "api/v1/user/feedBack/askQuestion": {
                List<String> files = new ArrayList<>();
                JSONArray images = b.getJSONArray("imgFileId");
                if (images != null) for (Object o : images) files.add(String.valueOf(o));
                if (b.containsKey("logFileId")) files.add(b.getString("logFileId"));
                for (String f : files) if (!uploads.containsKey(f)) return reply(NO_FILE, "unknown file " + f, null);
                if (b.getString("content") == null || b.getString("title") == null) return reply(BAD_PARAM, "title and content needed", null);
                feedback.add(b.fluentPut("user", user));
                return reply(OK, "", null);
            }
            case "api/v1/user/softConfig/latest": {
                JSONObject app = apps.get(b.getString("softwareCode"));
                return app == null ? reply(BAD_PARAM, "unknown software", null) : reply(OK, "", app);
            }
            case "api/v1/user/deviceSoftOut/page": {
                JSONArray records = new JSONArray();
                String sn = b.getString("sn");
                if (!firmware.isEmpty() && sn != null) {
                    Firmware f = firmware.get(firmware.size() - 1);
                    JSONObject r = new JSONObject(true);
                    r.put("maxVersion", f.version); r.put("maxVersionSoftId", f.id); r.put("maxUpdateVersionSoftId", 0);
                    r.put("softCode", f.softCode); r.put("softName", f.softName); r.put("sn", sn); r.put("size", f.zip.length);
                    r.put("downloadLanguage", "en-WW"); r.put("queryTime", b.getString("queryTime"));
                    records.add(r);
                }
                return reply(OK, "", new JSONObject(true).fluentPut("current", 1).fluentPut("total", records.size()).fluentPut("records", records));
            }
            case "api/v1/user/deviceSoftOut/detail": {
                Firmware f = firmware(query.get("id"));
                if (f == null) return reply(NO_FILE, "unknown firmware", null);
                JSONArray notes = new JSONArray();
                notes.add(new JSONObject(true).fluentPut("valueType", 3).fluentPut("textDescription", f.notes));
                return reply(OK, "", new JSONObject().fluentPut("otherExplain", notes));
            }
            case "api/v1/user/deviceSoftOut/getFileUrl": {
                Firmware f = firmware(b.getString("businessId"));
                if (f == null) return reply(NO_FILE, "unknown firmware", null);
                String[] owner = deviceOwner.get(String.valueOf(b.getString("sn")));
                if (owner != null && !owner[0].equals(user)) return reply(DOWNLOAD_REFUSED, "device bound to another account", null);
                return reply(OK, "", new JSONObject().fluentPut("url", baseUrl() + "file/firmware/" + f.id + ".zip"));
            }
            default: return reply(404, "no such operation: " + path, null);
        }
    }

    private String token(HttpExchange ex, Map<String, String> q) {
        String basic = ex.getRequestHeaders().getFirst("Authorization");
        if (basic == null || !basic.equals("Basic " + Base64.getEncoder().encodeToString(CLIENT.getBytes(StandardCharsets.UTF_8)))) {
            return reply(BAD_CLIENT, "bad client credentials", null);
        }
        String email;
        if ("refresh_token".equals(q.get("grant_type"))) {
            Token old = null;
            for (Token t : tokens.values()) if (t.refresh.equals(q.get("refresh_token"))) old = t;
            if (old == null) return reply(BAD_TOKEN, "invalid refresh token", null);
            email = old.user;
        } else {
            email = q.get("username");
            User u = email == null ? null : users.get(email);
            if (u == null) return reply(NO_ACCOUNT, "unknown account", null);
            // the SDK URL-encodes the AES text before xUtils encodes the query: the query decoding undoes the second
            String pass = decrypt(URLDecoder.decode(String.valueOf(q.get("password")), StandardCharsets.UTF_8));
            if (!u.password.equals(pass)) return reply(BAD_PASSWORD, "wrong password", null);
            logins++;
        }
        User u = users.get(email);
        Token t = new Token();
        t.user = email;
        t.expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000L;
        t.refresh = UUID.randomUUID().toString();
        String access = UUID.randomUUID().toString();
        tokens.put(access, t);
        JSONObject r = new JSONObject(true);
        r.put("access_token", access); r.put("token_type", "bearer"); r.put("refresh_token", t.refresh);
        r.put("expires_in", EXPIRES_IN); r.put("scope", q.get("scope")); r.put("license", "");
        r.put("user_id", u.id);
        r.put("user_info", new JSONObject(true).fluentPut("dorritroId", u.dorritroId).fluentPut("email", u.email).fluentPut("userId", u.id));
        return r.toJSONString();
    }

    private String sendCode(String email, String type, String user) {
        if (email == null || email.isEmpty()) return reply(BAD_PARAM, "e-mail needed", null);
        if ("1".equals(type) && users.containsKey(email)) return reply(EMAIL_REGISTERED, "e-mail already registered", null);
        if (("4".equals(type) || "2".equals(type)) && !users.containsKey(email)) return reply(NO_ACCOUNT, "unknown account", null);
        if ("2".equals(type) && !email.equals(user)) return reply(BAD_PARAM, "not the account of this token", null);
        if (!"1".equals(type) && !"2".equals(type) && !"4".equals(type)) return reply(BAD_PARAM, "unknown code type", null);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email + "/" + type, code);
        outbox.add(new Mail(email, type, code));
        System.out.println("[LmsServer mail] to " + email + " (type " + type + "): verification code " + code);
        return reply(OK, "", null);
    }

    private boolean useCode(String email, String type, String code) {
        return code != null && codes.remove(email + "/" + type, code);
    }

    private String devices(JSONObject b, String user) {
        int page = b.getIntValue("page"), size = b.containsKey("size") ? b.getIntValue("size") : 10;
        String sn = b.getString("sn"), product = b.getString("productType");
        List<JSONObject> mine = new ArrayList<>();
        for (Map.Entry<String, String[]> e : deviceOwner.entrySet()) {
            String[] o = e.getValue();
            if (!o[0].equals(user) || (sn != null && !sn.isEmpty() && !sn.equals(e.getKey()))) continue;
            if (product != null && !product.isEmpty() && !product.equals(o[1])) continue;
            mine.add(new JSONObject(true).fluentPut("sn", e.getKey()).fluentPut("productType", o[1]).fluentPut("bindTime", o[2]));
        }
        JSONArray records = new JSONArray();
        for (int i = page * size; i < Math.min(mine.size(), (page + 1) * size); i++) records.add(mine.get(i));
        return reply(OK, "", new JSONObject(true).fluentPut("current", page).fluentPut("size", size)
                .fluentPut("total", mine.size()).fluentPut("records", records));
    }

    private void download(HttpExchange ex, String path) throws IOException {
        if (bearer(ex) == null) { send(ex, 401, reply(BAD_TOKEN, "token invalid", null)); return; }
        Firmware f = firmware(path.substring("file/firmware/".length()).replace(".zip", ""));
        if (f == null) { send(ex, 404, reply(NO_FILE, "unknown file", null)); return; }
        byte[] all = f.zip;
        int from = 0, to = all.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] fromTo = range.substring(6).split("-", -1);
            if (!fromTo[0].isEmpty()) from = Integer.parseInt(fromTo[0]);
            if (fromTo.length > 1 && !fromTo[1].isEmpty()) to = Math.min(to, Integer.parseInt(fromTo[1]));
            if (from > to) { ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length); send(ex, 416, ""); return; }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.getResponseHeaders().set("ETag", "\"fw-" + f.id + "\"");
        ex.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) { out.write(all, from, to - from + 1); }
    }

    /** Stores the file parts of a multipart body; returns its text fields plus "fileSecret" of the (last) file. */
    private Map<String, String> multipart(String contentType, byte[] raw, String user) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(raw, StandardCharsets.ISO_8859_1);   // one char per byte, bytes kept
        Map<String, String> fields = new HashMap<>();
        List<Upload> files = new ArrayList<>();
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file == null) { fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)); continue; }
            Upload u = new Upload();
            u.name = file;
            u.user = user;
            u.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            files.add(u);
        }
        for (Upload u : files) {
            if (u.bytes.length == 0) continue;
            u.fields = fields;
            String secret = UUID.randomUUID().toString().replace("-", "");
            uploads.put(secret, u);
            fields.put("fileSecret", secret);
        }
        return fields;
    }

    /** The bytes and fields of an uploaded file, by the fileSecret it was given. */
    public byte[] upload(String fileSecret) { Upload u = uploads.get(fileSecret); return u == null ? null : u.bytes; }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        Token t = tokens.get(auth.substring(7));
        if (t == null || t.expiresAt < System.currentTimeMillis()) return null;
        return users.containsKey(t.user) ? t.user : null;
    }

    private Firmware firmware(String id) {
        for (Firmware f : firmware) if (String.valueOf(f.id).equals(id)) return f;
        return null;
    }

    public static String decrypt(String base64) {
        if (base64 == null) return null;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PASS_KEY, "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String reply(int code, String msg, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        return JSON.toJSONString(r, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue);
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(out); }
    }
}
