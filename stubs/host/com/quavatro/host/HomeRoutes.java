// Replacement server, home: the hall, online friends, searches, recommended users, ranks, recommended apps,
// feedback, splash ads, locale and push registration, the image browser and share links, the upgrade that
// serviceinfo announces, the error logs (nrtlog) and the discovery pages (api-active, api-activebook).
package com.quavatro.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class HomeRoutes {
    /** The hall's banners, the recommended apps and the splash ads that the server answers; the hosts add to them. */
    static final List<JSONObject> TICKERS = Collections.synchronizedList(new ArrayList<JSONObject>());
    static final List<JSONObject> APPS = Collections.synchronizedList(new ArrayList<JSONObject>());
    static final List<JSONObject> SPLASH_ADS = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The upgrade that serviceinfo announces (null: none), and the error logs uploaded to nrtlog, oldest first. */
    static volatile JSONObject upgrade;
    static final List<String> NRT_LOGS = Collections.synchronizedList(new ArrayList<String>());

    private HomeRoutes() {
    }

    /** Adds a banner to the hall's ticker. */
    public static void addTicker(String link, String image) {
        TICKERS.add(ReplacementServer.json("type", 0, "link", link, "image", image, "lid", "", "llabel", ""));
    }

    /** Adds a recommended app whose package the server serves at link. */
    public static void addApp(ReplacementServer s, int appId, String name, byte[] apk) {
        String path = "/apps/" + appId + ".apk";
        synchronized (s) {
            s.files.put(path, apk);
        }
        APPS.add(ReplacementServer.json("app_id", appId, "name", name, "link", s.url(path), "update_time", "",
                "image", "", "desc", name, "lid", "", "llabel", ""));
    }

    /** Records that one user follows another. */
    public static void follow(ReplacementServer s, int from, int to) {
        synchronized (s) {
            ReplacementServer.set(s.following, from).add(to);
        }
    }

    /** Adds a splash ad whose image the server serves. */
    public static void addSplashAd(ReplacementServer s, byte[] image, String link) {
        String path = "/image/splash" + SPLASH_ADS.size() + ".png";
        synchronized (s) {
            s.files.put(path, image);
        }
        SPLASH_ADS.add(ReplacementServer.json("position", 0, "link", link, "action", "", "image", s.url(path)));
    }

    /** Makes serviceinfo announce an upgrade to the version (mode 0: the user may skip it). */
    public static void setUpgrade(String version, int mode, String url, String desc) {
        upgrade = ReplacementServer.json("version", version, "mode", mode, "url", url, "desc", desc);
    }

    /** Turns the server's message shield of a user on or off, as 7004/7005 do. */
    public static void setShield(ReplacementServer s, int uid, boolean on) {
        synchronized (s) {
            if (on) {
                s.messageShields.add(uid);
            } else {
                s.messageShields.remove(uid);
            }
        }
    }

    public static boolean shielded(ReplacementServer s, int uid) {
        synchronized (s) {
            return s.messageShields.contains(uid);
        }
    }

    /** The error logs that the app uploaded to nrtlog, unzipped, oldest first. */
    public static List<String> nrtLogs() {
        synchronized (NRT_LOGS) {
            return new ArrayList<String>(NRT_LOGS);
        }
    }

    static void install(final ReplacementServer s) {
        // serviceinfo with the upgrade object when one is set
        final ReplacementServer.Route serviceInfo = s.routes.get("/serviceinfo/get");
        s.routes.put("/serviceinfo/get", r -> {
            JSONObject info = (JSONObject) serviceInfo.answer(r);
            return upgrade == null ? info : info.put("upgrade", upgrade);
        });
        // nrtlog: error logs, posted gzipped (Content-Encoding: gzip); kept
        s.routes.put("/log/nrt", r -> {
            java.io.InputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(r.raw));
            NRT_LOGS.add(new String(in.readAllBytes(), "UTF-8"));
            return ReplacementServer.ok();
        });
        // 8005 the hall -> {ticker:[{type, link, image, lid, llabel}], rooms:[room]}
        s.routes.put("/hall", r -> ReplacementServer.ok().put("ticker", new JSONArray(TICKERS))
                .put("rooms", s.roomArray(s.rooms, r.uid)));
        // 2010 followed users who are in a room -> {friends:[{user, room}]}; 2011 (id) -> {online_friends_num}
        s.routes.put("/friends/online", r -> {
            JSONArray friends = new JSONArray();
            for (int uid : onlineFriends(s, r.uid)) {
                friends.put(new JSONObject().put("user", s.user(uid, r.uid))
                        .put("room", s.room(s.roomById(s.presence.get(uid)), r.uid)));
            }
            return ReplacementServer.ok().put("friends", friends);
        });
        s.routes.put("/friends/online/count", r -> ReplacementServer.ok()
                .put("online_friends_num", onlineFriends(s, r.intParam("id", r.uid)).size()));
        // 2400 user search (keyword: in the nickname or the id; start, count) -> {total, match, users}
        s.routes.put("/search/user", r -> {
            String keyword = r.param("keyword").trim().toLowerCase();
            List<Integer> found = new ArrayList<Integer>();
            int match = 0;
            for (JSONObject u : s.users.values()) {
                String nick = u.optString("nick_name").toLowerCase();
                String id = String.valueOf(u.optInt("id"));
                if (keyword.length() > 0 && (nick.contains(keyword) || id.contains(keyword))) {
                    found.add(u.optInt("id"));
                    match = nick.equals(keyword) || id.equals(keyword) ? 1 : match;
                }
            }
            return ReplacementServer.ok().put("total", found.size()).put("match", match)
                    .put("users", s.userArray(ReplacementServer.page(found, r.intParam("start", 0),
                            r.intParam("count", 20)), r.uid));
        });
        // 3100 room search (keyword: in the name or the room number; start, count) -> {total, match, rooms}
        s.routes.put("/search/room", r -> {
            String keyword = r.param("keyword").trim().toLowerCase();
            List<JSONObject> found = new ArrayList<JSONObject>();
            int match = 0;
            for (JSONObject room : s.rooms) {
                String name = room.optString("name").toLowerCase();
                String number = String.valueOf(room.optInt("room_number"));
                if (keyword.length() > 0 && (name.contains(keyword) || number.contains(keyword))) {
                    found.add(room);
                    match = name.equals(keyword) || number.equals(keyword) ? 1 : match;
                }
            }
            return ReplacementServer.ok().put("total", found.size()).put("match", match)
                    .put("rooms", s.roomArray(ReplacementServer.page(found, r.intParam("start", 0),
                            r.intParam("count", 20)), r.uid));
        });
        // 2500 recommended users (count): users the signed-in user doesn't follow -> {users:[{user, reason, type}]}
        s.routes.put("/user/recommend", r -> {
            JSONArray list = new JSONArray();
            for (int uid : s.users.keySet()) {
                if (list.length() < r.intParam("count", 20) && uid != r.uid
                        && !ReplacementServer.set(s.following, r.uid).contains(uid)) {
                    list.put(new JSONObject().put("user", s.user(uid, r.uid)).put("reason", "").put("type", 0));
                }
            }
            return ReplacementServer.ok().put("users", list);
        });
        // 3400 rank home -> {ranklist:[{id, name, url, type, childs:[{id, name, value_name}], infos:[{portrait|image}]}]}:
        // type 0 ranks users by the gold of the gifts they gave, type 1 rooms by their online users.
        s.routes.put("/rank/home", r -> {
            JSONArray users = new JSONArray();
            for (Map.Entry<Integer, Integer> e : ReplacementServer.page(s.giftSums(0), 0, 3)) {
                users.put(new JSONObject().put("portrait", s.users.get(e.getKey()).optString("portrait")));
            }
            JSONArray rooms = new JSONArray();
            for (JSONObject room : ReplacementServer.page(roomsByOnline(s), 0, 3)) {
                rooms.put(new JSONObject().put("image", room.optString("image")));
            }
            return ReplacementServer.ok().put("ranklist", new JSONArray()
                    .put(new JSONObject().put("id", 1).put("name", "Wealth").put("url", "").put("type", 0)
                            .put("childs", new JSONArray().put(new JSONObject().put("id", 1).put("name", "All")
                                    .put("value_name", "Gold"))).put("infos", users))
                    .put(new JSONObject().put("id", 2).put("name", "Rooms").put("url", "").put("type", 1)
                            .put("childs", new JSONArray().put(new JSONObject().put("id", 2).put("name", "All")
                                    .put("value_name", "Online"))).put("infos", rooms)));
        });
        // 3401 rank list (id, type) -> {rank: the signed-in user's place (0 none), infos:[{user, room, value}]}
        s.routes.put("/rank/list", r -> {
            JSONArray infos = new JSONArray();
            int rank = 0;
            if (r.intParam("type", 0) == 0) {
                List<Map.Entry<Integer, Integer>> givers = s.giftSums(0);
                for (int i = 0; i < givers.size(); i++) {
                    Map.Entry<Integer, Integer> e = givers.get(i);
                    rank = e.getKey() == r.uid ? i + 1 : rank;
                    infos.put(new JSONObject().put("user", s.user(e.getKey(), r.uid)).put("value", String.valueOf(e.getValue())));
                }
            } else {
                for (JSONObject room : roomsByOnline(s)) {
                    infos.put(new JSONObject().put("room", s.room(room, r.uid))
                            .put("value", String.valueOf(room.optInt("online_users"))));
                }
            }
            return ReplacementServer.ok().put("rank", rank).put("infos", infos);
        });
        // 8007 recommended apps (lang) -> {apps:[{app_id, name, link, update_time, image, desc, lid, llabel}]}
        s.routes.put("/apps", r -> ReplacementServer.ok().put("apps", new JSONArray(APPS)));
        // 2019 feedback {content}: kept
        s.routes.put("/feedback", r -> ProfileRoutes.keep(s, "feedback", r));
        // 1000 splash ads (md5) -> {md5 (of the ads), resources:[{position, link, action, image}]}
        s.routes.put("/splash", r -> {
            JSONArray ads = new JSONArray(SPLASH_ADS);
            byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(ads.toString().getBytes("UTF-8"));
            return ReplacementServer.ok().put("md5", String.format("%032x", new java.math.BigInteger(1, md5)))
                    .put("resources", ads);
        });
        // 2016 the app's locale {language, time_zone}: kept on the user
        s.routes.put("/user/locale", r -> {
            if (r.uid != 0) {
                s.users.get(r.uid).put("language", r.body.optString("language"));
            }
            return ReplacementServer.ok();
        });
        // 2600 the push client id (type, token, cid): kept on the user
        s.routes.put("/push/clientid", r -> {
            if (r.uid != 0) {
                s.users.get(r.uid).put("push_cid", r.param("cid"));
            }
            return ReplacementServer.ok();
        });
        // 8001 browse images (id, start, count) -> {total, images:[{imgurl}]}: the uploaded images
        s.routes.put("/images/browse", r -> {
            List<String> urls = new ArrayList<String>();
            for (String path : s.files.keySet()) {
                if (path.startsWith("/image/")) {
                    urls.add(s.url(path));
                }
            }
            Collections.sort(urls);
            JSONArray images = new JSONArray();
            for (String url : ReplacementServer.page(urls, r.intParam("start", 0), r.intParam("count", 20))) {
                images.put(new JSONObject().put("imgurl", url));
            }
            return ReplacementServer.ok().put("total", urls.size()).put("images", images);
        });
        // 3600 a shared link {link} (area): kept
        s.routes.put("/share/link", r -> ProfileRoutes.keep(s, "share", r));
        // The discovery tiles' web pages (serviceinfo's api-active and api-activebook; uid, sid, lang)
        s.routes.put("/web/active", r -> webPage("Events", r));
        s.routes.put("/web/activebook", r -> webPage("Add-ons", r));
    }

    /** A small web page under its title for the request's user (uid) in its language (lang). */
    private static String webPage(String title, ReplacementServer.Request r) {
        return "<html><body><h1>" + title + "</h1><p>User " + r.intParam("uid", 0) + ", language " + r.param("lang")
                + "</p></body></html>";
    }

    private static List<Integer> onlineFriends(ReplacementServer s, int uid) {
        List<Integer> out = new ArrayList<Integer>();
        for (int f : ReplacementServer.set(s.following, uid)) {
            Integer roomId = s.presence.get(f);
            if (roomId != null && s.roomById(roomId) != null && s.users.containsKey(f)) {
                out.add(f);
            }
        }
        Collections.sort(out);
        return out;
    }

    private static List<JSONObject> roomsByOnline(ReplacementServer s) {
        List<JSONObject> list = new ArrayList<JSONObject>(s.rooms);
        Collections.sort(list, (a, b) -> b.optInt("online_users") - a.optInt("online_users"));
        return list;
    }
}
