/*
 * Stand-in for the app's company server (not available here): an HTTP server on 127.0.0.1 answering
 * the addresses of com.melvefen.common.BaseApi from an in-memory store seeded from
 * stubs/server-data.json (system property "melvefen.data" overrides the path) and changed by the
 * requests. Stored paths "/files/x" are answered as absolute URLs of this server, which serves
 * uploads from memory and seeded names as generated one-colour PNGs. GET_CODE prints the code to
 * System.out in place of the SMS gateway.
 */
package com.melvefen.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every request runs under this object's lock, because handle is synchronized, so the shared
 * store, codes, offers and uploads change one request at a time even though the executor is a
 * cached thread pool. Parameters are taken from the query string and then, for form-encoded
 * bodies, from the body, so a body value replaces a query value with the same key. The path
 * chooses a handler, and its JSON answer is copied through withUrls before sending; any path
 * without a handler goes to serveFile, and a RuntimeException in a handler is answered as a 500
 * carrying the exception text. New users, passwords, offers, reports and uploads live only in this
 * object, so each start() begins again from the data file.
 */
public class StubServer {

    private static final int PAGE_SIZE = 5, VIDEO_PAGE_SIZE = 8;
    private static final String FILES = "/files/";
    private static final Pattern FILE_PART = Pattern.compile("(?i)content-disposition:[^\\r\\n]*[;\\s]name=\"file\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject data;
    private final JsonArray users, cases, sites, reports;
    private final Map<String, String> codes = new HashMap<>();
    private final List<JsonObject> offers = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Set<String> seededFiles = new HashSet<>();
    private final Random random = new SecureRandom();
    private int lastReportId; // report ids are never reused, even after a delete

    private StubServer(int port, JsonObject data) throws IOException {
        this.data = data;
        users = data.getAsJsonArray("users");
        cases = data.getAsJsonArray("cases");
        sites = data.getAsJsonArray("sites");
        reports = data.getAsJsonArray("reports");
        lastReportId = nextId(reports) - 1;
        collectFiles(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the port (0: any free port) with a fresh store read from the data file. */
    public static StubServer start(int port) throws IOException {
        String file = System.getProperty("melvefen.data", "stubs/server-data.json");
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get(file), UTF_8)).getAsJsonObject();
        StubServer stub = new StubServer(port, data);
        stub.server.start();
        return stub;
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code sent to this phone, as a person would read it from the log. */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    public synchronized int offerCount() { return offers.size(); }

    public static void main(String[] args) throws Exception {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("stub server on " + stub.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, UTF_8), p);
            }
            JsonObject answer;
            switch (path) {
                case "/api/login": answer = login(p); break;
                case "/api/join": answer = join(p); break;
                case "/api/code": answer = sendCode(p); break;
                case "/api/password": answer = changePassword(p); break;
                case "/api/offer": answer = offer(p); break;
                case "/api/banner": answer = banners(); break;
                case "/api/company": answer = success(array(data.get("company"))); break;
                case "/api/demo/list": answer = demoList(p); break;
                case "/api/demo/details": answer = demoDetails(p); break;
                case "/api/help": answer = success(data.get("help")); break;
                case "/api/work/list": answer = workList(p, false); break;
                case "/api/work/search": answer = workList(p, true); break;
                case "/api/work/details": answer = workDetails(p); break;
                case "/api/work/things": answer = workThings(p); break;
                case "/api/daily/list": answer = dailyList(p); break;
                case "/api/daily/details": answer = dailyDetails(p); break;
                case "/api/daily/put": answer = putDaily(p); break;
                case "/api/daily/delete": answer = deleteDaily(p); break;
                case "/api/upload": answer = upload(type, body); break;
                case "/api/video/list": answer = videoList(p); break;
                case "/api/video/search": answer = videoSearch(p); break;
                case "/news.html": send(ex, 200, "text/html; charset=utf-8", newsPage().getBytes(UTF_8)); return;
                default: serveFile(ex, path); return;
            }
            send(ex, 200, "application/json; charset=utf-8", withUrls(answer).toString().getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** Copy of an answer in which every stored path "/files/x" became an absolute URL of this server. */
    private JsonElement withUrls(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), withUrls(en.getValue())));
            return o;
        } else if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(withUrls(x)));
            return a;
        }
        boolean path = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith(FILES);
        return path ? new JsonPrimitive(baseUrl() + e.getAsString()) : e;
    }

    // ---- small helpers ----

    /** A new object from key, value pairs; a value is a JsonElement (copied), a Number or a String. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? ((JsonElement) v).deepCopy()
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    /** A new object holding copies of the given fields of o. */
    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) out.add(k, o.get(k).deepCopy());
        return out;
    }

    private static JsonArray array(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e.deepCopy());
        return a;
    }

    private static JsonObject result(int code, String msg) { return obj("code", code, "msg", msg); }

    private static JsonObject success(JsonElement list) { return obj("msg", "success", "list", list); }

    private static JsonObject fail() { return obj("msg", "fail", "list", ""); }

    /** An empty array is answered as "", the way the app expects. */
    private static JsonElement orEmpty(JsonElement a) {
        return a.getAsJsonArray().size() == 0 ? new JsonPrimitive("") : a;
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String str(JsonObject o, String key) { return o.get(key).getAsString(); }

    private static int intOf(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static JsonArray page(JsonArray all, String page, int size) {
        int from = (Math.max(1, intOf(page, 1)) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) out.add(all.get(i));
        return out;
    }

    private static JsonObject byId(JsonArray arr, String id) {
        for (JsonElement e : arr) {
            if (id != null && str(e.getAsJsonObject(), "id").equals(id.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private static int nextId(JsonArray arr) {
        int max = 0;
        for (JsonElement e : arr) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    /** The sites whose "users" array holds this user id. */
    private JsonArray userSites(String uid) {
        JsonArray out = new JsonArray();
        JsonPrimitive id = new JsonPrimitive(intOf(Objects.toString(uid, ""), -1));
        for (JsonElement s : sites) if (s.getAsJsonObject().getAsJsonArray("users").contains(id)) out.add(s);
        return out;
    }

    // ---- accounts ----

    private JsonObject login(Map<String, String> p) {
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "name").equals(p.get("name")) && str(u, "password").equals(p.get("password"))) {
                return obj("code", 0, "msg", "登录成功", "data", u.get("id").getAsInt(),
                        "role", str(u, "role"), "avatar", u.get("avatar"));
            }
        }
        return result(1, "用户名或密码错误");
    }

    private JsonObject sendCode(Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || !phone.matches("\\d{11}")) return result(1, "手机号格式错误");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("phone code " + phone + " " + code);
        return result(0, "验证码已发送");
    }

    private JsonObject join(Map<String, String> p) {
        String phone = p.get("phone"), passwd = p.get("passwd");
        if (blank(phone) || blank(passwd)) return result(1, "请填写手机号和密码");
        for (JsonElement e : users) {
            if (str(e.getAsJsonObject(), "name").equals(phone)) return result(2, "该手机号已注册");
        }
        if (codes.get(phone) == null || !codes.get(phone).equals(p.get("verify"))) return result(3, "验证码错误");
        int id = nextId(users);
        users.add(obj("id", id, "name", phone, "password", passwd, "role", 3, "avatar", ""));
        return obj("code", 4, "msg", "注册成功", "userid", id);
    }

    private JsonObject changePassword(Map<String, String> p) {
        JsonObject u = byId(users, p.get("uid"));
        if (u == null) return result(2, "用户不存在");
        if (!str(u, "password").equals(p.get("password"))) return result(1, "原密码错误");
        if (blank(p.get("password1"))) return result(3, "新密码不能为空");
        u.addProperty("password", p.get("password1"));
        return result(0, "修改成功");
    }

    // ---- home, offer, cases, news ----

    private JsonObject offer(Map<String, String> p) {
        JsonObject o = obj("time", System.currentTimeMillis() / 1000);
        for (String key : new String[]{"name", "phone", "address", "area", "type"}) {
            if (blank(p.get(key))) return result(1, "请填写完整信息");
            o.addProperty(key, p.get(key));
        }
        offers.add(o);
        return result(0, "提交成功");
    }

    private JsonObject banners() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banners")) list.add(obj("logo_ad_pic", e));
        return success(list);
    }

    private JsonObject demoList(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement c : page(cases, p.get("page"), PAGE_SIZE)) {
            list.add(pick(c.getAsJsonObject(), "id", "title", "area", "pic"));
        }
        return obj("msg", "success", "list", list, "count", cases.size());
    }

    private JsonObject demoDetails(Map<String, String> p) {
        JsonObject c = byId(cases, p.get("id"));
        if (c == null) return fail();
        JsonObject o = pick(c, "title", "etitle", "estyle", "nature", "area", "dateline", "service", "pic");
        o.add("detail", orEmpty(c.get("detail").deepCopy()));
        return success(o);
    }

    private String newsPage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>装修资讯</title></head>\n")
                .append("<body>\n<h1>装修资讯</h1>\n");
        for (JsonElement e : data.getAsJsonArray("news")) {
            html.append("<div class=\"news\"><h2>").append(escape(str(e.getAsJsonObject(), "title"))).append("</h2><p>")
                    .append(escape(str(e.getAsJsonObject(), "text"))).append("</p></div>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- sites and cameras ----

    /** The user's sites, one page of them; a search gives all whose name contains "name". */
    private JsonObject workList(Map<String, String> p, boolean search) {
        JsonArray matches = new JsonArray(), list = new JsonArray();
        for (JsonElement s : userSites(p.get("uid"))) {
            if (!search || str(s.getAsJsonObject(), "name").contains(Objects.toString(p.get("name"), ""))) matches.add(s);
        }
        for (JsonElement s : search ? matches : page(matches, p.get("page"), PAGE_SIZE)) {
            list.add(pick(s.getAsJsonObject(), "id", "name", "area", "pic"));
        }
        JsonObject user = byId(users, p.get("uid"));
        return obj("msg", "success", "list", orEmpty(list),
                "role", user == null ? "0" : str(user, "role"), "count", matches.size());
    }

    private JsonObject workDetails(Map<String, String> p) {
        JsonObject s = byId(sites, p.get("id"));
        if (s == null) return fail();
        JsonObject o = pick(s, "name", "estyle", "area", "pic", "type", "starttime", "endtime");
        o.addProperty("counts", s.getAsJsonArray("members").size());
        o.add("member", orEmpty(s.get("members").deepCopy()));
        return success(o);
    }

    private JsonObject workThings(Map<String, String> p) {
        JsonObject s = byId(sites, p.get("id"));
        return s == null ? fail() : success(orEmpty(s.get("things")));
    }

    /** One row per camera of the user's sites. */
    private JsonObject videoList(Map<String, String> p) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : userSites(p.get("uid"))) {
            JsonObject s = e.getAsJsonObject();
            for (JsonElement d : s.getAsJsonArray("devices")) {
                JsonObject dev = d.getAsJsonObject();
                rows.add(obj("name", s.get("name"), "area", s.get("area"), "pic", s.get("pic"),
                        "device_id", dev.get("id"), "dname", dev.get("dname"), "accessToken", dev.get("accessToken"),
                        "deviceSerial", dev.get("deviceSerial"), "validateCode", dev.get("validateCode")));
            }
        }
        return obj("msg", "success", "list", orEmpty(page(rows, p.get("page"), VIDEO_PAGE_SIZE)), "count", rows.size());
    }

    private JsonObject videoSearch(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : userSites(p.get("uid"))) {
            JsonObject s = e.getAsJsonObject();
            if (!str(s, "name").contains(Objects.toString(p.get("name"), ""))) continue;
            list.add(obj("name", s.get("name"), "area", s.get("area"), "pic", s.get("pic"),
                    "device", orEmpty(s.get("devices"))));
        }
        return success(orEmpty(list));
    }

    // ---- daily reports ----

    /** The site's reports, newest first, one page of them. */
    private JsonObject dailyList(Map<String, String> p) {
        JsonObject s = byId(sites, p.get("id"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement r : reports) {
            if (s != null && r.getAsJsonObject().get("site").equals(s.get("id"))) mine.add(r.getAsJsonObject());
        }
        mine.sort(Comparator.comparingLong((JsonObject r) -> r.get("addtime").getAsLong())
                .thenComparingInt(r -> r.get("id").getAsInt()).reversed());
        JsonArray all = new JsonArray(), list = new JsonArray();
        mine.forEach(all::add);
        for (JsonElement e : page(all, p.get("page"), PAGE_SIZE)) {
            JsonObject r = e.getAsJsonObject();
            list.add(obj("id", str(r, "id"), "addtime", r.get("addtime"), "days", r.get("days"),
                    "speed", r.get("speed"), "detail", r.get("detail")));
        }
        return obj("msg", s == null ? "fail" : "success", "list", orEmpty(list), "count", mine.size());
    }

    private JsonObject dailyDetails(Map<String, String> p) {
        JsonObject r = byId(reports, p.get("id"));
        if (r == null) return fail();
        JsonObject o = pick(r, "days", "speed", "info1", "info2", "question", "visa");
        JsonArray kinds = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("kind_num")) {
            kinds.add(obj("kind", e.getAsJsonObject().get("name"), "num", e.getAsJsonObject().get("num")));
        }
        o.add("kind_num", orEmpty(kinds));
        o.add("visapic", orEmpty(r.get("visapic").deepCopy()));
        o.add("detail", orEmpty(r.get("detail").deepCopy()));
        return success(o);
    }

    private JsonObject putDaily(Map<String, String> p) {
        for (String key : new String[]{"id", "kind_num", "days", "speed", "info1", "info2", "detail"}) {
            if (blank(p.get(key))) return result(1, "请填写完整的日报");
        }
        JsonObject site = byId(sites, p.get("id"));
        if (site == null) return result(2, "工地不存在");
        int days = intOf(p.get("days"), -1), speed = intOf(p.get("speed"), -1);
        if (days < 0 || speed < 0 || speed > 100) return result(3, "天数或进度格式错误");
        JsonArray kinds = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(p.get("kind_num")).getAsJsonArray()) {
                kinds.add(obj("name", str(e.getAsJsonObject(), "name"), "num", str(e.getAsJsonObject(), "num")));
            }
        } catch (RuntimeException e) {
            return result(3, "工种人数格式错误");
        }
        int id = ++lastReportId;
        reports.add(obj("id", id, "site", site.get("id"), "addtime", System.currentTimeMillis() / 1000,
                "days", days, "speed", speed, "info1", p.get("info1"), "info2", p.get("info2"),
                "question", blank(p.get("question")) ? "暂无" : p.get("question"),
                "visa", blank(p.get("visa")) ? "暂无" : p.get("visa"),
                "kind_num", kinds, "visapic", splitUrls(p.get("visapic")), "detail", splitUrls(p.get("detail"))));
        return obj("code", 0, "msg", "提交成功", "id", String.valueOf(id));
    }

    private static JsonArray splitUrls(String s) {
        JsonArray out = new JsonArray();
        for (String part : Objects.toString(s, "").split(",")) if (!part.trim().isEmpty()) out.add(part.trim());
        return out;
    }

    private JsonObject deleteDaily(Map<String, String> p) {
        JsonObject r = byId(reports, p.get("id"));
        if (r == null) return result(1, "日报不存在");
        reports.remove(r);
        return result(0, "删除成功");
    }

    // ---- uploads and files ----

    /** Takes the part named "file" of a multipart/form-data body and keeps its bytes. */
    private JsonObject upload(String contentType, byte[] body) {
        String name = null, boundary = null;
        byte[] bytes = null;
        for (String part : Objects.toString(contentType, "").split(";")) {
            if (part.trim().startsWith("boundary=")) boundary = part.trim().substring(9).replace("\"", "");
        }
        String s = new String(body, ISO_8859_1), delim = "--" + boundary; // one char per byte
        int pos = boundary == null ? -1 : s.indexOf(delim);
        while (pos >= 0 && bytes == null) {
            int start = pos + delim.length(), headEnd = s.indexOf("\r\n\r\n", start);
            int next = headEnd < 0 ? -1 : s.indexOf("\r\n" + delim, headEnd + 4);
            if (s.startsWith("--", start) || next < 0) break;
            String headers = s.substring(start, headEnd);
            if (FILE_PART.matcher(headers).find()) {
                Matcher m = FILENAME.matcher(headers);
                name = m.find() ? new String(m.group(1).getBytes(ISO_8859_1), UTF_8) : "file";
                bytes = Arrays.copyOfRange(body, headEnd + 4, next);
            }
            pos = next + 2;
        }
        if (bytes == null) return obj("status", 1, "msg", "没有上传文件", "list", "");
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot).toLowerCase().replaceAll("[^.a-z0-9]", "");
        String stored = "upload" + (uploads.size() + 1) + ext;
        uploads.put(stored, bytes);
        return obj("status", 0, "msg", "上传成功", "list", FILES + stored);
    }

    private void collectFiles(JsonElement e) {
        if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(en -> collectFiles(en.getValue()));
        } else if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(this::collectFiles);
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith(FILES)) {
            seededFiles.add(e.getAsString().substring(FILES.length()));
        }
    }

    /** /files/NAME: an uploaded file's bytes, or a generated PNG for a name of the data file; else 404. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.startsWith(FILES) ? path.substring(FILES.length()) : null;
        if (uploads.containsKey(name)) {
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type == null ? "application/octet-stream" : type, uploads.get(name));
        } else if (seededFiles.contains(name)) {
            send(ex, 200, "image/png", png(name.hashCode() & 0xFFFFFF, 32));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
        }
    }

    /** A size x size PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb, int size) throws IOException {
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + 3 * size); // byte 0 of each row is the filter type (0, none)
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw);
        }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        // IHDR: width, height, bit depth 8, colour type 2 (RGB), compression/filter/interlace 0
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(OutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(body);
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(body.length);
        d.writeBytes(type);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }
}
