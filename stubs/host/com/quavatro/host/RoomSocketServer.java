// Stand-in for the app's room server, which can't be had: a socket.io 0.9 server (protocol 1, xhr-polling) on its
// own HTTP server on this machine (loopback, a free port). It reads the accounts, sessions, rooms, owners, managers,
// relations and gold of the ReplacementServer and keeps each room's live state in memory: who is in it, recent
// chat, the open microphones, the limits and the sing queue. Messages are JSON texts with an envelope
// {"b":{"ev", "id", "err"}, ...}: a reply carries the id of its request; a message the server starts carries only ev.
// start() names this server's address as the socket host (cfg.sio) of the bjinfo reply.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RoomSocketServer {
    private static final String PREFIX = "/socket.io/1/";
    private static final String POLLING = PREFIX + "xhr-polling/";
    /** type:id[+]:endpoint[:data] */
    private static final Pattern PACKET = Pattern.compile("([^:]+):([0-9]+)?(\\+)?:([^:]+)?:?([\\s\\S]*)?");
    /** A poll is held this long when there is nothing to send; heartbeats go out this often. */
    private static final long POLL_MS = 20000;
    private static final long HEARTBEAT_MS = 25000;
    /** A session that makes no request for this long is closed (the handshake's close timeout, 60 s). */
    private static final long CLOSE_MS = 60000;
    /** Permission keys of the c.jr and s.au auth object, by the least role that has them. */
    private static final String[] MEMBER_KEYS = {"c.ch", "c.g", "c.sh", ""};
    private static final String[] MANAGER_KEYS = {"c.k", "c.c", "c.ts", "c.ds"};
    private static final String[] CHAIR_KEYS = {"c.am", "c.dm"};
    private static final int MAX_MANAGERS = 10;

    /** One socket.io session: the query of its handshake, its user and the packets waiting for a poll. */
    final class Session {
        final String sid;
        final Map<String, String> query;
        final List<String> out = new ArrayList<String>();
        int uid;
        boolean guest;
        Room room;
        long lastSeen = System.currentTimeMillis();
        long lastBeat = System.currentTimeMillis();
        int polling;
        boolean closed;

        Session(String sid, Map<String, String> query) {
            this.sid = sid;
            this.query = query;
        }

        void push(String packet) {
            synchronized (this) {
                out.add(packet);
                notifyAll();
            }
        }

        void send(JSONObject message) {
            push("3:::" + message);
        }
    }

    /** The live state of one room. */
    final class Room {
        final int id;
        final Map<Integer, Session> members = new LinkedHashMap<Integer, Session>();
        final Map<Integer, JSONObject> guests = new HashMap<Integer, JSONObject>();
        final Set<Integer> banned = new HashSet<Integer>();
        final Set<Integer> speakers = new LinkedHashSet<Integer>();
        final LinkedList<JSONObject> chat = new LinkedList<JSONObject>();
        final Map<String, Integer> limits = new LinkedHashMap<String, Integer>();
        final List<JSONObject> queue = new ArrayList<JSONObject>();
        int crc = 1;
        int nextSeq = 1;
        /** The user singing now (0: nobody) and the song {id, ti, dur, ars, lyr}, as c.jr's room pub and sg. */
        int singer;
        JSONObject song;

        Room(int id) {
            this.id = id;
            limits.put("sing", 0);
            limits.put("chat", 0);
            limits.put("ch_freq", 0);
        }
    }

    private final ReplacementServer server;
    private final HttpServer http;
    private final ScheduledExecutorService timer;
    /** Guarded by the ReplacementServer's lock, like everything that the server's state touches. */
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<Integer, Room> rooms = new HashMap<Integer, Room>();
    /** The gift catalogue {id, name, icon, gold, type, level:{vip}}, as GiftParser reads it. */
    final Map<Integer, JSONObject> gifts = new LinkedHashMap<Integer, JSONObject>();
    private int nextSid = 1;
    private int nextGuest = 900001;

    public RoomSocketServer(ReplacementServer server) throws IOException {
        this.server = server;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "room server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "room server timer");
            t.setDaemon(true);
            return t;
        });
        try {
            addGift(1, "Flower", 0, 0);
            addGift(2, "Rose", 10, 0);
            addGift(3, "Cake", 100, 0);
            addGift(4, "Crown", 1000, 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts serving and names this server as the socket host of the bjinfo reply. */
    public RoomSocketServer start() {
        http.start();
        server.socketHosts = address();
        // The gift catalogue (ServerUrlConfig.giftinfo) -> {gifts:[{id, name, icon, count, gold, type, level}]}
        server.routes.put("/resource/api/sdj/gift/info", r -> {
            synchronized (server) {
                return ReplacementServer.ok().put("gifts", new JSONArray(gifts.values()));
            }
        });
        timer.scheduleWithFixedDelay(this::tick, 5, 5, TimeUnit.SECONDS);
        return this;
    }

    public void stop() {
        timer.shutdownNow();
        http.stop(0);
    }

    /** host:port of this server (the bjinfo reply's cfg.sio). */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** Adds a gift to the catalogue; vip is the least VIP level that may send it. */
    public JSONObject addGift(int id, String name, int gold, int vip) throws Exception {
        JSONObject gift = new JSONObject().put("id", id).put("name", name).put("icon", "").put("gold", gold)
                .put("type", 0).put("level", new JSONObject().put("vip", vip));
        synchronized (server) {
            gifts.put(id, gift);
        }
        return gift;
    }

    /**
     * Puts a song {id, ti, dur, ars, lyr:{url, tp}} in a room's sing queue for a user, and tells the room. When
     * nobody sings and the queue was empty, it is the user's turn: the user is asked to sing (s.bs {wait, songid}).
     */
    public void queueSong(int roomId, int uid, JSONObject song) throws Exception {
        synchronized (server) {
            Room room = room(roomId);
            boolean turn = room.singer == 0 && room.queue.isEmpty();
            room.queue.add(new JSONObject().put("sid", room.nextSeq++).put("u", simpleUser(room, uid))
                    .put("sg", song).put("st", "wait").put("dur", song.optInt("dur")));
            queueChanged(room);
            Session singer = room.members.get(uid);
            if (turn && singer != null) {
                singer.send(event("s.bs").put("wait", 15).put("songid", song.optInt("id")));
            }
        }
    }

    /** Makes a user the owner (role 16) of a room. */
    public void setOwner(int roomId, int uid) {
        synchronized (server) {
            server.roomOwners.put(roomId, uid);
        }
    }

    /** Makes a user the room's singer with a song {id, ti, dur, ars, lyr}: the publisher that joiners see. */
    public void sing(int roomId, int uid, JSONObject song) {
        synchronized (server) {
            Room room = room(roomId);
            room.singer = uid;
            room.song = song;
        }
    }

    /**
     * Drops a user's sessions as a cut network would leave them: no "0::" goes out, the session is closed (it
     * leaves its room) and its waiting and later polls fail (404), so the client sees a transport error.
     */
    public void cut(int uid) {
        synchronized (server) {
            for (Session s : new ArrayList<Session>(sessions.values())) {
                if (s.uid == uid) {
                    end(s);
                }
            }
        }
    }

    // ---- HTTP: handshake, polls and posts ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            String path = ex.getRequestURI().getPath();
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            if (path.equals(PREFIX)) {
                reply = handshake(query(ex.getRequestURI().getRawQuery()));
            } else if (path.startsWith(POLLING)) {
                String sid = path.substring(POLLING.length());
                if ("POST".equals(ex.getRequestMethod())) {
                    reply = receive(sid, buf.toString("UTF-8"));
                } else {
                    reply = poll(sid);
                }
                if (reply == null) {
                    status = 404;
                    reply = "unknown session";
                }
            } else {
                status = 404;
                reply = "no such request";
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq >= 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /** Opens a session, joins its room (the answer c.jr waits for the first poll) and answers sid:60:60:xhr-polling. */
    private String handshake(Map<String, String> query) throws Exception {
        synchronized (server) {
            Session s = new Session("r" + (nextSid++) + "x" + System.nanoTime() % 100000, query);
            sessions.put(s.sid, s);
            s.push("1::");
            join(s);
            return s.sid + ":" + CLOSE_MS / 1000 + ":" + CLOSE_MS / 1000 + ":xhr-polling";
        }
    }

    /** Answers a poll with the waiting packets (framed when more than one), "8::" after POLL_MS, null when closed. */
    private String poll(String sid) throws InterruptedException {
        Session s;
        synchronized (server) {
            s = sessions.get(sid);
            if (s == null) {
                return null;
            }
            s.lastSeen = System.currentTimeMillis();
            s.polling++;
        }
        List<String> packets;
        try {
            synchronized (s) {
                long end = System.currentTimeMillis() + POLL_MS;
                for (long left = POLL_MS; s.out.isEmpty() && !s.closed && left > 0;
                     left = end - System.currentTimeMillis()) {
                    s.wait(left);
                }
                packets = new ArrayList<String>(s.out);
                s.out.clear();
            }
        } finally {
            synchronized (server) {
                s.polling--;
                s.lastSeen = System.currentTimeMillis();
            }
        }
        if (packets.isEmpty()) {
            return s.closed ? null : "8::";
        }
        if (packets.size() == 1) {
            return packets.get(0);
        }
        StringBuilder sb = new StringBuilder();
        for (String p : packets) {
            sb.append('\ufffd').append(p.length()).append('\ufffd').append(p);
        }
        return sb.toString();
    }

    /** The packets of a body: one, or several framed as \ufffd length \ufffd packet. */
    static List<String> unframe(String body) {
        List<String> packets = new ArrayList<String>();
        if (body.startsWith("\ufffd")) {
            int i = 0;
            while (i < body.length() && body.charAt(i) == '\ufffd') {
                int end = body.indexOf('\ufffd', i + 1);
                int len = Integer.parseInt(body.substring(i + 1, end));
                packets.add(body.substring(end + 1, end + 1 + len));
                i = end + 1 + len;
            }
        } else {
            packets.add(body);
        }
        return packets;
    }

    /** Handles the packets of a POST (one, or several framed) and answers "1"; null for an unknown session. */
    private String receive(String sid, String body) throws Exception {
        List<String> packets = unframe(body);
        synchronized (server) {
            Session s = sessions.get(sid);
            if (s == null) {
                return null;
            }
            s.lastSeen = System.currentTimeMillis();
            for (String packet : packets) {
                packet(s, packet);
            }
        }
        return "1";
    }

    private void packet(Session s, String packet) throws Exception {
        Matcher m = PACKET.matcher(packet);
        if (!m.matches()) {
            return;
        }
        String type = m.group(1);
        String id = m.group(2);
        String data = m.group(5) != null ? m.group(5) : "";
        if ("0".equals(type)) {
            end(s);
        } else if ("3".equals(type) || "4".equals(type)) {
            JSONObject json;
            try {
                json = new JSONObject(data);
            } catch (Exception e) {
                json = null;
            }
            if (json != null && !s.closed) {
                message(s, json);
            }
            // An id asks for an ack; the server acks each message once it has handled it.
            if (id != null && !s.closed) {
                s.push("6:::" + id);
            }
        }
    }

    /** Sends heartbeats and closes the sessions that stopped polling. */
    private void tick() {
        long now = System.currentTimeMillis();
        synchronized (server) {
            for (Session s : new ArrayList<Session>(sessions.values())) {
                if (s.polling == 0 && now - s.lastSeen > CLOSE_MS) {
                    end(s);
                } else if (now - s.lastBeat >= HEARTBEAT_MS) {
                    s.lastBeat = now;
                    s.push("2::");
                }
            }
        }
    }

    /** Ends a session: it leaves its room, later polls and posts for it get 404. */
    private void end(Session s) {
        leave(s);
        sessions.remove(s.sid);
        synchronized (s) {
            s.closed = true;
            s.notifyAll();
        }
    }

    // ---- rooms ----

    private Room room(int id) {
        Room room = rooms.get(id);
        if (room == null && server.roomById(id) != null) {
            room = new Room(id);
            rooms.put(id, room);
        }
        return room;
    }

    private static JSONObject event(String ev) throws Exception {
        return new JSONObject().put("b", new JSONObject().put("ev", ev));
    }

    private static JSONObject reply(String ev, String id, int err) throws Exception {
        JSONObject b = new JSONObject().put("ev", ev).put("err", err);
        if (id != null && id.length() > 0) {
            b.put("id", id);
        }
        return new JSONObject().put("b", b);
    }

    /** A user in the short keys that UserParser.parseSimpleUser reads (guests: the room's guest record). */
    private JSONObject simpleUser(Room room, int uid) throws Exception {
        JSONObject guest = room.guests.get(uid);
        if (guest != null) {
            return guest;
        }
        JSONObject u = server.user(uid, uid);
        JSONObject simple = new JSONObject().put("id", uid).put("user_id", uid);
        if (u != null) {
            for (String key : new String[]{"nic", "ptr", "gd", "elv", "wlv", "vlv", "gst", "utp", "brd"}) {
                simple.put(key, u.get(key));
            }
        }
        return simple;
    }

    /** 16 owner, 12 chairman, 8 manager (set by c.am), 4 member, 0 guest. */
    private int role(Room room, int uid) {
        if (room.guests.containsKey(uid)) {
            return 0;
        }
        Integer owner = server.roomOwners.get(room.id);
        if (owner != null && owner == uid) {
            return 16;
        }
        Map<Integer, Integer> set = server.managers.get(room.id);
        Integer role = set == null ? null : set.get(uid);
        return role != null ? role : 4;
    }

    private static JSONObject auth(int role) throws Exception {
        JSONObject auth = new JSONObject();
        put(auth, MEMBER_KEYS, role < 4);
        put(auth, MANAGER_KEYS, role < 8);
        put(auth, CHAIR_KEYS, role < 12);
        if (role == 0) {
            auth.put("c.ch", new JSONObject().put("fib", false));
        }
        return auth;
    }

    private static void put(JSONObject auth, String[] keys, boolean forbidden) throws Exception {
        for (String key : keys) {
            auth.put(key, new JSONObject().put("fib", forbidden));
        }
    }

    private void broadcast(Room room, JSONObject message, Session except) {
        for (Session s : room.members.values()) {
            if (s != except) {
                s.send(message);
            }
        }
    }

    private static JSONObject messages(JSONObject... ms) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject m : ms) {
            array.put(m);
        }
        return event("s.m").put("ms", array);
    }

    private JSONObject userCount(Room room) throws Exception {
        return new JSONObject().put("tp", "usernu").put("n", room.members.size());
    }

    /**
     * The join that the handshake's query asks for (roomid, uid and sid of the signed-in account, pwd): the
     * answer is c.jr {b.err (0; -1 no room, -3 bad session, -4 password, -5 full, -6 kicked before), room, auth,
     * user, role, lmts, ms}; the others get s.m jr and everyone the new user count.
     */
    private void join(Session s) throws Exception {
        int rid = parse(s.query.get("roomid"));
        String sid = s.query.get("sid");
        Integer uid = sid == null || sid.isEmpty() ? null : server.sessions.get(sid);
        Room room = room(rid);
        JSONObject info = server.roomById(rid);
        int err = 0;
        if (room == null) {
            err = -1;
        } else if (sid != null && !sid.isEmpty() && uid == null) {
            err = -3;
        } else if (uid != null && room.banned.contains(uid)) {
            err = -6;
        } else if ((uid == null || !room.members.containsKey(uid)) && room.members.size() >= info.optInt("limit", 100)) {
            err = -5;
        } else if (info.optBoolean("is_encrypt") && info.optString("password").length() > 0
                && !info.optString("password").equals(s.query.get("pwd"))
                && role(room, uid == null ? 0 : uid) < 16) {
            err = -4;
        }
        if (err != 0) {
            s.send(reply("c.jr", null, err));
            return;
        }
        if (uid == null) {
            s.guest = true;
            s.uid = nextGuest++;
            room.guests.put(s.uid, new JSONObject().put("id", s.uid).put("user_id", s.uid).put("nic", "")
                    .put("gst", true));
        } else {
            s.uid = uid;
            Session old = room.members.get(uid);
            if (old != null && old != s) {
                old.room = null;
                end(old);
            }
            server.setUserRoom(uid, rid);
        }
        s.room = room;
        room.members.put(s.uid, s);
        int role = role(room, s.uid);
        JSONObject live = new JSONObject().put("id", rid).put("mode", info.optString("mode", "ktv"))
                .put("sid", 0).put("stat", "");
        if (room.singer != 0) {
            live.put("pub", simpleUser(room, room.singer)).put("sg", room.song).put("stat", "sing");
        }
        JSONArray lmts = new JSONArray();
        for (Map.Entry<String, Integer> e : room.limits.entrySet()) {
            lmts.put(new JSONObject().put("tp", e.getKey()).put("num", e.getValue()).put("opt", options(e.getKey())));
        }
        JSONObject user = simpleUser(room, s.uid);
        s.send(reply("c.jr", null, 0).put("room", live).put("auth", auth(role)).put("user", user).put("role", role)
                .put("lmts", lmts).put("ms", new JSONArray(room.chat)));
        s.send(event("s.sh").put("u", speakers(room)));
        broadcast(room, messages(new JSONObject().put("tp", "jr").put("from", user), userCount(room)), s);
        s.send(messages(userCount(room)));
    }

    /** The choices of the limit dialogs: a least wealth level to sing or chat, seconds between chat messages. */
    private static JSONArray options(String type) {
        return "ch_freq".equals(type) ? new JSONArray().put(0).put(5).put(10).put(30).put(60)
                : new JSONArray().put(0).put(1).put(3).put(5).put(10);
    }

    private void leave(Session s) {
        Room room = s.room;
        if (room == null) {
            return;
        }
        s.room = null;
        if (room.members.get(s.uid) != s) {
            return;
        }
        room.members.remove(s.uid);
        room.guests.remove(s.uid);
        if (!s.guest) {
            server.setUserRoom(s.uid, 0);
        }
        try {
            if (room.speakers.remove(s.uid)) {
                broadcast(room, event("s.sh").put("u", speakers(room)), null);
            }
            broadcast(room, messages(userCount(room)), null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray speakers(Room room) throws Exception {
        JSONArray u = new JSONArray();
        for (int uid : room.speakers) {
            u.put(simpleUser(room, uid));
        }
        return u;
    }

    private void queueChanged(Room room) throws Exception {
        room.crc++;
        broadcast(room, messages(new JSONObject().put("tp", "seq"),
                new JSONObject().put("tp", "seqnu").put("n", room.queue.size())), null);
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- messages from the client ----

    private void message(Session s, JSONObject m) throws Exception {
        Room room = s.room;
        JSONObject b = m.optJSONObject("b");
        String ev = b == null ? "" : b.optString("ev");
        String id = b == null ? null : b.optString("id", null);
        if (room == null) {
            if (id != null) {
                s.send(reply(ev, id, -12));
            }
            return;
        }
        int role = role(room, s.uid);
        if ("c.lr".equals(ev)) {
            leave(s);
        } else if ("c.ch".equals(ev)) {
            JSONObject pub = new JSONObject().put("tp", "pub").put("from", simpleUser(room, s.uid))
                    .put("to", m.optInt("to")).put("c", m.optString("c"));
            room.chat.add(pub);
            if (room.chat.size() > 20) {
                room.chat.removeFirst();
            }
            broadcast(room, messages(pub), s);
        } else if ("c.g".equals(ev)) {
            int err = gift(s, room, m);
            if (err != 0) {
                s.send(reply(ev, id, err));
            }
        } else if ("c.ri".equals(ev)) {
            s.send(reply(ev, id, 0).put("info", info(room, s.uid)));
        } else if ("c.ru".equals(ev)) {
            List<Integer> uids = new ArrayList<Integer>(room.members.keySet());
            JSONArray us = new JSONArray();
            for (int uid : ReplacementServer.page(uids, m.optInt("s"), m.optInt("c", 30))) {
                us.put(new JSONObject().put("u", simpleUser(room, uid)).put("r", role(room, uid)));
            }
            s.send(reply(ev, id, 0).put("all", uids.size()).put("us", us));
        } else if ("c.fl".equals(ev)) {
            JSONArray us = new JSONArray();
            for (int uid : room.members.keySet()) {
                if (!s.guest && ReplacementServer.set(server.following, s.uid).contains(uid)) {
                    us.put(simpleUser(room, uid));
                }
            }
            s.send(reply(ev, id, 0).put("us", us));
        } else if ("c.sq".equals(ev)) {
            s.send(reply(ev, id, 0).put("crc", room.crc).put("seq", new JSONArray(room.queue)));
        } else if ("c.ur".equals(ev)) {
            int uid = m.optInt("uid");
            s.send(reply(ev, id, 0).put("uid", uid).put("r", role(room, uid)));
        } else if ("c.k".equals(ev)) {
            int uid = m.optInt("uid");
            Session target = room.members.get(uid);
            if (role >= 8 && target != null && role(room, uid) < role) {
                target.send(event("s.d").put("c", "You were asked to leave the room."));
                if (!target.guest) {
                    room.banned.add(uid);
                }
                leave(target);
            }
        } else if ("c.am".equals(ev)) {
            int uid = m.optInt("uid");
            int newRole = "c".equals(m.optString("r")) ? 12 : 8;
            Map<Integer, Integer> set = server.managers.get(room.id);
            if (role < 12 || newRole >= role) {
                s.send(reply(ev, id, -3));
            } else if (!room.members.containsKey(uid) || room.guests.containsKey(uid)) {
                s.send(reply(ev, id, -12));
            } else if (set != null && !set.containsKey(uid) && set.size() >= MAX_MANAGERS) {
                s.send(reply(ev, id, -11));
            } else {
                if (set == null) {
                    set = new LinkedHashMap<Integer, Integer>();
                    server.managers.put(room.id, set);
                }
                set.put(uid, newRole);
                roleChanged(room, uid);
                s.send(reply(ev, id, 0));
            }
        } else if ("c.dm".equals(ev)) {
            int uid = m.optInt("uid");
            Map<Integer, Integer> set = server.managers.get(room.id);
            if (role < 12 || role(room, uid) >= role) {
                s.send(reply(ev, id, -3));
            } else {
                if (set != null) {
                    set.remove(uid);
                }
                roleChanged(room, uid);
                s.send(reply(ev, id, 0));
            }
        } else if ("c.slm".equals(ev)) {
            if (role < 12) {
                s.send(event("s.slm").put("b", new JSONObject().put("ev", "s.slm").put("err", -3)
                        .put("c", "Only the room's hosts may set its limits.")));
                return;
            }
            JSONArray lmts = m.optJSONArray("lmts");
            List<JSONObject> changed = new ArrayList<JSONObject>();
            for (int i = 0; lmts != null && i < lmts.length(); i++) {
                JSONObject l = lmts.optJSONObject(i);
                if (l != null && room.limits.containsKey(l.optString("tp"))) {
                    room.limits.put(l.optString("tp"), l.optInt("num"));
                    if (!"sing".equals(l.optString("tp"))) {
                        changed.add(new JSONObject().put("tp", "ch_freq".equals(l.optString("tp")) ? "chfreq" : "chat")
                                .put("n", l.optInt("num")));
                    }
                }
            }
            s.send(reply("s.slm", null, 0));
            if (!changed.isEmpty()) {
                broadcast(room, messages(changed.toArray(new JSONObject[0])), null);
            }
        } else if ("c.cr".equals(ev)) {
            if (role < 12) {
                s.send(reply(ev, id, -3));
                return;
            }
            JSONObject info = server.roomById(room.id);
            copy(m, "title", info, "name");
            copy(m, "anno", info, "announcement");
            copy(m, "desc", info, "desc");
            copy(m, "img", info, "image");
            copy(m, "mode", info, "mode");
            if (m.has("pwd")) {
                info.put("password", m.optString("pwd")).put("is_encrypt", m.optString("pwd").length() > 0);
            }
            if (m.has("tag")) {
                info.put("tag_id", m.optInt("tag"));
            }
            s.send(reply(ev, id, 0));
            broadcast(room, messages(new JSONObject().put("tp", "cr")), null);
        } else if (m.has("act")) {
            // The microphone (SingOrderManager.setSingOpen): {"act": "open"|"close"} with the request's id in the
            // object under the key the client sends it.
            JSONObject request = m.optJSONObject("");
            if ("open".equals(m.optString("act")) && !s.guest) {
                room.speakers.add(s.uid);
            } else {
                room.speakers.remove(s.uid);
            }
            if (request != null && request.optString("id").length() > 0) {
                s.send(reply(request.optString("ev"), request.optString("id"), 0));
            }
            broadcast(room, event("s.sh").put("u", speakers(room)), null);
        } else if (b == null && m.length() == 1 && m.opt("") instanceof Integer) {
            // A sequence number alone: takes that entry out of the queue, for its singer or a manager.
            int seq = m.optInt("");
            for (JSONObject entry : room.queue) {
                if (entry.optInt("sid") == seq
                        && (role >= 8 || entry.optJSONObject("u").optInt("id") == s.uid)) {
                    room.queue.remove(entry);
                    queueChanged(room);
                    break;
                }
            }
        }
    }

    private static void copy(JSONObject from, String key, JSONObject to, String toKey) throws Exception {
        if (from.has(key)) {
            to.put(toKey, from.optString(key));
        }
    }

    /**
     * A gift {g, n, uid}: -3 for guests, -1 unknown gift, -16 VIP level too low, -13 not enough gold; else the
     * gold is taken, the gift recorded, the sender answered (err 0) and the room shown the gift.
     */
    private int gift(Session s, Room room, JSONObject m) throws Exception {
        JSONObject gift = gifts.get(m.optInt("g"));
        int count = Math.max(1, m.optInt("n"));
        if (s.guest) {
            return -3;
        }
        if (gift == null) {
            return -1;
        }
        JSONObject level = gift.optJSONObject("level");
        JSONObject user = server.users.get(s.uid);
        if (level != null && level.optInt("vip") > (user == null ? 0 : user.optInt("viplevel"))) {
            return -16;
        }
        int cost = gift.optInt("gold") * count;
        Integer gold = server.gold.get(s.uid);
        int balance = gold == null ? 0 : gold;
        if (cost > balance) {
            return -13;
        }
        server.gold.put(s.uid, balance - cost);
        int to = m.optInt("uid");
        server.addGiftRecord(s.uid, to, gift.optInt("id"), gift.optString("name"), gift.optInt("gold"), count);
        s.send(reply("c.g", m.optJSONObject("b").optString("id", null), 0));
        broadcast(room, messages(new JSONObject().put("tp", "gift").put("from", simpleUser(room, s.uid)).put("to", to)
                .put("c", gift.optString("name")).put("repeat", count).put("id", gift.optInt("id"))
                .put("type", gift.optInt("type")).put("gold", gift.optInt("gold"))), null);
        return 0;
    }

    /** A user's new role: the user's permissions (s.au), if the user is in the room. */
    private void roleChanged(Room room, int uid) throws Exception {
        Session target = room.members.get(uid);
        if (target != null) {
            int role = role(room, uid);
            target.send(event("s.au").put("auth", auth(role)).put("role", role));
        }
    }

    /** The room as RoomController.getRoomInfo reads it. */
    private JSONObject info(Room room, int viewer) throws Exception {
        JSONObject r = server.roomById(room.id);
        Integer owner = server.roomOwners.get(room.id);
        JSONObject info = new JSONObject().put("id", room.id).put("name", r.optString("name"))
                .put("numb", r.optInt("room_number")).put("anno", r.optString("announcement"))
                .put("img", r.optString("image")).put("limit", r.optInt("limit")).put("total", room.members.size())
                .put("special", r.optBoolean("special")).put("tag_id", r.optInt("tag_id"))
                .put("tag_name", r.optString("tag_name")).put("mode", r.optString("mode", "ktv"))
                .put("desc", r.optString("desc")).put("pwd", r.optString("password")).put("area", r.optString("area"));
        if (owner != null && server.users.containsKey(owner)) {
            info.put("host", server.user(owner, viewer));
        }
        return info;
    }
}
