// Stand-in for the app's server, which can't be had: a small HTTP server on this machine (loopback, a free port)
// that keeps its state in memory and answers the requests that the app and the native stand-in send. Paths of
// long-connection requests come from NativeLayer.TYPE_PATHS; every JSON reply carries dm_error (0 = ok) and
// error_msg, as the app's BaseCallback reads them. The routes of each area are in the *Routes files beside it.
package com.quavatro.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

public final class ReplacementServer {

    /** One request: its query parameters, JSON body (empty when none) and the account that sent it (0: none). */
    public static final class Request {
        public final String method;
        public final Map<String, String> query;
        public final JSONObject body;
        public final byte[] raw;
        public final int uid;

        Request(String method, Map<String, String> query, byte[] raw, int uid) {
            this.method = method;
            this.query = query;
            this.raw = raw;
            this.uid = uid;
            JSONObject json;
            try {
                json = new JSONObject(new String(raw, "UTF-8"));
            } catch (Exception e) {
                json = new JSONObject();
            }
            this.body = json;
        }

        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : body.optString(name);
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The request's session id (the library sends it with every request). */
        public String sid() {
            String sid = query.get("sid");
            return sid != null ? sid : "";
        }
    }

    public interface Route {
        Object answer(Request request) throws Exception;
    }

    private final HttpServer http;
    final Map<String, Route> routes = new HashMap<String, Route>();

    /** Accounts by uid, and the uid of each account name (mobile, e-mail or user name). */
    final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
    final Map<String, Integer> accounts = new HashMap<String, Integer>();
    final Map<Integer, String> passwords = new HashMap<Integer, String>();
    final Map<String, Integer> sessions = new HashMap<String, Integer>();
    /** The last captcha issued for each mobile number or e-mail address. */
    final Map<String, String> captchas = new HashMap<String, String>();
    /** The rooms of the hall, in order, and the owner of each room (room id -> uid). */
    final List<JSONObject> rooms = new ArrayList<JSONObject>();
    final Map<Integer, Integer> roomOwners = new HashMap<Integer, Integer>();
    /** Room managers: room id -> (uid -> role). */
    final Map<Integer, Map<Integer, Integer>> managers = new HashMap<Integer, Map<Integer, Integer>>();
    /** The room each user is in (uid -> room id), as the room's socket side reports it. */
    final Map<Integer, Integer> presence = new HashMap<Integer, Integer>();
    /** Relations: who follows whom, blacklists and no-disturb lists (uid -> uids). */
    final Map<Integer, Set<Integer>> following = new HashMap<Integer, Set<Integer>>();
    final Map<Integer, Set<Integer>> blacklists = new HashMap<Integer, Set<Integer>>();
    final Map<Integer, Set<Integer>> noDisturb = new HashMap<Integer, Set<Integer>>();
    /** Gold of each user, photo albums (uid -> photos {id, url}) and their versions. */
    final Map<Integer, Integer> gold = new HashMap<Integer, Integer>();
    final Map<Integer, List<JSONObject>> photos = new HashMap<Integer, List<JSONObject>>();
    final Map<Integer, Integer> photoVersions = new HashMap<Integer, Integer>();
    /** Gifts given: {from, to, gift:{id, name, icon, gold}, count, datetime}, oldest first. */
    final List<JSONObject> giftRecords = new ArrayList<JSONObject>();
    /** Private messages {seq, from, to, create_time, msg}, oldest first; each user's pull cursor; shields. */
    final List<JSONObject> messages = new ArrayList<JSONObject>();
    final Map<Integer, Integer> messageCursors = new HashMap<Integer, Integer>();
    final Set<Integer> messageShields = new HashSet<Integer>();
    /** The song catalogue {id, name, singer, duration}. */
    final List<JSONObject> songs = new ArrayList<JSONObject>();
    /** Reports, feedback and other posts that the server only keeps. */
    final List<JSONObject> reports = new ArrayList<JSONObject>();
    /** Uploaded files by the path that serves them. */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Charge orders by order id. */
    final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();

    /** The socket.io hosts ("h1|h2") that the pre-join info gives; null: this server. */
    public volatile String socketHosts;

    private final Random random = new Random();
    private int nextUid = 100001;
    private int nextSid = 1;
    int nextId = 1;

    public ReplacementServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        routes();
        AccountRoutes.install(this);
        ProfileRoutes.install(this);
        HomeRoutes.install(this);
        RoomRoutes.install(this);
        MessageRoutes.install(this);
        PayRoutes.install(this);
    }

    public ReplacementServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** host:port of this server. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public String url(String path) {
        return "http://" + address() + path;
    }

    public synchronized JSONObject addUser(String account, String password, String nick) throws Exception {
        int uid = nextUid++;
        JSONObject u = new JSONObject().put("id", uid).put("user_id", uid).put("user_name", account)
                .put("nick_name", nick).put("portrait", "").put("gender", 1);
        users.put(uid, u);
        accounts.put(account, uid);
        passwords.put(uid, password);
        return u;
    }

    public synchronized JSONObject addRoom(String name, int onlineUsers) throws Exception {
        int id = 7000 + rooms.size() + 1;
        JSONObject room = new JSONObject().put("id", id).put("room_number", id).put("name", name)
                .put("limit", 100).put("online_users", onlineUsers).put("image", "").put("area", "1")
                .put("desc", "").put("announcement", "").put("is_encrypt", false).put("password", "");
        rooms.add(room);
        return room;
    }

    /**
     * Adds a song to the catalogue that the song lists and the song search answer from, with its track
     * (/media/<id>.m4a, below bzmediaurl) and its lyric (/lyric/<id>.lrc, below lrcdownload) served.
     */
    public synchronized JSONObject addSong(String name, String singer, int duration) throws Exception {
        int id = 5000 + songs.size() + 1;
        JSONObject song = new JSONObject().put("id", id).put("name", name)
                .put("singer", singer).put("duration", duration);
        songs.add(song);
        files.put("/media/" + id + ".m4a", new byte[64 * 1024]);
        files.put("/lyric/" + id + ".lrc", ("[ti:" + name + "]\n[ar:" + singer + "]\n[00:01.00]" + name + "\n[00:05.00]"
                + singer + "\n").getBytes("UTF-8"));
        return song;
    }

    /** The last captcha issued for a mobile number or e-mail address, or null. */
    public synchronized String captcha(String mobileOrEmail) {
        return captchas.get(mobileOrEmail);
    }

    /** Records that a user is in a room (roomId 0: in none), as the room's socket side sees it. */
    public synchronized void setUserRoom(int uid, int roomId) {
        if (roomId == 0) {
            presence.remove(uid);
        } else {
            presence.put(uid, roomId);
        }
    }

    /** Records a gift given in a room; the gift pages and the rank answer from these records. */
    public synchronized void addGiftRecord(int from, int to, int giftId, String name, int giftGold, int count)
            throws Exception {
        JSONObject gift = new JSONObject().put("id", giftId).put("name", name).put("icon", "").put("gold", giftGold);
        giftRecords.add(new JSONObject().put("from", from).put("to", to).put("gift", gift).put("count", count)
                .put("datetime", System.currentTimeMillis() / 1000));
    }

    /** Sets a user's manager role in a room (0 removes it), as the room's socket side does. */
    public synchronized void setManager(int roomId, int uid, int role) {
        Map<Integer, Integer> set = managers.get(roomId);
        if (set == null) {
            set = new LinkedHashMap<Integer, Integer>();
            managers.put(roomId, set);
        }
        if (role == 0) {
            set.remove(uid);
        } else {
            set.put(uid, role);
        }
    }

    /** Sets the gold of a user (the charge side of the server, which the app can't reach unpaid). */
    public synchronized void setGold(int uid, int amount) {
        gold.put(uid, amount);
    }

    /** The gold of a user as the server keeps it. */
    public synchronized int gold(int uid) {
        Integer amount = gold.get(uid);
        return amount == null ? 0 : amount;
    }

    /** Whether the server holds a session of the user (signed in and not logged out). */
    public synchronized boolean hasSession(int uid) {
        return sessions.containsValue(uid);
    }

    /** The charge orders that the app has made (9102) {area, mode, id, manner, uid, price, paid}. */
    public synchronized List<JSONObject> orders() {
        return new ArrayList<JSONObject>(orders.values());
    }

    static JSONObject ok() {
        try {
            return new JSONObject().put("dm_error", 0).put("error_msg", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("dm_error", code).put("error_msg", message);
    }

    // ---- shared helpers of the area files (called with the server's lock held) ----

    /** A user as the app's parsers read it: the full keys and the short ones, with the viewer's relation. */
    JSONObject user(int uid, int viewer) throws Exception {
        JSONObject stored = users.get(uid);
        if (stored == null) {
            return null;
        }
        JSONObject u = new JSONObject(stored.toString());
        u.put("num_followers", followers(uid).size()).put("num_followings", set(following, uid).size());
        u.put("relation", relation(viewer, uid));
        u.put("nic", u.optString("nick_name")).put("ptr", u.optString("portrait")).put("gd", u.optInt("gender"))
                .put("elv", u.optInt("explevel")).put("wlv", u.optInt("wealthlevel"))
                .put("vlv", u.optInt("viplevel")).put("brd", u.optString("birthday"))
                .put("utp", u.optInt("user_type")).put("gst", false);
        return u;
    }

    /** "following", "befollow", "mutual" or "null", as AppHelper reads the relation of viewer to uid. */
    String relation(int viewer, int uid) {
        boolean out = set(following, viewer).contains(uid);
        boolean in = set(following, uid).contains(viewer);
        return out && in ? "mutual" : out ? "following" : in ? "befollow" : "null";
    }

    static Set<Integer> set(Map<Integer, Set<Integer>> map, int uid) {
        Set<Integer> s = map.get(uid);
        if (s == null) {
            s = new HashSet<Integer>();
            map.put(uid, s);
        }
        return s;
    }

    List<Integer> followers(int uid) {
        List<Integer> out = new ArrayList<Integer>();
        for (Map.Entry<Integer, Set<Integer>> e : following.entrySet()) {
            if (e.getValue().contains(uid)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    JSONObject roomById(int id) {
        for (JSONObject room : rooms) {
            if (room.optInt("id") == id) {
                return room;
            }
        }
        return null;
    }

    /** A room as RoomParser and HomePageParser read it (both key spellings), with its owner as creator. */
    JSONObject room(JSONObject stored, int viewer) throws Exception {
        JSONObject r = new JSONObject(stored.toString());
        r.put("anno", r.optString("announcement")).put("richer", r.optInt("richer")).put("video", r.optInt("video"))
                .put("special", r.optBoolean("special")).put("is_ranking", r.optBoolean("is_ranking"))
                .put("property", r.optJSONArray("property") != null ? r.optJSONArray("property") : new JSONArray())
                .put("tag", new JSONObject().put("tag_id", r.optInt("tag_id")).put("tag_name", r.optString("tag_name")));
        Integer owner = roomOwners.get(r.optInt("id"));
        if (owner != null && users.containsKey(owner)) {
            r.put("creator", user(owner, viewer));
        }
        return r;
    }

    JSONArray roomArray(List<JSONObject> list, int viewer) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject room : list) {
            out.put(room(room, viewer));
        }
        return out;
    }

    JSONArray userArray(List<Integer> uids, int viewer) throws Exception {
        JSONArray out = new JSONArray();
        for (int uid : uids) {
            JSONObject u = user(uid, viewer);
            if (u != null) {
                out.put(u);
            }
        }
        return out;
    }

    /** Givers of gifts (to uid; 0: to anyone) with the gold they gave, most first. */
    List<Map.Entry<Integer, Integer>> giftSums(int to) {
        Map<Integer, Integer> sums = new LinkedHashMap<Integer, Integer>();
        for (JSONObject g : giftRecords) {
            int from = g.optInt("from");
            if ((to == 0 || g.optInt("to") == to) && users.containsKey(from)) {
                Integer sum = sums.get(from);
                sums.put(from, (sum == null ? 0 : sum) + g.optJSONObject("gift").optInt("gold") * g.optInt("count"));
            }
        }
        List<Map.Entry<Integer, Integer>> list = new ArrayList<Map.Entry<Integer, Integer>>(sums.entrySet());
        Collections.sort(list, (a, b) -> b.getValue() - a.getValue());
        return list;
    }

    /** The part of a list from start, at most count long (count <= 0: all). */
    static <T> List<T> page(List<T> all, int start, int count) {
        int from = Math.max(0, Math.min(start, all.size()));
        int to = count <= 0 ? all.size() : Math.min(all.size(), from + count);
        return new ArrayList<T>(all.subList(from, to));
    }

    /** Stores an uploaded file under a new name below prefix ("/image/", "/voice/") and returns that name. */
    String store(String prefix, byte[] data, String suffix) {
        String name = "f" + (nextId++) + suffix;
        files.put(prefix + name, data);
        return name;
    }

    String newCaptcha(String key) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        captchas.put(key, code);
        return code;
    }

    synchronized JSONObject signIn(int uid) throws Exception {
        String sid = "s" + (nextSid++);
        sessions.put(sid, uid);
        return ok().put("uid", uid).put("sid", sid).put("user", user(uid, uid));
    }

    synchronized int newUid() {
        return nextUid++;
    }

    private void routes() {
        routes.put("/serviceinfo/get", r -> {
            String base = "http://" + address();
            JSONObject server = new JSONObject().put("time", System.currentTimeMillis() / 1000)
                    .put("resource", base + "/resource/").put("image", base + "/image/")
                    .put("voice", base + "/voice/").put("imageresizer", "")
                    .put("imageupload", base + "/upload/image").put("voiceupload", base + "/upload/voice")
                    .put("nrtlog", base + "/log/nrt").put("rtlog", base + "/log/rt").put("lyric", base + "/lyric/")
                    .put("lrcdownload", base + "/lyric/").put("drcdownload", base + "/drc/")
                    .put("bzmediaurl", base + "/media/").put("streamshare", base + "/share/")
                    .put("api-active", base + "/web/active").put("api-activebook", base + "/web/activebook")
                    .put("proxyserver_http", address()).put("proxyserver_tcp", address());
            return ok().put("md5", "1").put("server", server);
        });
        routes.put("/resource/api/sdj/rank/resource", r -> ok().put("version", 1)
                .put("exp", new JSONArray()).put("wealth", new JSONArray()));
        routes.put("/resource/api/sdj/gift/resource", r -> ok().put("version", 1).put("resources", new JSONArray()));
        // Uploads: the raw bytes are kept and served by GET. Images answer a full url; a voice answers its name,
        // which the app puts after the voice prefix (/voice/) to fetch it.
        routes.put("/upload/image", r -> ok().put("url", url("/image/" + store("/image/", r.raw, ".jpg"))));
        routes.put("/upload/voice", r -> ok().put("url", store("/voice/", r.raw, ".aac")));
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            Map<String, String> query = new HashMap<String, String>();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq >= 0) {
                        query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                Integer uid = sessions.get(query.get("sid"));
                Route route = routes.get(path);
                if (route != null) {
                    Object answer = route.answer(new Request(ex.getRequestMethod(), query, buf.toByteArray(),
                            uid == null ? 0 : uid));
                    reply = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes("UTF-8");
                } else if (files.containsKey(path)) {
                    reply = files.get(path);
                } else {
                    status = 404;
                    reply = error(404, "no such request").toString().getBytes("UTF-8");
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes("UTF-8");
        }
        ex.sendResponseHeaders(status, reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** A JSON object of key, value pairs. */
    static JSONObject json(Object... kv) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                json.put((String) kv[i], kv[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** Copies the keys of from into to. */
    static void merge(JSONObject to, JSONObject from) throws Exception {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            to.put(key, from.get(key));
        }
    }
}
