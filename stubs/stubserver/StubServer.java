// Stand-in written for this project: a small in-memory server that plays the app's backend (api/...),
// the VK API (method/...) and an image host (img/...) on 127.0.0.1, seeded from a JSON data file
// (see stubs/data/sample.json for the shape).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Data (db()): the seed plus what the server adds. "users" (backend accounts: id, vk_id, key, name, sex,
 * bdate yyyy-MM-dd, about, avatar, lat, lon, last_activity_at, settings, photos, friends, groups, liked,
 * deleted), "votes", "contacts", "messages", "blocks", "abuses", "seq" (next id handed out, default
 * 1000), "latest_soft_version"/"latest_soft_description", and "vk" {"accounts", "groups"}.
 */
public class StubServer {
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] INTS = {"sex", "radius", "age_from", "age_to"};
    private static final String[] FLAGS = {"is_show_male", "is_show_female", "is_notification_likes", "is_notification_messages"};

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final File imageDir;
    private JSONObject db;

    private StubServer(HttpServer http, File imageDir) {
        this.http = http;
        this.imageDir = imageDir;
    }

    public static StubServer start(String seedJson, File imageDir) throws IOException {
        HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        StubServer s = new StubServer(h, imageDir);
        s.reset(seedJson);
        h.createContext("/", s::handle);
        h.setExecutor(s.pool);
        h.start();
        return s;
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized JSONObject db() {
        return db;
    }

    /** Replaces all data by a fresh copy of the seed: image paths made absolute, ids, settings and VK sets filled in. */
    public synchronized void reset(String seedJson) {
        try {
            JSONObject d = (JSONObject) absolute(new JSONObject(seedJson));
            for (String k : new String[]{"users", "votes", "contacts", "messages", "blocks", "abuses"})
                if (!d.has(k)) d.put(k, new JSONArray());
            if (!d.has("vk")) d.put("vk", new JSONObject());
            for (String k : new String[]{"accounts", "groups"})
                if (!d.getJSONObject("vk").has(k)) d.getJSONObject("vk").put(k, new JSONArray());
            if (!d.has("seq")) d.put("seq", 1000);
            db = d;
            for (JSONObject u : list(d.getJSONArray("users"))) {
                if (!u.has("id")) u.put("id", nextId());
                JSONObject acc = account(u.optLong("vk_id"));
                for (String k : new String[]{"friends", "groups"})
                    if (!u.has(k)) u.put(k, acc != null ? new JSONArray(acc.optJSONArray(k).toString()) : new JSONArray());
                if (!u.has("avatar") && acc != null) u.put("avatar", acc.optString("photo_200_orig"));
                if (!u.has("settings")) u.put("settings", defaultSettings(u.optInt("sex")));
                JSONArray ps = u.optJSONArray("photos"), out = new JSONArray();
                for (int i = 0; ps != null && i < ps.length(); i++) {
                    Object p = ps.get(i);
                    out.put(p instanceof JSONObject ? p : new JSONObject().put("id", nextId()).put("rank", i + 1).put("url", p));
                }
                u.put("photos", out);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private Object absolute(Object o) throws JSONException {
        if (o instanceof JSONObject j) {
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                j.put(k, absolute(j.get(k)));
            }
        } else if (o instanceof JSONArray a) {
            for (int i = 0; i < a.length(); i++) a.put(i, absolute(a.get(i)));
        } else if (o instanceof String s && s.startsWith("img/")) {
            return address() + s;
        }
        return o;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/img/")) {
                String name = dec(path.substring(5));
                File f = new File(imageDir, name);
                if (name.contains("/") || !f.isFile()) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                else send(ex, 200, String.valueOf(URLConnection.guessContentTypeFromName(name)), Files.readAllBytes(f.toPath()));
                return;
            }
            Map<String, String> p = params(ex);
            JSONObject reply = null;
            synchronized (this) {
                if (path.startsWith("/api/")) reply = api(path.substring(5).replace("/", ""), p);
                else if (path.startsWith("/method/")) reply = vk(path.substring(8), p);
            }
            if (reply == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** Query and body merged: queued POSTs are replayed as GETs with the body appended to the URL. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        String all = (q == null ? "" : q) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> m = new HashMap<>();
        for (String s : all.split("&")) {
            if (s.isEmpty()) continue;
            int i = s.indexOf('=');
            m.put(dec(i < 0 ? s : s.substring(0, i)), i < 0 ? "" : dec(s.substring(i + 1)));
        }
        return m;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- backend

    private JSONObject api(String m, Map<String, String> p) throws JSONException {
        try {
            if (m.equals("authorizeVK")) return authorize(p);
            JSONObject me = null;
            for (JSONObject u : users())
                if (!u.optBoolean("deleted") && p.containsKey("key") && p.get("key").equals(u.optString("key", null))) me = u;
            if (me == null) return status(2);
            me.put("last_activity_at", now());
            JSONObject r = status(1), s = me.getJSONObject("settings");
            switch (m) {
                case "logout" -> me.remove("key");
                case "removeProfile" -> me.put("deleted", true).remove("key");
                case "checkIn" -> me.put("lat", Double.parseDouble(p.get("latitude"))).put("lon", Double.parseDouble(p.get("longitude")));
                case "searchAround" -> r.put("users", search(me, Integer.parseInt(p.getOrDefault("limit", "20"))));
                case "like" -> r.put("mutual", like(me, other(p), "1".equals(p.get("is_like")), p.get("weight_level")));
                case "getMyMessages" -> r.put("messages", contacts(me));
                case "getMessagesWithUser" -> r.put("messages", chat(me, other(p), p.get("older_than"), p.get("new_than")));
                case "sendMessageToUser" -> {
                    JSONObject o = user(Integer.parseInt(p.get("user_id")));
                    if (o == null || o.optBoolean("deleted") || blocked(me, o) || contact(me, o) == null || p.get("text") == null) return status(7);
                    messages().put(new JSONObject().put("id", nextId()).put("from", me.getInt("id")).put("to", o.getInt("id"))
                            .put("text", p.get("text")).put("added_at", now()).put("is_new", true));
                }
                case "getUserProfile" -> {
                    int age = age(me);
                    if (age > 0 && age < 18) return status(18);
                    JSONObject o = person(me, other(p));
                    for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                        String k = it.next();
                        r.put(k, o.get(k));
                    }
                }
                case "setAbout" -> me.put("about", p.getOrDefault("about", ""));
                case "updateProfile" -> {
                    String[] b = p.get("bdate").split("-");
                    me.put("bdate", LocalDate.of(Integer.parseInt(b[0]), Integer.parseInt(b[1]), Integer.parseInt(b[2])).toString());
                }
                case "setPhotosVK" -> setPhotos(me, new JSONArray(p.get("photos")));
                case "getPhotosVK" -> r.put("photos", me.getJSONArray("photos"));
                case "removePhoto" -> {
                    JSONArray ps = me.getJSONArray("photos");
                    int i = 0;
                    while (i < ps.length() && !ps.getJSONObject(i).optString("id").equals(p.get("photo_id"))) i++;
                    if (i == ps.length()) return status(4);
                    ps.remove(i);
                }
                case "syncProfileVK" -> me.put("vk_profile", new JSONObject(p.get("profile")));
                case "syncFriendsVK" -> me.put("friends", new JSONArray(p.get("friends")));
                case "syncGroupsVK" -> me.put("groups", new JSONArray(p.get("groups")));
                case "getMySettings" -> {
                    for (String k : INTS) r.put(k, s.getInt(k));
                    for (String k : FLAGS) r.put(k, s.getBoolean(k));
                }
                case "setMySettings" -> {
                    for (String k : INTS) if (p.containsKey(k)) s.put(k, Integer.parseInt(p.get(k)));
                    for (String k : FLAGS) if (p.containsKey(k)) s.put(k, p.get(k).equals("1") || p.get(k).equals("true"));
                }
                case "blockUser" -> {
                    JSONObject o = other(p);
                    if (!has(db.getJSONArray("blocks"), me, o))
                        db.getJSONArray("blocks").put(new JSONObject().put("from", me.getInt("id")).put("to", o.getInt("id")).put("created_at", now()));
                }
                case "abuse" -> db.getJSONArray("abuses").put(new JSONObject().put("from", me.getInt("id"))
                        .put("to", other(p).getInt("id")).put("text", p.getOrDefault("text", "")).put("created_at", now()));
                default -> { return null; }
            }
            return r;
        } catch (RuntimeException e) { // missing or bad parameter, unknown user
            return status(4);
        }
    }

    private JSONObject authorize(Map<String, String> p) throws JSONException {
        JSONObject acc = null;
        for (JSONObject a : list(vkData("accounts")))
            if (a.has("token") && a.getString("token").equals(p.get("access_token"))) acc = a;
        long vkId = Long.parseLong(p.get("vk_id"));
        if (acc == null || acc.getLong("id") != vkId) return status(2).put("error", "VK token does not match vk_id");
        JSONObject u = null;
        for (JSONObject x : users()) if (!x.optBoolean("deleted") && x.optLong("vk_id") == vkId) u = x;
        boolean isNew = u == null;
        int sex = Integer.parseInt(p.getOrDefault("sex", "0"));
        if (isNew) {
            u = new JSONObject().put("id", nextId()).put("vk_id", vkId).put("settings", defaultSettings(sex))
                    .put("photos", new JSONArray()).put("friends", new JSONArray()).put("groups", new JSONArray());
            db.getJSONArray("users").put(u);
        }
        String bdate = p.getOrDefault("bdate", "1900-01-01");
        if (isNew || !bdate.equals("1900-01-01")) u.put("bdate", bdate); // 1900-01-01 = year unknown
        u.put("name", p.getOrDefault("name", "")).put("sex", sex).put("about", p.getOrDefault("about", ""))
                .put("timezone", p.getOrDefault("timezone", "0")).put("device_type", p.get("device_type"))
                .put("device_token", p.get("device_token")).put("avatar", acc.optString("photo_200_orig", u.optString("avatar")))
                .put("key", UUID.randomUUID().toString().replace("-", "")).put("last_activity_at", now());
        return status(1).put("latest_soft_version", db.optString("latest_soft_version", "2.0.2"))
                .put("latest_soft_description", db.optString("latest_soft_description", ""))
                .put("key", u.getString("key")).put("is_new", isNew ? 1 : 0).put("user_id", u.getInt("id"));
    }

    private JSONArray search(JSONObject me, int limit) throws JSONException {
        JSONObject s = me.getJSONObject("settings");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : me.has("lat") ? users() : new ArrayList<JSONObject>()) {
            if (o == me || o.optBoolean("deleted") || !o.has("lat") || blocked(me, o)) continue;
            if (has(db.getJSONArray("votes"), me, o)) continue;
            int sex = o.optInt("sex"), age = age(o), ageTo = s.getInt("age_to");
            if (s.getInt("radius") < 200 && km(me, o) > s.getInt("radius")) continue;
            if (!(sex == 2 && s.getBoolean("is_show_male") || sex == 1 && s.getBoolean("is_show_female"))) continue;
            if (age < s.getInt("age_from") || ageTo > 0 && age > ageTo) continue;
            found.add(o);
        }
        found.sort(Comparator.comparingDouble(o -> km(me, o)));
        JSONArray out = new JSONArray();
        for (JSONObject o : found.subList(0, Math.min(limit, found.size()))) {
            int friends = common(me, o, "friends"), groups = common(me, o, "groups");
            out.put(person(me, o).put("common_friends_vk", friends).put("common_groups_vk", groups).put("weight_level", friends + groups));
        }
        return out;
    }

    private JSONObject person(JSONObject me, JSONObject o) throws JSONException {
        JSONArray ps = o.getJSONArray("photos");
        return new JSONObject().put("id", o.getInt("id")).put("vk_id", String.valueOf(o.opt("vk_id")))
                .put("name", o.optString("name")).put("sex", o.optInt("sex")).put("age", age(o)).put("about", o.optString("about"))
                .put("avatar_url", ps.length() > 0 ? ps.getJSONObject(0).getString("url") : o.optString("avatar"))
                .put("last_activity_at", o.optString("last_activity_at")).put("photos", ps)
                .put("distance", me.has("lat") && o.has("lat") ? (int) km(me, o) : 0)
                .put("is_deleted", o.optBoolean("deleted")).put("is_blocked", blocked(me, o));
    }

    private int like(JSONObject me, JSONObject o, boolean like, String weight) throws JSONException {
        JSONArray votes = db.getJSONArray("votes");
        for (int i = votes.length() - 1; i >= 0; i--)
            if (votes.getJSONObject(i).getInt("from") == me.getInt("id") && votes.getJSONObject(i).getInt("to") == o.getInt("id")) votes.remove(i);
        votes.put(new JSONObject().put("from", me.getInt("id")).put("to", o.getInt("id")).put("like", like)
                .put("weight_level", weight == null ? 0 : Integer.parseInt(weight)).put("created_at", now()));
        if (!like || !likes(o, me) || blocked(me, o)) return 0;
        if (contact(me, o) == null)
            db.getJSONArray("contacts").put(new JSONObject().put("users", new JSONArray().put(me.getInt("id")).put(o.getInt("id"))).put("created_at", now()));
        return 1;
    }

    /** a likes b: a vote, or b's VK id in a's seeded "liked" list. */
    private boolean likes(JSONObject a, JSONObject b) throws JSONException {
        for (JSONObject v : list(db.getJSONArray("votes")))
            if (v.getInt("from") == a.getInt("id") && v.getInt("to") == b.getInt("id") && v.getBoolean("like")) return true;
        return ids(a.optJSONArray("liked")).contains(b.optLong("vk_id"));
    }

    private JSONArray contacts(JSONObject me) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : list(db.getJSONArray("contacts"))) {
            JSONArray ids = c.getJSONArray("users");
            int other = ids.getInt(0) == me.getInt("id") ? ids.getInt(1) : ids.getInt(1) == me.getInt("id") ? ids.getInt(0) : -1;
            JSONObject o = user(other);
            if (o == null || o.optBoolean("deleted") || blocked(me, o)) continue;
            JSONObject last = null;
            boolean isNew = false;
            for (JSONObject msg : list(messages()))
                if (between(msg, me, o)) {
                    last = msg;
                    isNew |= msg.getInt("to") == me.getInt("id") && msg.getBoolean("is_new");
                }
            out.add(new JSONObject().put("id", other).put("avatar_url", person(me, o).getString("avatar_url")).put("name", o.optString("name"))
                    .put("created_at", last != null ? last.getString("added_at") : c.getString("created_at"))
                    .put("is_new", isNew).put("last_message", last != null ? last.get("text") : JSONObject.NULL));
        }
        out.sort(Comparator.comparing((JSONObject x) -> x.optString("created_at")).reversed());
        return new JSONArray(out);
    }

    /** The latest page of up to 50, newest first, or the page before older_than, or only those after new_than; marks the partner's messages read. */
    private JSONArray chat(JSONObject me, JSONObject o, String olderThan, String newThan) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = messages();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject msg = all.getJSONObject(i);
            if (!between(msg, me, o)) continue;
            if (msg.getInt("from") == o.getInt("id")) msg.put("is_new", false);
            if (out.length() < 50 && (olderThan == null || msg.getInt("id") < Integer.parseInt(olderThan))
                    && (newThan == null || msg.getInt("id") > Integer.parseInt(newThan)))
                out.put(new JSONObject().put("id", msg.getInt("id")).put("added_at", msg.getString("added_at"))
                        .put("direction", msg.getInt("from") == me.getInt("id") ? 2 : 1).put("message", msg.getString("text")));
        }
        return out;
    }

    private void setPhotos(JSONObject me, JSONArray in) throws JSONException {
        List<JSONObject> ps = new ArrayList<>();
        for (JSONObject p : list(in)) {
            if (p.optString("url").isEmpty()) continue;
            Object id = null;
            for (JSONObject old : list(me.getJSONArray("photos"))) if (old.getString("url").equals(p.getString("url"))) id = old.get("id");
            ps.add(new JSONObject().put("id", id != null ? id : nextId()).put("rank", Integer.parseInt(p.optString("rank"))).put("url", p.getString("url")));
        }
        ps.sort(Comparator.comparingInt(x -> x.optInt("rank")));
        me.put("photos", new JSONArray(ps));
    }

    // ---------------------------------------------------------------- VK API

    private JSONObject vk(String method, Map<String, String> p) throws JSONException {
        // The version parameter v, which the VK API uses to pick its reply format, is ignored
        // here; every method answers in one fixed shape.
        JSONObject me = null;
        for (JSONObject a : list(vkData("accounts")))
            if (a.has("token") && a.getString("token").equals(p.get("access_token"))) me = a;
        if (me == null) return vkError(5, "User authorization failed: invalid access_token");
        String fields = p.getOrDefault("fields", "");
        Object resp;
        try {
            switch (method) {
                case "users.get" -> {
                    JSONArray a = new JSONArray();
                    String ids = p.get("user_ids");
                    if (ids == null || ids.isEmpty()) a.put(vkUser(me, fields));
                    else for (String id : ids.split(",")) {
                        JSONObject acc = account(Long.parseLong(id.trim()));
                        if (acc != null) a.put(vkUser(acc, fields));
                    }
                    resp = a;
                }
                // The VK API's friends.get returns bare ids when no fields are asked for; this
                // always returns user objects.
                case "friends.get" -> {
                    JSONArray items = new JSONArray();
                    for (long id : ids(me.optJSONArray("friends"))) {
                        JSONObject acc = account(id);
                        items.put(acc != null ? vkUser(acc, fields) : new JSONObject().put("id", id).put("first_name", "DELETED").put("last_name", "").put("deactivated", "deleted"));
                    }
                    resp = new JSONObject().put("count", items.length()).put("items", items);
                }
                case "friends.getMutual" -> {
                    JSONObject t = account(Long.parseLong(p.get("target_uid")));
                    List<Long> theirs = ids(t == null ? null : t.optJSONArray("friends"));
                    JSONArray a = new JSONArray();
                    for (long id : ids(me.optJSONArray("friends"))) if (theirs.contains(id)) a.put(id);
                    resp = a;
                }
                case "groups.get" -> {
                    JSONObject owner = p.containsKey("user_id") ? account(Long.parseLong(p.get("user_id"))) : me;
                    if (owner == null) return vkError(113, "Invalid user id");
                    JSONArray items = new JSONArray();
                    for (long id : ids(owner.optJSONArray("groups")))
                        if (!"1".equals(p.get("extended"))) items.put(id);
                        else for (JSONObject g : list(vkData("groups"))) if (g.getLong("id") == id) items.put(g);
                    resp = new JSONObject().put("count", items.length()).put("items", items);
                }
                // The VK API's photos.get requires album_id and returns that album's photos; here
                // album_id is ignored and all of the owner's seeded photos are served.
                case "photos.get" -> {
                    JSONObject owner = p.containsKey("owner_id") ? account(Long.parseLong(p.get("owner_id"))) : me;
                    if (owner == null) return vkError(113, "Invalid user id");
                    List<JSONObject> ps = list(owner.optJSONArray("photos"));
                    JSONArray items = new JSONArray();
                    for (int i = 0; i < ps.size() && i < Integer.parseInt(p.getOrDefault("count", "50")); i++)
                        items.put(new JSONObject(ps.get("1".equals(p.get("rev")) ? ps.size() - 1 - i : i).toString()).put("owner_id", owner.getLong("id")));
                    resp = new JSONObject().put("count", ps.size()).put("items", items);
                }
                default -> { return vkError(3, "Unknown method passed"); }
            }
        } catch (RuntimeException e) {
            return vkError(100, "One of the parameters specified was missing or invalid");
        }
        return new JSONObject().put("response", resp);
    }

    private static JSONObject vkUser(JSONObject acc, String fields) throws JSONException {
        JSONObject u = new JSONObject().put("id", acc.getLong("id")).put("first_name", acc.optString("first_name")).put("last_name", acc.optString("last_name"));
        for (String f : fields.split(",")) if (!f.isEmpty() && acc.has(f.trim())) u.put(f.trim(), acc.get(f.trim()));
        return u;
    }

    /**
     * Real VK error replies also carry request_params; this one holds only the code and the
     * message.
     */
    private static JSONObject vkError(int code, String msg) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", msg));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject status(int s) throws JSONException {
        return new JSONObject().put("status", s);
    }

    private static String now() {
        return LocalDateTime.now().format(DT);
    }

    private int nextId() throws JSONException {
        int id = db.getInt("seq");
        db.put("seq", id + 1);
        return id;
    }

    private static JSONObject defaultSettings(int sex) throws JSONException {
        return new JSONObject().put("sex", sex == 1 ? 1 : 2).put("radius", 50).put("age_from", 18).put("age_to", 0)
                .put("is_show_male", sex != 2).put("is_show_female", sex != 1)
                .put("is_notification_likes", true).put("is_notification_messages", true);
    }

    private static int age(JSONObject u) {
        try {
            LocalDate b = LocalDate.parse(u.getString("bdate"));
            return b.getYear() <= 1900 ? 0 : Period.between(b, LocalDate.now()).getYears();
        } catch (Exception e) {
            return 0;
        }
    }

    private static double km(JSONObject a, JSONObject b) {
        double la1 = Math.toRadians(a.optDouble("lat")), la2 = Math.toRadians(b.optDouble("lat"));
        double dLa = la2 - la1, dLo = Math.toRadians(b.optDouble("lon") - a.optDouble("lon"));
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static int common(JSONObject a, JSONObject b, String k) {
        List<Long> x = ids(a.optJSONArray(k)), y = ids(b.optJSONArray(k));
        x.retainAll(y);
        return x.size();
    }

    private static List<Long> ids(JSONArray a) {
        List<Long> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optLong(i));
        return out;
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    private List<JSONObject> users() throws JSONException {
        return list(db.getJSONArray("users"));
    }

    private JSONArray messages() throws JSONException {
        return db.getJSONArray("messages");
    }

    private JSONArray vkData(String k) throws JSONException {
        return db.getJSONObject("vk").getJSONArray(k);
    }

    private JSONObject account(long vkId) throws JSONException {
        for (JSONObject a : list(vkData("accounts"))) if (a.getLong("id") == vkId) return a;
        return null;
    }

    private JSONObject user(int id) throws JSONException {
        for (JSONObject u : users()) if (u.getInt("id") == id) return u;
        return null;
    }

    /** The user named by the user_id parameter; a missing one throws (status 4). */
    private JSONObject other(Map<String, String> p) throws JSONException {
        JSONObject o = user(Integer.parseInt(p.get("user_id")));
        if (o == null) throw new IllegalArgumentException("unknown user");
        return o;
    }

    /** An entry of "votes"/"blocks" from a to b. */
    private static boolean has(JSONArray a, JSONObject from, JSONObject to) throws JSONException {
        for (JSONObject v : list(a)) if (v.getInt("from") == from.getInt("id") && v.getInt("to") == to.getInt("id")) return true;
        return false;
    }

    private boolean blocked(JSONObject a, JSONObject b) throws JSONException {
        return has(db.getJSONArray("blocks"), a, b) || has(db.getJSONArray("blocks"), b, a);
    }

    private JSONObject contact(JSONObject a, JSONObject b) throws JSONException {
        for (JSONObject c : list(db.getJSONArray("contacts"))) {
            List<Long> ids = ids(c.getJSONArray("users"));
            if (ids.contains((long) a.getInt("id")) && ids.contains((long) b.getInt("id"))) return c;
        }
        return null;
    }

    private static boolean between(JSONObject msg, JSONObject a, JSONObject b) throws JSONException {
        int f = msg.getInt("from"), t = msg.getInt("to"), x = a.getInt("id"), y = b.getInt("id");
        return f == x && t == y || f == y && t == x;
    }
}
