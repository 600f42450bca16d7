// Replacement server, profiles: user info and its update, levels, gold, online state, gift pages, reports,
// follow relations, photo albums, blacklist / no-disturb, and the VIP requests.
package com.quavatro.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ProfileRoutes {
    private ProfileRoutes() {
    }

    /** Seeds a relation as another signed-in client would have made it: from follows to. */
    public static void follow(ReplacementServer s, int from, int to) {
        synchronized (s) {
            ReplacementServer.set(s.following, from).add(to);
        }
    }

    /** Seeds a blacklist entry: uid has blocked other. */
    public static void block(ReplacementServer s, int uid, int other) {
        synchronized (s) {
            ReplacementServer.set(s.blacklists, uid).add(other);
        }
    }

    /** Seeds a photo in a user's album, as an earlier upload would have left it. */
    public static void addPhoto(ReplacementServer s, int uid, String url) throws Exception {
        synchronized (s) {
            album(s, uid).add(new JSONObject().put("id", String.valueOf(s.nextId++)).put("url", url));
        }
    }

    /** The stored record of a user (null: none), to seed fields such as levels, VIP or portrait. */
    public static JSONObject user(ReplacementServer s, int uid) {
        synchronized (s) {
            return s.users.get(uid);
        }
    }

    /** The relation of viewer to uid as the server answers it ("following", "befollow", "mutual", "null"). */
    public static String relation(ReplacementServer s, int viewer, int uid) {
        synchronized (s) {
            return s.relation(viewer, uid);
        }
    }

    /** Whether uid has other in the blacklist ("black") or the no-disturb list ("nodisturb"). */
    public static boolean listed(ReplacementServer s, String list, int uid, int other) {
        synchronized (s) {
            return ReplacementServer.set("black".equals(list) ? s.blacklists : s.noDisturb, uid).contains(other);
        }
    }

    /** A copy of a user's album as the server keeps it. */
    public static List<JSONObject> photos(ReplacementServer s, int uid) {
        synchronized (s) {
            return new ArrayList<JSONObject>(album(s, uid));
        }
    }

    /** Opens a url as a web view on this machine would (hosts the code names reach this server): the page's text. */
    public static String page(String url) throws Exception {
        return new String(NativeLayer.http("GET", url, null).body, "UTF-8");
    }

    /** Stores an image as an upload would and returns its url. */
    public static String storeImage(ReplacementServer s, byte[] data) {
        synchronized (s) {
            return s.url("/image/" + s.store("/image/", data, ".jpg"));
        }
    }

    /** What the server kept of the reports (2015 and others), oldest first. */
    public static List<JSONObject> reports(ReplacementServer s) {
        synchronized (s) {
            return new ArrayList<JSONObject>(s.reports);
        }
    }

    static JSONObject notSignedIn() throws Exception {
        return ReplacementServer.error(401, "Not signed in");
    }

    static void install(final ReplacementServer s) {
        // 2000 user info (id) -> {user}
        s.routes.put("/user/info", r -> {
            JSONObject u = s.user(r.intParam("id", r.uid), r.uid);
            return u == null ? ReplacementServer.error(602, "No such user") : ReplacementServer.ok().put("user", u);
        });
        // 2001 update info (nick_name, description, gender, birthday, district, portrait); thirdpart=1 answers
        // {profiles:[user]}, which the third-party sign-in reads.
        s.routes.put("/user/update", r -> {
            if (r.uid == 0) {
                return notSignedIn();
            }
            if (r.body.has("nick_name")) {
                String nick = r.body.optString("nick_name").trim();
                if (nick.length() == 0) {
                    return ReplacementServer.error(403, "The nickname is not valid");
                }
                for (JSONObject other : s.users.values()) {
                    if (other.optInt("id") != r.uid && nick.equals(other.optString("nick_name"))) {
                        return ReplacementServer.error(1401, "The nickname exists");
                    }
                }
            }
            ReplacementServer.merge(s.users.get(r.uid), r.body);
            return ReplacementServer.ok().put("profiles", new JSONArray().put(s.user(r.uid, r.uid)));
        });
        // 2002 levels (id) -> {rank:{id, exp, wealth, active: {level, ratio, distance}}}
        s.routes.put("/user/level", r -> {
            int uid = r.intParam("id", r.uid);
            JSONObject u = s.users.get(uid);
            if (u == null) {
                return ReplacementServer.error(602, "No such user");
            }
            return ReplacementServer.ok().put("rank", new JSONObject().put("id", uid)
                    .put("exp", level(u.optInt("explevel"))).put("wealth", level(u.optInt("wealthlevel")))
                    .put("active", level(u.optInt("activelevel"))));
        });
        // 2004 the signed-in user's gold -> {own_gold}
        s.routes.put("/user/money", r -> r.uid == 0 ? notSignedIn()
                : ReplacementServer.ok().put("own_gold", s.gold.containsKey(r.uid) ? s.gold.get(r.uid) : 0));
        // 2005 online state; the body is the ids, "7,9" -> {states:[{uid, room_id, online, area}]}
        s.routes.put("/user/state", r -> {
            JSONArray states = new JSONArray();
            for (String id : new String(r.raw, "UTF-8").split(",")) {
                int uid = parse(id);
                if (s.users.containsKey(uid)) {
                    Integer roomId = s.presence.get(uid);
                    JSONObject room = roomId == null ? null : s.roomById(roomId);
                    states.put(new JSONObject().put("uid", uid).put("online", roomId != null)
                            .put("room_id", room == null ? 0 : roomId).put("area", room == null ? "" : room.optString("area")));
                }
            }
            return ReplacementServer.ok().put("states", states);
        });
        // 2007 gifts received (id) -> {total, gifts:[gift with the count received]}
        s.routes.put("/user/gift/lib", r -> {
            int uid = r.intParam("id", r.uid);
            Map<Integer, JSONObject> byGift = new LinkedHashMap<Integer, JSONObject>();
            for (JSONObject g : s.giftRecords) {
                if (g.optInt("to") == uid) {
                    JSONObject gift = g.getJSONObject("gift");
                    JSONObject sum = byGift.get(gift.optInt("id"));
                    if (sum == null) {
                        sum = new JSONObject(gift.toString()).put("count", 0).put("type", 0)
                                .put("level", new JSONObject());
                        byGift.put(gift.optInt("id"), sum);
                    }
                    sum.put("count", sum.optInt("count") + g.optInt("count"));
                }
            }
            return ReplacementServer.ok().put("total", byGift.size()).put("gifts", new JSONArray(byGift.values()));
        });
        // 2008 gift history (id, start_id: the end_id of the page before, 0 first, count), newest first ->
        // {start_id, end_id, is_next, history:[{sender, gift, datetime}]}; ids are the records' positions + 1.
        s.routes.put("/user/gift/history", r -> {
            int uid = r.intParam("id", r.uid);
            int startId = r.intParam("start_id", 0);
            int count = r.intParam("count", 10);
            JSONArray history = new JSONArray();
            int first = 0;
            int last = 0;
            boolean more = false;
            for (int i = s.giftRecords.size() - 1; i >= 0; i--) {
                JSONObject g = s.giftRecords.get(i);
                if (g.optInt("to") != uid || (startId > 0 && i + 1 >= startId)) {
                    continue;
                }
                if (history.length() == count) {
                    more = true;
                    break;
                }
                history.put(new JSONObject().put("sender", s.user(g.optInt("from"), r.uid))
                        .put("gift", new JSONObject(g.getJSONObject("gift").toString()).put("count", g.optInt("count")))
                        .put("datetime", g.optLong("datetime")));
                first = first == 0 ? i + 1 : first;
                last = i + 1;
            }
            return ReplacementServer.ok().put("start_id", first).put("end_id", last).put("is_next", more)
                    .put("history", history);
        });
        // 2009 contributors (id) -> {total, contributors:[{giftvalue, user}]}, most gold first
        s.routes.put("/user/gift/contributors", r -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, Integer> e : s.giftSums(r.intParam("id", r.uid))) {
                list.put(new JSONObject().put("giftvalue", e.getValue()).put("user", s.user(e.getKey(), r.uid)));
            }
            return ReplacementServer.ok().put("total", list.length()).put("contributors", list);
        });
        // 2018 gift preview on the profile (id) -> {contributors:[user]}, the first three
        s.routes.put("/user/gift/preview", r -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, Integer> e : s.giftSums(r.intParam("id", r.uid))) {
                if (list.length() < 3) {
                    list.put(s.user(e.getKey(), r.uid));
                }
            }
            return ReplacementServer.ok().put("contributors", list);
        });
        // 2015 report a user (dest_uid, content, link): kept
        s.routes.put("/user/report", r -> keep(s, "user", r));
        // 2100 / 2101 follow / unfollow (id); 1104 when the user has blacklisted the follower
        s.routes.put("/relation/follow", r -> {
            int id = r.intParam("id", 0);
            if (r.uid == 0) {
                return notSignedIn();
            }
            if (!s.users.containsKey(id)) {
                return ReplacementServer.error(602, "No such user");
            }
            if (ReplacementServer.set(s.blacklists, id).contains(r.uid)) {
                return ReplacementServer.error(1104, "In the user's blacklist");
            }
            ReplacementServer.set(s.following, r.uid).add(id);
            return ReplacementServer.ok();
        });
        s.routes.put("/relation/unfollow", r -> {
            if (r.uid == 0) {
                return notSignedIn();
            }
            ReplacementServer.set(s.following, r.uid).remove(r.intParam("id", 0));
            return ReplacementServer.ok();
        });
        // 2103 followings / 2104 fans / 2106 mutual friends (id, start, count) -> {total, start, <key>:[{relation, user}]}
        s.routes.put("/relation/followings", r -> relations(s, r, "followings",
                new ArrayList<Integer>(ReplacementServer.set(s.following, r.intParam("id", r.uid)))));
        s.routes.put("/relation/fans", r -> relations(s, r, "fans", s.followers(r.intParam("id", r.uid))));
        s.routes.put("/relation/mutual", r -> {
            int uid = r.intParam("id", r.uid);
            List<Integer> mutual = new ArrayList<Integer>();
            for (int f : ReplacementServer.set(s.following, uid)) {
                if (ReplacementServer.set(s.following, f).contains(uid)) {
                    mutual.add(f);
                }
            }
            return relations(s, r, "mutual", mutual);
        });
        // 2105 relations of the signed-in user to ids ("7,9") -> {relations:[{relation, user}]}
        s.routes.put("/relation/get", r -> {
            JSONArray list = new JSONArray();
            for (String id : r.param("ids").split(",")) {
                JSONObject u = s.user(parse(id), r.uid);
                if (u != null) {
                    list.put(new JSONObject().put("relation", s.relation(r.uid, parse(id))).put("user", u));
                }
            }
            return ReplacementServer.ok().put("relations", list);
        });
        // 2107 counts (id) -> {num_followers, num_followings}
        s.routes.put("/relation/count", r -> {
            int uid = r.intParam("id", r.uid);
            return ReplacementServer.ok().put("num_followers", s.followers(uid).size())
                    .put("num_followings", ReplacementServer.set(s.following, uid).size());
        });
        // 2200 album (id) -> {version, photo:[{id, url}]}
        s.routes.put("/photo/list", r -> {
            int uid = r.intParam("id", r.uid);
            return ReplacementServer.ok().put("version", version(s, uid)).put("photo", new JSONArray(album(s, uid)));
        });
        // 2201 add a photo {version, url} -> {version}; 1302 when the album is full
        s.routes.put("/photo/add", r -> {
            if (r.uid == 0) {
                return notSignedIn();
            }
            List<JSONObject> album = album(s, r.uid);
            if (album.size() >= ALBUM_SIZE) {
                return ReplacementServer.error(1302, "The album is full");
            }
            album.add(new JSONObject().put("id", String.valueOf(s.nextId++)).put("url", r.body.optString("url")));
            s.photoVersions.put(r.uid, version(s, r.uid) + 1);
            return ReplacementServer.ok().put("version", version(s, r.uid));
        });
        // 2202 delete photos {version, ids:[id]} -> {version}
        s.routes.put("/photo/delete", r -> {
            if (r.uid == 0) {
                return notSignedIn();
            }
            JSONArray ids = r.body.optJSONArray("ids");
            List<String> gone = new ArrayList<String>();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                gone.add(ids.optString(i));
            }
            for (Iterator<JSONObject> it = album(s, r.uid).iterator(); it.hasNext(); ) {
                if (gone.contains(it.next().optString("id"))) {
                    it.remove();
                }
            }
            s.photoVersions.put(r.uid, version(s, r.uid) + 1);
            return ReplacementServer.ok().put("version", version(s, r.uid));
        });
        // 2300 rights toward relate_uid -> {black, shield}: whether the signed-in user blacklisted / muted them
        s.routes.put("/right/get", r -> {
            int other = r.intParam("relate_uid", 0);
            return ReplacementServer.ok().put("black", ReplacementServer.set(s.blacklists, r.uid).contains(other))
                    .put("shield", ReplacementServer.set(s.noDisturb, r.uid).contains(other));
        });
        // 2301 the signed-in user's blacklist -> {users:[user]}
        s.routes.put("/right/blacklist", r -> ReplacementServer.ok().put("users",
                s.userArray(new ArrayList<Integer>(ReplacementServer.set(s.blacklists, r.uid)), r.uid)));
        // 2302 / 2303 blacklist add / remove, 2304 / 2305 no-disturb add / remove (relate_uid)
        s.routes.put("/right/black/add", r -> mark(s.blacklists, r, true));
        s.routes.put("/right/black/remove", r -> mark(s.blacklists, r, false));
        s.routes.put("/right/nodisturb/add", r -> mark(s.noDisturb, r, true));
        s.routes.put("/right/nodisturb/remove", r -> mark(s.noDisturb, r, false));
        // The level pages (http://www.streamapp.example/api-level?<atom>&type=exp|wealth|active&lang=), which the
        // app's web views open: a small page with the signed-in user's level of that type.
        s.routes.put("/api-level", r -> {
            JSONObject u = s.users.get(r.uid);
            String type = r.param("type");
            String key = "wealth".equals(type) ? "wealthlevel" : "active".equals(type) ? "activelevel" : "explevel";
            String level = u == null ? "" : String.valueOf(u.optInt(key));
            return ("<html><body><h1>" + type + " level " + level + "</h1></body></html>").getBytes("UTF-8");
        });
        // 9000 VIP member info (id) -> {level, speed, expire_time, status}
        s.routes.put("/vip/member", r -> {
            JSONObject u = s.users.get(r.intParam("id", r.uid));
            int level = u == null ? 0 : u.optInt("viplevel");
            return ReplacementServer.ok().put("level", level).put("speed", level > 0 ? 1.5 : 1.0)
                    .put("expire_time", u == null ? "" : u.optString("vip_expire")).put("status", level > 0 ? 1 : 0);
        });
        // 9001 by GET: the album's size limit -> {album_num}. By POST it is the payment notify (PayRoutes).
        s.routes.put("/vip/album", r -> "POST".equals(r.method) ? PayRoutes.notifyPayment(r)
                : ReplacementServer.ok().put("album_num", ALBUM_SIZE));
        // 9002 VIP authorization after sign-in
        s.routes.put("/vip/auth", r -> ReplacementServer.ok());
    }

    static final int ALBUM_SIZE = 12;

    private static JSONObject level(int level) throws Exception {
        return new JSONObject().put("level", level).put("ratio", 0).put("distance", String.valueOf((level + 1) * 100));
    }

    static int parse(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject keep(ReplacementServer s, String kind, ReplacementServer.Request r) throws Exception {
        JSONObject report = new JSONObject(r.body.toString()).put("kind", kind).put("from", r.uid);
        s.reports.add(report);
        return ReplacementServer.ok();
    }

    private static JSONObject mark(Map<Integer, java.util.Set<Integer>> lists, ReplacementServer.Request r, boolean add)
            throws Exception {
        if (r.uid == 0) {
            return notSignedIn();
        }
        int other = r.intParam("relate_uid", 0);
        if (add) {
            ReplacementServer.set(lists, r.uid).add(other);
        } else {
            ReplacementServer.set(lists, r.uid).remove(other);
        }
        return ReplacementServer.ok();
    }

    private static JSONObject relations(ReplacementServer s, ReplacementServer.Request r, String key, List<Integer> uids)
            throws Exception {
        Collections.sort(uids);
        int start = r.intParam("start", 0);
        JSONArray list = new JSONArray();
        for (int uid : ReplacementServer.page(uids, start, r.intParam("count", 10))) {
            JSONObject u = s.user(uid, r.uid);
            if (u != null) {
                list.put(new JSONObject().put("relation", s.relation(r.uid, uid)).put("user", u));
            }
        }
        return ReplacementServer.ok().put("total", uids.size()).put("start", start).put(key, list);
    }

    static List<JSONObject> album(ReplacementServer s, int uid) {
        List<JSONObject> album = s.photos.get(uid);
        if (album == null) {
            album = new ArrayList<JSONObject>();
            s.photos.put(uid, album);
        }
        return album;
    }

    private static int version(ReplacementServer s, int uid) {
        Integer v = s.photoVersions.get(uid);
        return v == null ? 0 : v;
    }
}
