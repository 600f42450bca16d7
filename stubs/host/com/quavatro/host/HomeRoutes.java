// Replacement server, home: the hall, online friends, searches, recommended users, ranks, recommended apps,
// feedback, splash ads, locale and push registration, the image browser and share links.
package com.quavatro.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void install(final ReplacementServer s) {
        // 8005 the hall -> {ticker:[{type, link, image, lid, llabel}], rooms:[room]}
        s.routes.put("/hall", r -> ReplacementServer.ok().put("ticker", new JSONArray())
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
            for (Map.Entry<Integer, Integer> e : page(s.giftSums(0), 3)) {
                users.put(new JSONObject().put("portrait", s.users.get(e.getKey()).optString("portrait")));
            }
            JSONArray rooms = new JSONArray();
            for (JSONObject room : page(roomsByOnline(s), 3)) {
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
        s.routes.put("/apps", r -> ReplacementServer.ok().put("apps", new JSONArray()));
        // 2019 feedback {content}: kept
        s.routes.put("/feedback", r -> ProfileRoutes.keep(s, "feedback", r));
        // 1000 splash ads (md5) -> {md5, resources:[{position, link, action, image}]}
        s.routes.put("/splash", r -> ReplacementServer.ok().put("md5", "1").put("resources", new JSONArray()));
        // 2016 the app's locale {language, time_zone}: kept on the user
        s.routes.put("/user/locale", r -> {
            if (r.uid != 0) {
                s.users.get(r.uid).put("language", r.body.optString("language"));
            }
            return ReplacementServer.ok();
        });
        // 2600 the push client id
        s.routes.put("/push/clientid", r -> ReplacementServer.ok());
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

    private static <T> List<T> page(List<T> list, int count) {
        return ReplacementServer.page(list, 0, count);
    }
}
