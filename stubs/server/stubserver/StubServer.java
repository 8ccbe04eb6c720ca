// Stand-in for the app's server and the Baidu map web service, which can't be had (see the class comment).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's server (203.0.113.10 / 203.0.113.1, ports 7001 and 7005) and for the Baidu map web
 * service (api.map.baidu.com: geosearch/v2/nearby, place/v2/search), which can't be had. It listens on
 * 127.0.0.1:7001 and :7005 (the app rewrites the map host to :7001), answers every call the app makes,
 * and serves the files it stores as http://127.0.0.1:7001/files/&lt;name&gt;. State is kept in memory; what a real
 * server would already have is read from seed.json, dict.json and places.json beside this file
 * (classpath /stubserver/). Every answer is computed from the request and that state. {@link #payOrder} is what
 * the payment notice would do; only a test that hands it to the Alipay stand-in (AliPay.setPaysForTest) pays orders.
 */
public class StubServer {
    static final String BASE = "http://127.0.0.1:7001";
    static final Gson G = new Gson();
    static final Random RND = new Random();
    private static StubServer running;
    private static final Map<String, Function<JsonObject, Object>> ROUTES = new HashMap<>();

    static JsonObject seed, dict, places, version;
    static Map<Integer, JsonObject> users;
    static List<JsonObject> merchants, cars, photos, topics, comments, follows, letters, consults, inquiries, cards,
            trades, orders, feedback, messages;
    static Map<String, String> codes, devices, answered;
    static Map<String, byte[]> files;
    static Set<String> failing;
    static int seq;

    public static void main(String[] args) {
        start();
        System.out.println("StubServer on 127.0.0.1:7001 and 127.0.0.1:7005");
    }

    /** Starts the server once in this process and returns it. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    private StubServer() throws IOException {
        reset();
        HttpServer main = HttpServer.create(new InetSocketAddress("127.0.0.1", 7001), 0);
        main.createContext("/", StubServer::serve);
        HttpServer card = HttpServer.create(new InetSocketAddress("127.0.0.1", 7005), 0);
        card.createContext("/card/service", StubServer::serve);
        main.start();
        card.start();
    }

    /** Forgets all state and reloads the seed files. */
    public static synchronized void reset() {
        seed = load("seed.json");
        dict = load("dict.json");
        places = load("places.json");
        version = seed.getAsJsonObject("version");
        users = new LinkedHashMap<>();
        for (JsonObject u : list(seed, "users")) users.put(i(u, "userId"), u);
        merchants = list(places, "merchants");
        cars = list(seed, "cars");
        topics = list(seed, "topics");
        comments = list(seed, "comments");
        consults = list(seed, "consults");
        inquiries = list(seed, "inquiries");
        cards = list(seed, "cards");
        trades = list(seed, "trades");
        messages = list(seed, "messages");
        photos = new ArrayList<>();
        follows = new ArrayList<>();
        letters = new ArrayList<>();
        orders = new ArrayList<>();
        feedback = new ArrayList<>();
        codes = new HashMap<>();
        devices = new HashMap<>();
        answered = new HashMap<>();
        files = new HashMap<>();
        failing = new HashSet<>();
        seq = 100;
    }

    /** The last SMS code sendmsg issued for this phone, or null. */
    public static synchronized String smsCode(String phone) { return codes.get(phone); }

    /** Sets what gainVersion answers. */
    public static synchronized void setVersion(int versionCode, String desc, String url) {
        version.addProperty("versionCode", versionCode);
        version.addProperty("desc", desc);
        version.addProperty("url", url);
    }

    /** The next request to this path fails as an unreachable server would, with HTTP 503. */
    public static synchronized void failNext(String path) { failing.add(path); }

    /** Does what the payment notice for this order would do; false if there is no such unpaid order. */
    public static synchronized boolean payOrder(String orderNumber) {
        JsonObject o = first(orders, x -> orderNumber.equals(s(x, "order_number")) && !x.get("_paid").getAsBoolean());
        if (o == null) return false;
        o.addProperty("_paid", true);
        double amount = o.get("amount").getAsDouble();
        int uid = i(o, "_uid");
        String cardNum = s(o, "cardNum"), type = s(o, "memlvlid");
        boolean recharge = !cardNum.isEmpty() || "1".equals(type);
        if (cardNum.isEmpty()) {
            cardNum = String.format("62010000%08d", id());
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 1);
            cards.add(obj("id", "" + id(), "member_card_id", cardNum, "card_type_id", type,
                    "_password", cardNum.substring(10), "_paypwd", cardNum.substring(10), "_owner", uid,
                    "channelname", "车途邦", "OpenDate", day(new Date()), "enddate", day(end.getTime()),
                    "balances", List.of(obj("ccy", "01", "chname", "账户余额", "Bal", "0.00"))));
        }
        if (recharge) {
            JsonObject c = card(cardNum), bal = balance(c);
            if (bal == null) c.getAsJsonArray("balances").add(bal = obj("ccy", "01", "chname", "账户余额", "Bal", "0.00"));
            bal.addProperty("Bal", String.format("%.2f", Double.parseDouble(s(bal, "Bal")) + amount));
        }
        JsonObject u = users.get(uid);
        u.addProperty("score", i(u, "score") + (int) amount);
        trades.add(obj("serial_number", orderNumber, "_uid", uid, "_card", cardNum, "_biz", 0,
                "service_name", recharge ? "会员卡充值" : "购买" + s(level(type), "card_name"),
                "time", now(), "money", s(o, "amount"), "payment_type", "1", "review_state", "1", "order_type", "1"));
        return true;
    }

    // ---------------------------------------------------------------- HTTP

    static void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> q = query(x.getRequestURI().getRawQuery());
        byte[] in = x.getRequestBody().readAllBytes(), out = null;
        String type = "application/json; charset=utf-8";
        int port = x.getLocalAddress().getPort();
        boolean failed;
        synchronized (StubServer.class) {
            failed = failing.remove(path);
            if (failed) {
                out = null;
            } else if (path.startsWith("/files/")) {
                String name = path.substring(7);
                out = files.get(name);
                if (out == null && name.matches("[a-z]+\\.png")) {
                    try (InputStream s = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
                        out = s == null ? null : s.readAllBytes();
                    }
                }
                type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                        : name.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
            } else if (path.startsWith("/ctbapp_html5/html/")) {
                String page = html(path.substring(19), q);
                out = page == null ? null : page.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.equals("/services/mobile/gainVersion")) {
                out = bytes(version);
            } else if (path.equals("/geosearch/v2/nearby") || path.equals("/place/v2/search")) {
                try {
                    out = bytes(path.startsWith("/geo") ? nearby(q) : search(q));
                } catch (RuntimeException e) {
                    out = bytes(obj("status", 2, "message", "参数错误"));
                }
            } else if (port == 7005 || ROUTES.containsKey(path)) {
                out = envelope(path, in, port == 7005).getBytes(StandardCharsets.UTF_8);
            }
        }
        int status = failed ? 503 : out == null ? 404 : 200;
        if (out == null) {
            out = "Not Found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    static String envelope(String path, byte[] in, boolean cardPort) {
        JsonObject body, e;
        try {
            body = JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception ex) {
            return obj("res_code", 1, "res_msg", "请求格式错误").toString();
        }
        String key = path + "#" + s(body, "req_uuid");
        if (answered.containsKey(key)) return answered.get(key); // Volley's retry sends the same request again
        JsonObject d = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
        try {
            Object r = cardPort ? cardService(num(body, "req_type", -1), d) : ROUTES.get(path).apply(d);
            e = obj("res_code", 0, "res_msg", "成功");
            if (r != null) e.add("data", G.toJsonTree(r));
        } catch (Fail f) {
            e = obj("res_code", 1, "res_msg", f.getMessage());
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            e = obj("res_code", 500, "res_msg", "服务器内部错误");
        }
        answered.put(key, e.toString());
        return e.toString();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int k = p.indexOf('=');
            if (k > 0) q.put(p.substring(0, k), URLDecoder.decode(p.substring(k + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---------------------------------------------------------------- helpers

    static class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    static JsonObject load(String name) {
        try (InputStream s = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(s, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsJsonObject().deepCopy());
        return l;
    }

    static byte[] bytes(Object o) { return G.toJson(o).getBytes(StandardCharsets.UTF_8); }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], G.toJsonTree(kv[k + 1]));
        return o;
    }

    /** A copy without the server's own keys (those starting with "_"). */
    static JsonObject out(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue());
        return c;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A request string; the literal "null" the app sends for a missing value counts as "". */
    static String str(JsonObject d, String k) {
        String v = s(d, k);
        return "null".equals(v) ? "" : v;
    }

    /** A request number: int, double or numeric string; the first element of an array; def otherwise. */
    static int num(JsonObject d, String k, int def) {
        try {
            JsonElement e = d.get(k);
            if (e.isJsonArray()) e = e.getAsJsonArray().get(0);
            return (int) Double.parseDouble(e.getAsString());
        } catch (Exception ex) {
            return def;
        }
    }

    static int i(JsonObject o, String k) { return num(o, k, 0); }

    static double dbl(JsonObject d, String k) {
        try {
            return Double.parseDouble(d.get(k).getAsString());
        } catch (Exception ex) {
            return Double.NaN;
        }
    }

    static int id() { return ++seq; }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    static String day(Date d) { return new SimpleDateFormat("yyyy-MM-dd").format(d); }

    static String url(String name) { return name.isEmpty() || name.startsWith("http") ? name : BASE + "/files/" + name; }

    static JsonObject first(Collection<JsonObject> l, Predicate<JsonObject> p) {
        for (JsonObject o : l) if (p.test(o)) return o;
        return null;
    }

    static long count(List<JsonObject> l, Predicate<JsonObject> p) { return l.stream().filter(p).count(); }

    /** Matching records, newest (last added) first. */
    static List<JsonObject> newest(List<JsonObject> l, Predicate<JsonObject> p) {
        List<JsonObject> r = l.stream().filter(p).collect(Collectors.toList());
        Collections.reverse(r);
        return r;
    }

    static <T> List<T> page(List<T> l, int index, int size) {
        int from = Math.max(0, index) * size;
        return size <= 0 || from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    static <T> List<T> page(List<T> l, JsonObject d) { return page(l, num(d, "page_index", 0), num(d, "page_size", 12)); }

    static List<JsonObject> map(List<JsonObject> l, Function<JsonObject, JsonObject> f) { return l.stream().map(f).collect(Collectors.toList()); }

    /** Great-circle distance in metres (haversine). */
    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Stores Base64 file data and returns its absolute URL, or "" for no data. */
    static String store(String b64) {
        if (b64.isEmpty()) return "";
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            throw new Fail("文件数据错误");
        }
        String head = new String(b, 0, Math.min(6, b.length), StandardCharsets.ISO_8859_1);
        String ext = head.startsWith("\u0089PNG") ? "png" : head.startsWith("\u00ff\u00d8") ? "jpg" : head.startsWith("#!AMR") ? "amr" : "bin";
        String name = "f" + id() + "." + ext;
        files.put(name, b);
        return url(name);
    }

    static JsonObject user(JsonObject d, String k, String msg) {
        JsonObject u = users.get(num(d, k, -1));
        if (u == null) throw new Fail(msg);
        return u;
    }

    static JsonObject user(JsonObject d, String k) { return user(d, k, "请先登录"); }

    static void checkPassword(JsonObject u, String pw, String msg) { if (!s(u, "_password").equals(pw)) throw new Fail(msg); }

    static void checkPhone(String phone) { if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式不正确"); }

    static void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) throw new Fail("验证码错误");
        codes.remove(phone);
    }

    static JsonObject account(String a) { return first(users.values(), x -> a.equals(s(x, "_account")) || a.equals(s(x, "phone"))); }

    static JsonObject merchant(int id) { return first(merchants, m -> i(m, "businessId") == id); }

    static JsonObject card(String num) { return first(cards, c -> num.equals(s(c, "member_card_id"))); }

    static JsonObject balance(JsonObject card) { return first(jsonList(card.getAsJsonArray("balances")), b -> "01".equals(s(b, "ccy"))); }

    static List<JsonObject> jsonList(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject level(String type) { return first(list(dict, "levels"), l -> type.equals(s(l, "card_type_id"))); }

    /** The member level of a user: the highest level among the bound cards (levels are listed lowest first). */
    static String levelName(int uid) {
        List<JsonObject> levels = list(dict, "levels");
        String best = "普通会员";
        for (JsonObject l : levels)
            if (first(cards, c -> i(c, "_owner") == uid && s(c, "card_type_id").equals(s(l, "card_type_id"))) != null) best = s(l, "card_level");
        return best;
    }

    static String carType(int uid) {
        JsonObject c = first(newest(cars, x -> i(x, "_owner") == uid), x -> "1".equals(s(x, "isdefault")));
        if (c == null) c = first(cars, x -> i(x, "_owner") == uid);
        return s(c, "vehicle_model");
    }

    static final String[] WHO = {"photoUrl", "nickname", "sex", "carType", "driveYears"};

    /** Adds a user's face, name, sex, car and driving years under the given five keys. */
    static JsonObject who(JsonObject o, int uid, String... k) {
        JsonObject u = users.get(uid);
        String[] v = {s(u, "photoUrl"), s(u, "nickname"), s(u, "sex"), carType(uid), s(u, "driverYears")};
        for (int j = 0; j < 5; j++) o.addProperty(k[j], v[j]);
        return o;
    }

    static JsonObject userJson(JsonObject u) {
        int id = i(u, "userId");
        JsonObject o = out(u);
        o.addProperty("memberLevel", levelName(id));
        o.addProperty("fans", count(follows, f -> i(f, "to") == id));
        o.addProperty("attentions", count(follows, f -> i(f, "from") == id));
        o.addProperty("messageCount", count(letters, l -> i(l, "to") == id));
        JsonArray mc = new JsonArray();
        for (JsonObject c : cards) {
            if (i(c, "_owner") != id) continue;
            JsonArray l = new JsonArray();
            for (JsonObject b : jsonList(c.getAsJsonArray("balances"))) {
                JsonObject e = obj("ccy", s(b, "ccy"), "Bal", s(b, "Bal"), "channelname", s(c, "channelname"), "OpenDate", s(c, "OpenDate"));
                if (c.has("enddate")) e.addProperty("enddate", s(c, "enddate"));
                l.add(e);
            }
            mc.add(obj("id", s(c, "id"), "card_level", s(level(s(c, "card_type_id")), "card_level"),
                    "member_card_id", s(c, "member_card_id"), "card_type_id", s(c, "card_type_id"), "list", l));
        }
        o.add("member_card", mc);
        return o;
    }

    static JsonObject friendJson(JsonObject u, String time) {
        int id = i(u, "userId");
        return who(obj("friendId", id, "sign", s(u, "sign"), "member_level", levelName(id), "time", time,
                "latitude", u.has("_lat") ? dbl(u, "_lat") : 0.0, "longitude", u.has("_lng") ? dbl(u, "_lng") : 0.0, "address", s(u, "_address")), id, WHO);
    }

    static JsonObject topicJson(JsonObject t) {
        int uid = i(t, "_uid"), tid = i(t, "topicId");
        JsonObject o = who(out(t), uid, WHO);
        o.addProperty("userId", uid);
        o.addProperty("user_level", levelName(uid));
        o.addProperty("commentNumber", "" + count(comments, c -> i(c, "_topic") == tid));
        return o;
    }

    static JsonObject letterJson(JsonObject l, int as) {
        return who(obj("chat_id", i(l, "chat_id"), "from_user_id", as, "content", s(l, "content"), "chat_date", s(l, "chat_date")),
                as, "head_pic_url", "nick_name", "sex", "car_type", "drive_years");
    }

    static JsonObject tradeJson(JsonObject t) {
        JsonObject m = merchant(i(t, "_biz")), o = out(t);
        o.addProperty("seller_name", m == null ? "车途邦" : s(m, "title"));
        return o;
    }

    static JsonObject inquiryJson(JsonObject q) {
        return obj("id", i(q, "id"), "content", s(q, "content"), "reply_number", q.getAsJsonArray("_replies").size(), "time", s(q, "time"));
    }

    /** Where a topic or comment was written: province+city+district without "null" parts, else the address. */
    static String place(JsonObject d) {
        String a = str(d, "topic_address").replace("null", "");
        return a.isEmpty() ? str(d, "address") : a;
    }

    // ---------------------------------------------------------------- routes

    static void r(String path, Function<JsonObject, Object> f) { ROUTES.put("/services/" + path, f); }

    static {
        r("mobile/online", d -> {
            devices.put(str(d, "mobile_serial"), d.toString());
            String city = str(d, "city");
            double lat = dbl(d, "latitude"), lng = dbl(d, "longitude");
            List<JsonObject> ws = list(seed, "weather");
            JsonObject w = first(ws, x -> !city.isEmpty() && city.contains(s(x, "city")));
            if (w == null && !Double.isNaN(lat)) ws.sort(Comparator.comparingDouble(x -> dist(lat, lng, dbl(x, "lat"), dbl(x, "lng"))));
            if (w == null) w = ws.get(0);
            int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            JsonObject o = obj("weather", s(w, "weather"), "temperature", s(w, "temperature"), "wash_car", s(w, "wash_car"),
                    "limited_car", dow == Calendar.SATURDAY || dow == Calendar.SUNDAY ? "不限行" : w.getAsJsonArray("limit").get(dow - 2).getAsString(),
                    "now_time", now(), "server_address", "127.0.0.1", "server_port", "7001", "file_virtual_path", BASE + "/files/",
                    "geotable_id", i(places, "geotable_id"), "distance_range", 5000);
            List<JsonObject> ads = list(seed, "ads");
            for (int k = 0; k < 3 && k < ads.size(); k++)
                o.add("ad_pic_firstscreen_top_p" + (k + 1), obj("pic_url", url(s(ads.get(k), "pic")), "id", i(ads.get(k), "id"), "out_url", s(ads.get(k), "out_url")));
            return o;
        });
        r("mobile/login", d -> {
            String a = str(d, "account");
            if (a.isEmpty()) throw new Fail("请输入账号");
            JsonObject u = account(a);
            if (u == null) throw new Fail("用户不存在");
            checkPassword(u, str(d, "password"), "密码错误");
            u.addProperty("_serial", str(d, "mobile_serial"));
            return userJson(u);
        });
        r("mobile/gainUserBasicInfo", d -> obj("member_level", levelName(i(user(d, "user_id", "用户不存在"), "userId"))));
        r("mobile/userRegister", d -> {
            String a = str(d, "account"), pw = str(d, "password"), ph = str(d, "mobile_phone");
            if (a.isEmpty() || pw.isEmpty()) throw new Fail("账号和密码不能为空");
            checkPhone(ph);
            if (account(a) != null) throw new Fail("该账号已被注册");
            if (first(users.values(), x -> ph.equals(s(x, "phone"))) != null) throw new Fail("该手机号已被注册");
            checkCode(ph, str(d, "valid_code"));
            JsonObject u = obj("userId", id(), "phone", ph, "photoUrl", "", "realname", "", "nickname", a, "sex", "男",
                    "birthday", "", "driverYears", "0", "sign", "", "score", 0, "_account", a, "_password", pw,
                    "_province", str(d, "province"), "_city", str(d, "city"), "_serial", str(d, "mobile_serial"), "_from", str(d, "from"));
            users.put(i(u, "userId"), u);
            return userJson(u);
        });
        r("mobile/sendmsg", d -> {
            String ph = str(d, "mobile_phone");
            checkPhone(ph);
            String code = String.format("%06d", RND.nextInt(1000000));
            codes.put(ph, code);
            System.out.println("StubServer SMS " + ph + ": " + code);
            return null;
        });
        r("mobile/setUpNewpassword", d -> {
            String a = str(d, "account");
            JsonObject u = account(a);
            if (u == null) throw new Fail("用户不存在");
            if (!s(u, "phone").equals(str(d, "mobile_phone"))) throw new Fail("手机号码与账号不匹配");
            if (str(d, "new_password").isEmpty()) throw new Fail("新密码不能为空");
            checkCode(s(u, "phone"), str(d, "valid_code"));
            u.addProperty("_password", str(d, "new_password"));
            return null;
        });
        r("mobile/modifyUserInfo", d -> {
            JsonObject u = user(d, "user_id");
            String photo = store(str(d, "head_base64"));
            if (!photo.isEmpty()) u.addProperty("photoUrl", photo);
            for (String k : new String[]{"realname", "nickname", "sex", "birthday", "sign"}) if (d.has(k)) u.addProperty(k, str(d, k));
            if (d.has("driver_year")) u.addProperty("driverYears", str(d, "driver_year"));
            return null;
        });
        r("mobile/modifyUserPassword", d -> {
            JsonObject u = user(d, "user_id");
            checkPassword(u, str(d, "old_password"), "原密码错误");
            if (str(d, "new_password").isEmpty()) throw new Fail("新密码不能为空");
            u.addProperty("_password", str(d, "new_password"));
            return null;
        });
        r("mobile/modifyUserEmail", d -> {
            JsonObject u = user(d, "user_id");
            checkPassword(u, str(d, "password"), "密码错误");
            if (!str(d, "new_email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("邮箱格式不正确");
            u.addProperty("email", str(d, "new_email"));
            return null;
        });
        r("mobile/modifyUserPhone", d -> {
            JsonObject u = user(d, "user_id");
            checkPassword(u, str(d, "password"), "密码错误");
            String ph = str(d, "new_mobile_phone");
            checkPhone(ph);
            if (first(users.values(), x -> ph.equals(s(x, "phone")) && x != u) != null) throw new Fail("该手机号已被注册");
            checkCode(ph, str(d, "valid_code"));
            u.addProperty("phone", ph);
            return null;
        });
        r("mobile/feedback", d -> {
            JsonObject u = user(d, "user_id");
            if (str(d, "content").trim().isEmpty()) throw new Fail("反馈内容不能为空");
            feedback.add(obj("_uid", i(u, "userId"), "title", str(d, "title"), "content", str(d, "content"), "time", now()));
            return null;
        });
        r("mobile/gainUserConsults", d -> {
            int uid = num(d, "user_id", -1), biz = num(d, "business_id", 0);
            return map(page(newest(consults, c -> biz > 0 ? i(c, "businessId") == biz : i(c, "_uid") == uid), d), c -> {
                JsonObject m = merchant(i(c, "businessId")), o = who(out(c), i(c, "_uid"), "userPhotoUrl", "nickname", "sex", "carType", "driveYears");
                o.addProperty("businessName", s(m, "title"));
                o.addProperty("isAuth", i(m, "isauthenticate"));
                o.addProperty("star", i(m, "stars"));
                o.addProperty("state", c.has("_reply") ? 1 : 0);
                if (c.has("_reply")) {
                    JsonObject rep = c.getAsJsonObject("_reply").deepCopy();
                    rep.addProperty("headPic", url(s(m, "photo")));
                    rep.addProperty("businessName", s(m, "title"));
                    o.add("reply", rep);
                }
                return o;
            });
        });
        r("mobile/publishConsult", d -> {
            JsonObject u = user(d, "user_id");
            if (merchant(num(d, "business_id", 0)) == null) throw new Fail("商家不存在");
            if (str(d, "content").trim().isEmpty() && str(d, "pic_base64").isEmpty()) throw new Fail("咨询内容不能为空");
            consults.add(obj("_id", id(), "_uid", i(u, "userId"), "businessId", num(d, "business_id", 0), "content", str(d, "content"),
                    "picUrl", store(str(d, "pic_base64")), "createTime", now(), "_address", str(d, "province") + str(d, "city")
                            + str(d, "area") + " " + str(d, "detailaddress"), "_lat", str(d, "latitude"), "_lng", str(d, "longitude")));
            return null;
        });
        r("mobile/gainUserInquirys", d -> {
            int uid = num(d, "user_id", -1), type = num(d, "type", 1);
            return map(page(newest(inquiries, q -> uid > 0 && i(q, "_uid") == uid && (type != 2 || q.getAsJsonArray("_replies").size() > 0)), d),
                    StubServer::inquiryJson);
        });
        r("mobile/gainInquiryInfo", d -> {
            JsonObject q = first(inquiries, x -> i(x, "id") == num(d, "inquiry_id", -1));
            if (q == null) throw new Fail("询价不存在");
            JsonObject o = inquiryJson(q);
            o.add("seller_replys", G.toJsonTree(map(page(jsonList(q.getAsJsonArray("_replies")), d), rep -> {
                JsonObject m = merchant(i(rep, "_biz"));
                return obj("head_url", url(s(m, "photo")), "isauthenticate", i(m, "isauthenticate"), "business_name", s(m, "title"),
                        "stars", i(m, "stars"), "business_phone", s(m, "tel"), "address", s(m, "address"),
                        "latitude", dbl(m, "lat"), "longitude", dbl(m, "lng"), "content", s(rep, "content"));
            })));
            return o;
        });
        r("mobile/publishInquiry", d -> {
            if (str(d, "content").trim().isEmpty()) throw new Fail("询价内容不能为空");
            JsonObject q = obj("id", id(), "_uid", num(d, "user_id", 0), "content", str(d, "content"), "time", now(),
                    "_replies", new JsonArray());
            for (String k : new String[]{"car_brand", "car_ratio", "car_modulus", "car_year", "phone", "province", "city", "area", "detailaddress", "latitude", "longitude"})
                q.addProperty("_" + k, str(d, k));
            inquiries.add(q);
            return null;
        });
        r("mobile/gainUserBusinessList", d -> {
            String num = str(d, "card_num");
            if (card(num) == null) throw new Fail("卡号不存在");
            return map(page(newest(trades, t -> num.equals(s(t, "_card"))), d), StubServer::tradeJson);
        });
        r("mobile/gainUserCashBusinessList", d -> {
            int uid = i(user(d, "user_id"), "userId");
            return map(page(newest(trades, t -> i(t, "_uid") == uid && "1".equals(s(t, "payment_type"))), d), StubServer::tradeJson);
        });

        r("card/bindingUserCard", d -> {
            int uid = i(user(d, "user_id"), "userId");
            JsonObject c = card(str(d, "member_card_id"));
            if (c == null) throw new Fail("卡号不存在");
            if (!s(c, "_password").equals(str(d, "card_password"))) throw new Fail("卡密码错误");
            if (i(c, "_owner") != 0) throw new Fail(i(c, "_owner") == uid ? "您已绑定该卡" : "该卡已被其他用户绑定");
            c.addProperty("_owner", uid);
            return null;
        });
        r("card/memberLevels", d -> {
            int uid = num(d, "user_id", 0);
            if (uid > 0 && !users.containsKey(uid)) throw new Fail("用户不存在");
            return map(list(dict, "levels"), l -> {
                JsonObject o = out(l);
                o.remove("rights");
                o.addProperty("id", s(l, "card_type_id"));
                o.addProperty("card_url", url(s(l, "card_url")));
                return o;
            });
        });
        r("card/gainMemberRights", d -> {
            JsonObject l = level(str(d, "card_type_id"));
            return l == null ? new JsonArray() : l.get("rights");
        });

        r("car/options", d -> {
            JsonObject regions = dict.getAsJsonObject("regions"), sel = new JsonObject();
            String p = str(d, "province_code");
            for (Map.Entry<String, JsonElement> e : regions.entrySet()) if (p.isEmpty() || p.equals(e.getKey())) sel.add(e.getKey(), e.getValue());
            return obj("car_type_array", dict.get("vehicleTypes"), "province_city_list", sel);
        });
        r("car/violation", d -> {
            String plate = str(d, "license_plate").trim().toUpperCase(), cityCode = str(d, "city_code");
            if (plate.length() < 7) throw new Fail("车牌号格式不正确");
            JsonObject prov = dict.getAsJsonObject("regions").getAsJsonObject(str(d, "province_code"));
            JsonObject city = prov == null ? null : first(jsonList(prov.getAsJsonArray("citys")), c -> cityCode.equals(s(c, "city_code")));
            if (city == null) throw new Fail("暂不支持该城市的违章查询");
            String[][] need = {{"classa", "classno", "vehicle_frame_number", "车架号"}, {"engine", "engineno", "engine_number", "发动机号"},
                    {"regist", "registno", "vehicle_register_number", "登记证书号"}};
            for (String[] n : need) {
                int len = i(city, n[1]);
                if ("1".equals(s(city, n[0])) && str(d, n[2]).trim().length() < Math.max(len, 1))
                    throw new Fail(len == 0 ? "请输入完整的" + n[3] : "请输入" + n[3] + "后" + len + "位");
            }
            JsonObject all = dict.getAsJsonObject("violations");
            List<JsonObject> l = all.has(plate) ? list(all, plate) : new ArrayList<>();
            l.removeIf(v -> !cityCode.equals(s(v, "city_code")));
            return obj("total", l.size(), "lists", map(page(l, d), StubServer::out));
        });

        r("person/queryUserCars", d -> {
            int uid = num(d, "user_id", -1);
            return map(cars.stream().filter(c -> i(c, "_owner") == uid).collect(Collectors.toList()), StubServer::out);
        });
        r("person/addCar", d -> {
            JsonObject u = user(d, "user_id");
            JsonObject c = obj("vehicle_id", "" + id(), "_owner", i(u, "userId"));
            saveCar(c, d);
            cars.add(c);
            return null;
        });
        r("person/modifyCar", d -> {
            JsonObject c = first(cars, x -> s(x, "vehicle_id").equals(str(d, "vehicle_id")));
            if (c == null) throw new Fail("车辆不存在");
            saveCar(c, d);
            return null;
        });
        r("person/deleteCar", d -> {
            int uid = i(user(d, "user_id"), "userId");
            Set<String> ids = new HashSet<>();
            if (d.has("vehicles_id") && d.get("vehicles_id").isJsonArray()) for (JsonElement e : d.getAsJsonArray("vehicles_id")) ids.add(e.getAsString().trim());
            if (!cars.removeIf(c -> i(c, "_owner") == uid && ids.contains(s(c, "vehicle_id")))) throw new Fail("车辆不存在");
            return null;
        });
        r("person/photos/all", d -> {
            int uid = num(d, "user_id", -1);
            return map(page(newest(photos, p -> i(p, "_owner") == uid), d), StubServer::out);
        });
        r("person/photos/delete", d -> {
            int uid = i(user(d, "user_id"), "userId");
            Set<Integer> ids = new HashSet<>();
            if (d.has("photos_id") && d.get("photos_id").isJsonArray()) for (JsonElement e : d.getAsJsonArray("photos_id")) ids.add(e.getAsInt());
            if (!photos.removeIf(p -> i(p, "_owner") == uid && ids.contains(i(p, "photoId")))) throw new Fail("照片不存在");
            return null;
        });
        r("person/photos/upload", d -> {
            int uid = i(user(d, "user_id"), "userId");
            JsonArray a = d.has("photos") && d.get("photos").isJsonArray() ? d.getAsJsonArray("photos") : new JsonArray();
            if (a.size() == 0) throw new Fail("请选择照片");
            for (JsonObject p : jsonList(a)) {
                String u = store(str(p, "pic_base64"));
                if (u.isEmpty()) throw new Fail("照片数据为空");
                photos.add(obj("photoId", id(), "photoUrl", u, "catalog", str(p, "catalog"), "desc", str(p, "desc"), "time", now(), "_owner", uid));
            }
            return null;
        });

        r("rescue/gainInsuranceDic", d -> map(page(list(dict, "insurers"), d), StubServer::out));
        r("rescue/gainVenderPhoneByBrand", d -> phone(s(dict.getAsJsonObject("brandPhones"), str(d, "brand_id"))));
        r("rescue/gainInsurancePhone", d -> phone(s(first(list(dict, "insurers"), x -> s(x, "insurance_id").equals(str(d, "insure_id"))), "_phone")));
        r("rescue/gainTrafficPhoneByProvince", d -> {
            String p = str(d, "province");
            for (Map.Entry<String, JsonElement> e : dict.getAsJsonObject("trafficPhones").entrySet())
                if (!p.isEmpty() && p.startsWith(e.getKey())) return phone(e.getValue().getAsString());
            return new JsonObject();
        });

        r("seller/gainSellerInfo", d -> {
            JsonObject m = merchant(num(d, "business_id", -1));
            if (m == null) throw new Fail("商家不存在");
            return obj("businessId", i(m, "businessId"), "photoUrl", url(s(m, "photo")), "title", s(m, "title"), "stars", i(m, "stars"),
                    "tel", s(m, "tel"), "address", s(m, "address"), "latitude", dbl(m, "lat"), "longitude", dbl(m, "lng"));
        });
        r("seller/gainSellerShowPhotos", d -> {
            JsonObject m = merchant(num(d, "business_id", -1));
            if (m == null) throw new Fail("商家不存在");
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : m.getAsJsonArray("photos")) l.add(obj("big_url", url(e.getAsString())));
            return page(l, d);
        });
        r("seller/submitReview", d -> {
            int uid = i(user(d, "user_id"), "userId");
            JsonObject t = first(trades, x -> i(x, "_uid") == uid && s(x, "serial_number").equals(str(d, "order_number")));
            if (t == null) throw new Fail("订单不存在");
            if ("1".equals(s(t, "order_type"))) throw new Fail("该订单无需评价");
            if ("1".equals(s(t, "review_state"))) throw new Fail("该订单已评价");
            double stars = dbl(d, "starts");
            if (!(stars >= 1 && stars <= 5)) throw new Fail("请选择评分");
            t.addProperty("review_state", "1");
            t.addProperty("_stars", stars);
            t.addProperty("_review", str(d, "content"));
            JsonObject m = merchant(i(t, "_biz"));
            if (m != null) {
                int n = m.has("_reviews") ? i(m, "_reviews") : 1;
                m.addProperty("stars", (int) Math.round((i(m, "stars") * n + stars) / (n + 1)));
                m.addProperty("_reviews", n + 1);
            }
            return null;
        });

        r("chat/gainChatRooms", d -> {
            int uid = num(d, "user_id", -1);
            String city = str(d, "city");
            List<JsonObject> groups = new ArrayList<>();
            for (JsonObject c : list(seed, "circles")) {
                if (!s(c, "_city").isEmpty() && !city.contains(s(c, "_city"))) continue;
                int g = i(c, "chat_group_id");
                JsonObject o = out(c);
                o.addProperty("chat_group_photo", url(s(c, "chat_group_photo")));
                o.addProperty("topics_count", "" + count(topics, t -> i(t, "_group") == g));
                o.addProperty("is_enter", count(topics, t -> i(t, "_group") == g && i(t, "_uid") == uid) > 0 ? 1 : 0);
                groups.add(o);
            }
            return obj("my_topics", "" + count(topics, t -> i(t, "_uid") == uid), "head_photo", s(users.get(uid), "photoUrl"), "groups", groups);
        });
        r("chat/gaintopic", d -> {
            int type = num(d, "info_type", 0), uid = num(d, "user_id", -1), g = num(d, "chat_group_id", -1);
            return map(page(newest(topics, t -> type == 1 ? i(t, "_uid") == uid : g <= 0 || i(t, "_group") == g), d), StubServer::topicJson);
        });
        r("chat/gaintopicinfo", d -> {
            int tid = num(d, "topic_id", -1);
            if (first(topics, t -> i(t, "topicId") == tid) == null) throw new Fail("话题不存在");
            List<JsonObject> l = comments.stream().filter(c -> i(c, "_topic") == tid).collect(Collectors.toList());
            return map(page(l, d), c -> who(out(c), i(c, "_uid"), WHO));
        });
        r("chat/speakMessage", d -> {
            int uid = i(user(d, "user_id"), "userId"), tid = num(d, "topic_id", -1), g = num(d, "chat_group_id", 0);
            if (str(d, "content").trim().isEmpty() && str(d, "pic_base64").isEmpty() && str(d, "voice_base64").isEmpty()) throw new Fail("内容不能为空");
            if (num(d, "reply_type", 0) == 1) {
                if (first(topics, t -> i(t, "topicId") == tid) == null) throw new Fail("话题不存在");
                comments.add(obj("_topic", tid, "_uid", uid, "content", str(d, "content"), "voiceUrl", store(str(d, "voice_base64")),
                        "voiceLength", num(d, "voice_length", 0), "time", now(), "address", place(d)));
            } else {
                if (g > 0 && first(list(seed, "circles"), c -> i(c, "chat_group_id") == g) == null) throw new Fail("车友圈不存在");
                topics.add(obj("topicId", id(), "_uid", uid, "_group", g, "content", str(d, "content"), "picUrl", store(str(d, "pic_base64")),
                        "voiceUrl", store(str(d, "voice_base64")), "voiceLength", num(d, "voice_length", 0), "time", now(),
                        "address", place(d), "shareNumber", "0"));
            }
            return null;
        });
        r("chat/gainUserInfo", d -> {
            int me = num(d, "user_id", -1);
            JsonObject u = user(d, "to_user_id", "用户不存在");
            int id = i(u, "userId");
            boolean following = follows(me, id), followedBack = follows(id, me);
            JsonObject o = who(obj("friendId", id, "member_level", levelName(id), "sign", s(u, "sign"), "realname", s(u, "realname"),
                    "birthday", s(u, "birthday"), "province", s(u, "_province"), "city", s(u, "_city"),
                    "isAttention", following ? (followedBack ? 2 : 1) : 0), id, WHO);
            o.add("photos", G.toJsonTree(newest(photos, p -> i(p, "_owner") == id).stream().map(p -> s(p, "photoUrl")).collect(Collectors.toList())));
            return o;
        });
        r("chat/attentionPeople", d -> {
            int me = i(user(d, "user_id"), "userId"), to = i(user(d, "to_user_id", "用户不存在"), "userId");
            if (me == to) throw new Fail("不能关注自己");
            follows.removeIf(f -> i(f, "from") == me && i(f, "to") == to);
            if (num(d, "opr_type", 0) == 1) follows.add(obj("from", me, "to", to, "time", now()));
            return null;
        });
        r("chat/gainAttentionPoeples", d -> {
            int uid = num(d, "user_id", -1), fans = num(d, "opr_type", 0);
            return map(page(newest(follows, f -> i(f, fans == 1 ? "to" : "from") == uid), d),
                    f -> friendJson(users.get(i(f, fans == 1 ? "from" : "to")), s(f, "time")));
        });
        r("chat/queryUsersNearby", d -> {
            double lat = dbl(d, "latitude"), lng = dbl(d, "longitude");
            if (Double.isNaN(lat) || Double.isNaN(lng)) throw new Fail("无法获取您的位置");
            int uid = num(d, "user_id", -1);
            JsonObject me = users.get(uid);
            if (me != null) {
                me.addProperty("_lat", lat);
                me.addProperty("_lng", lng);
                me.addProperty("_address", str(d, "address"));
                me.addProperty("_seen", now());
            }
            List<JsonObject> l = users.values().stream().filter(u -> i(u, "userId") != uid && u.has("_lat")
                    && dist(lat, lng, dbl(u, "_lat"), dbl(u, "_lng")) <= 5000)
                    .sorted(Comparator.comparingDouble(u -> dist(lat, lng, dbl(u, "_lat"), dbl(u, "_lng")))).collect(Collectors.toList());
            return map(page(l, d), u -> friendJson(u, s(u, "_seen")));
        });

        r("immediatchat/gainRecordList", d -> {
            int uid = num(d, "user_id", -1);
            Map<Integer, JsonObject> last = new LinkedHashMap<>();
            for (JsonObject l : newest(letters, l -> i(l, "from") == uid || i(l, "to") == uid))
                last.putIfAbsent(i(l, "from") == uid ? i(l, "to") : i(l, "from"), l);
            List<JsonObject> rows = new ArrayList<>();
            last.forEach((other, l) -> rows.add(letterJson(l, other)));
            return page(rows, d);
        });
        r("immediatchat/gainRecords", d -> {
            int me = num(d, "from_user_id", 0), other = num(d, "to_user_id", 0), chat = num(d, "chat_id", 0), n = num(d, "page_size", 12);
            boolean history = d.has("is_history") && d.get("is_history").getAsBoolean();
            List<JsonObject> conv = letters.stream().filter(l -> i(l, "from") == me && i(l, "to") == other || i(l, "from") == other && i(l, "to") == me)
                    .filter(l -> history ? chat <= 0 || i(l, "chat_id") < chat : i(l, "chat_id") > chat).collect(Collectors.toList());
            List<JsonObject> sel = history ? conv.subList(Math.max(0, conv.size() - n), conv.size()) : conv.subList(0, Math.min(n, conv.size()));
            return obj("chat_list", map(sel, l -> letterJson(l, i(l, "from"))));
        });
        r("immediatchat/sendRecord", d -> {
            int me = i(user(d, "from_user_id"), "userId"), to = i(user(d, "to_user_id", "用户不存在"), "userId");
            String content = str(d, "content"), voice = "";
            if (num(d, "message_type", 1) == 3) {
                voice = store(str(d, "voice_base64"));
                if (voice.isEmpty()) throw new Fail("语音数据为空");
                content = "[语音" + num(d, "voice_length", 0) + "秒]";
            } else if (content.trim().isEmpty()) throw new Fail("消息内容不能为空");
            letters.add(obj("chat_id", id(), "from", me, "to", to, "content", content, "voiceUrl", voice,
                    "voiceLength", num(d, "voice_length", 0), "chat_date", now()));
            return null;
        });

        r("system/gainSystemMessageForList", d -> map(page(newest(messages, m -> true), d), StubServer::out));
        r("system/gainSystemMessageInfo", d -> {
            JsonObject m = first(messages, x -> s(x, "message_id").equals(str(d, "message_id")));
            if (m == null) throw new Fail("消息不存在");
            return m;
        });
    }

    static boolean follows(int from, int to) { return first(follows, f -> i(f, "from") == from && i(f, "to") == to) != null; }

    static JsonObject phone(String tel) { return tel.isEmpty() ? new JsonObject() : obj("telephone", tel); }

    static void saveCar(JsonObject c, JsonObject d) {
        String plate = str(d, "license_plate").trim().toUpperCase();
        if (plate.length() < 7) throw new Fail("车牌号格式不正确");
        if (first(cars, x -> x != c && i(x, "_owner") == i(c, "_owner") && plate.equals(s(x, "license_plate"))) != null) throw new Fail("该车辆已添加");
        JsonObject ins = first(list(dict, "insurers"), x -> s(x, "insurance_id").equals(str(d, "insurance_id")));
        for (String k : new String[]{"vehicle_type", "vehicle_model", "brand_id", "engine_number", "vehicle_frame_number", "vehicle_register_number"})
            c.addProperty(k, str(d, k));
        c.addProperty("license_plate", plate);
        c.addProperty("insuranceId", ins == null ? "" : s(ins, "insurance_id"));
        c.addProperty("insurance", ins == null ? str(d, "insurance") : s(ins, "insurance"));
        c.addProperty("isdefault", "1".equals(str(d, "isdefault")) ? "1" : "0");
        if ("1".equals(s(c, "isdefault"))) for (JsonObject o : cars) if (o != c && i(o, "_owner") == i(c, "_owner")) o.addProperty("isdefault", "0");
    }

    // ---------------------------------------------------------------- 7005 /card/service

    static Object cardService(int type, JsonObject d) {
        if (type == 2003 || type == 2001) {
            try {
                JsonObject u = user(d, "userId");
                double amount = dbl(d, "amount");
                if (!(amount > 0)) throw new Fail("请输入正确的金额");
                String cardNum = type == 2001 ? str(d, "cardNum") : "", lvl = type == 2003 ? str(d, "memlvlid") : "1";
                JsonObject c = card(cardNum), l = level(lvl);
                if (type == 2001 && (c == null || i(c, "_owner") != i(u, "userId"))) throw new Fail("卡号不存在");
                if (l == null) throw new Fail("会员卡类型不存在");
                if (!"1".equals(lvl) && amount != dbl(l, "card_money")) throw new Fail("金额与会员卡价格不符");
                String no = "CTB" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id();
                orders.add(obj("order_number", no, "_uid", i(u, "userId"), "amount", str(d, "amount"), "memlvlid", type == 2001 ? "" : lvl,
                        "cardNum", cardNum, "_paid", false, "time", now(), "_place", str(d, "province") + str(d, "city") + str(d, "street"),
                        "_lat", num(d, "latitude", 0) / 1e6, "_lng", num(d, "longitude", 0) / 1e6));
                return obj("res_code", "0", "res_msg", "下单成功", "order_number", no);
            } catch (Fail f) {
                return obj("res_code", "", "res_msg", f.getMessage());
            }
        }
        JsonObject c = card(str(d, "cardNum"));
        if (type != 3001 && type != 3005) throw new Fail("未知的请求类型");
        if (c == null) throw new Fail("卡号不存在");
        if (type == 3001) {
            List<JsonObject> l = map(jsonList(c.getAsJsonArray("balances")), b -> obj("chname", s(b, "chname"), "Balstr", s(b, "Bal")));
            return obj("buyChannel", s(c, "channelname"), "list", page(l, num(d, "index", 1) - 1, 20));
        }
        if (!s(c, "_paypwd").equals(str(d, "cpwd"))) throw new Fail("原支付密码错误");
        if (!str(d, "newCardPWD").matches("\\d{6}")) throw new Fail("支付密码须为6位数字");
        c.addProperty("_paypwd", str(d, "newCardPWD"));
        return null;
    }

    // ---------------------------------------------------------------- map web service

    /** geosearch/v2/nearby: certified merchants of the geotable within radius of location=lng,lat. */
    static JsonObject nearby(Map<String, String> q) {
        String[] loc = q.getOrDefault("location", "").split(",");
        // Any non-empty ak is accepted here, whereas the Baidu web service also checks that the
        // key itself is valid before it answers.
        if (q.getOrDefault("ak", "").isEmpty()) return obj("status", 101, "message", "AK参数不存在");
        if (loc.length != 2 || !q.getOrDefault("geotable_id", "").equals(s(places, "geotable_id")))
            return obj("status", 2, "message", "参数错误");
        double lng = Double.parseDouble(loc[0]), lat = Double.parseDouble(loc[1]), radius = Double.parseDouble(q.getOrDefault("radius", "1000"));
        String kw = q.getOrDefault("q", "");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : merchants) {
            boolean ok = s(m, "title").contains(kw);
            for (String f : q.getOrDefault("filter", "").split("\\|")) {
                String[] kv = f.split(":");
                if (kv.length == 2) {
                    String[] range = kv[1].split(",");
                    int v = i(m, kv[0]);
                    ok &= v >= Integer.parseInt(range[0]) && v <= Integer.parseInt(range[range.length - 1]);
                }
            }
            double dst = dist(lat, lng, dbl(m, "lat"), dbl(m, "lng"));
            if (ok && dst <= radius) l.add(obj("businessId", i(m, "businessId"), "title", s(m, "title"), "address", s(m, "address"),
                    "tel", s(m, "tel"), "photoUrl", "files/" + s(m, "photo"), "isauthenticate", i(m, "isauthenticate"),
                    "stars", i(m, "stars"), "distance", (int) Math.round(dst), "location", new double[]{dbl(m, "lng"), dbl(m, "lat")}));
        }
        // Only a sortby that starts with distance is applied here, and other keys are ignored; the
        // Baidu geosearch service can also sort on the other sortable fields of a geotable.
        if (q.getOrDefault("sortby", "").startsWith("distance:"))
            l.sort(Comparator.comparingInt(o -> i(o, "distance") * (q.get("sortby").endsWith("-1") ? -1 : 1)));
        int size = Integer.parseInt(q.getOrDefault("page_size", "10"));
        List<JsonObject> p = page(l, Integer.parseInt(q.getOrDefault("page_index", "0")), size);
        return obj("status", 0, "total", l.size(), "size", p.size(), "contents", p);
    }

    /** place/v2/search: places whose name or tag holds the query, within radius of location=lat,lng. */
    static JsonObject search(Map<String, String> q) {
        String[] loc = q.getOrDefault("location", "").split(",");
        String query = q.getOrDefault("query", "");
        // As in nearby, any non-empty ak passes here, while the Baidu place service rejects a key
        // it does not know.
        if (q.getOrDefault("ak", "").isEmpty()) return obj("status", 101, "message", "AK参数不存在");
        if (loc.length != 2 || query.isEmpty()) return obj("status", 2, "message", "参数错误");
        double lat = Double.parseDouble(loc[0]), lng = Double.parseDouble(loc[1]), radius = Double.parseDouble(q.getOrDefault("radius", "2000"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : list(places, "places")) {
            double dst = dist(lat, lng, dbl(p, "lat"), dbl(p, "lng"));
            // Matching here is a plain substring test of the query against the seeded places' name
            // and tag, with no ranking, so unsorted results keep the order of places.json; the
            // Baidu place service searches and ranks its own place data.
            if ((s(p, "name").contains(query) || s(p, "tag").contains(query) || query.contains(s(p, "tag"))) && dst <= radius) {
                // Each result here holds only name, address, location and an optional telephone;
                // results from the Baidu place service also carry further fields, such as uid.
                JsonObject o = obj("name", s(p, "name"), "address", s(p, "address"), "location", obj("lat", dbl(p, "lat"), "lng", dbl(p, "lng")));
                if (!s(p, "telephone").isEmpty()) o.addProperty("telephone", s(p, "telephone"));
                // With scope=2 this fills only tag and distance in detail_info, where the Baidu
                // place service returns more details for each place.
                if ("2".equals(q.get("scope"))) o.add("detail_info", obj("tag", s(p, "tag"), "distance", (int) Math.round(dst)));
                l.add(o);
            }
        }
        // The sort_rule part of the filter is not read, so a distance sort here always puts the
        // nearest place first; the Baidu place service takes the direction from sort_rule.
        if (q.getOrDefault("filter", "").contains("sort_name:distance"))
            l.sort(Comparator.comparingDouble(o -> dist(lat, lng, dbl(o.getAsJsonObject("location"), "lat"), dbl(o.getAsJsonObject("location"), "lng"))));
        int size = Math.min(20, Integer.parseInt(q.getOrDefault("page_size", "10")));
        return obj("status", 0, "message", "ok", "total", l.size(), "results", page(l, Integer.parseInt(q.getOrDefault("page_num", "0")), size));
    }

    // ---------------------------------------------------------------- WebView pages

    static String html(String name, Map<String, String> q) {
        StringBuilder b = new StringBuilder();
        String title;
        switch (name) {
            case "member_rights.html":
                title = "会员权益";
                for (JsonObject l : list(dict, "levels")) {
                    b.append("<h3>").append(s(l, "card_name")).append(" ").append(s(l, "card_money_str")).append("</h3><ul>");
                    for (JsonObject r : jsonList(l.getAsJsonArray("rights"))) b.append("<li>").append(s(r, "key")).append("：").append(s(r, "value")).append("</li>");
                    b.append("</ul>");
                }
                break;
            case "shop_act_list.html":
                title = "车生活";
                for (JsonObject a : list(seed, "ads"))
                    if (s(a, "out_url").isEmpty()) b.append("<p><a href=\"shop_banner_detail.html?carLife_id=").append(i(a, "id")).append("\">")
                            .append(s(a, "title")).append("</a></p>");
                break;
            case "shop_banner_detail.html":
                JsonObject ad = first(list(seed, "ads"), a -> s(a, "id").equals(q.get("carLife_id")));
                if (ad == null) return null;
                title = s(ad, "title");
                b.append("<img src=\"").append(url(s(ad, "pic"))).append("\"/><p>").append(s(ad, "text")).append("</p>");
                break;
            case "shop_near_list.html":
                title = "附近商家";
                double lat = Double.parseDouble(q.getOrDefault("latitude", "0")), lng = Double.parseDouble(q.getOrDefault("longitude", "0"));
                List<JsonObject> ms = new ArrayList<>(merchants);
                ms.sort(Comparator.comparingDouble(m -> dist(lat, lng, dbl(m, "lat"), dbl(m, "lng"))));
                for (JsonObject m : ms)
                    b.append("<p><a href=\"shop_detail_table.html?business_id=").append(i(m, "businessId")).append("\">").append(s(m, "title"))
                            .append("</a> ").append(Math.round(dist(lat, lng, dbl(m, "lat"), dbl(m, "lng")))).append("m</p>");
                break;
            case "shop_detail_table.html":
                JsonObject m = merchant(Integer.parseInt(q.getOrDefault("business_id", "0")));
                if (m == null) return null;
                title = s(m, "title");
                b.append("<p>").append(s(m, "address")).append("</p><p>").append(s(m, "tel")).append("</p><p>")
                        .append(consults.stream().filter(c -> i(c, "businessId") == i(m, "businessId")).count()).append("条咨询</p>")
                        .append("<a href=\"shop?type=appPage&page=photos\">商家相册</a>");
                break;
            default:
                JsonElement pg = seed.getAsJsonObject("pages").get(name);
                if (pg == null) return null;
                title = pg.getAsJsonArray().get(0).getAsString();
                b.append("<p>").append(pg.getAsJsonArray().get(1).getAsString()).append("</p>");
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2>" + b + "</body></html>";
    }
}
