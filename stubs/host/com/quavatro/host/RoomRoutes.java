// Replacement server, rooms outside the socket: the pre-join info (bjinfo), my room, create, report, managers,
// cover image, rooms by id, and the song lists.
package com.quavatro.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class RoomRoutes {
    private RoomRoutes() {
    }

    static void install(final ReplacementServer s) {
        // Pre-join (ServerUrlConfig.bjinfo; id, area) -> {cfg:{sio: socket hosts "h1|h2", aud: media url}, info: room}
        s.routes.put("/api/sdj/room/bjinfo", r -> {
            JSONObject room = s.roomById(r.intParam("id", 0));
            if (room == null) {
                return ReplacementServer.error(404, "The room does not exist");
            }
            String hosts = s.socketHosts != null ? s.socketHosts : s.address();
            return ReplacementServer.ok().put("cfg", new JSONObject().put("sio", hosts)
                    .put("aud", s.url("/media/live/" + room.optInt("id")))).put("info", s.room(room, r.uid));
        });
        // 2017 the signed-in user's own room -> {id, area} (id 0: none)
        s.routes.put("/room/mine", r -> {
            JSONObject room = ownRoom(s, r.uid);
            return ReplacementServer.ok().put("id", room == null ? 0 : room.optInt("id"))
                    .put("area", room == null ? "" : room.optString("area"));
        });
        // 3001 create a room (area in the query; {name, image, tag_id}) -> {id, area}; a user has one room, so a
        // second create answers the first. CreateRoomSelectCoverView reads the id under the key "" (optInt("")).
        s.routes.put("/room/create", r -> {
            if (r.uid == 0) {
                return ProfileRoutes.notSignedIn();
            }
            JSONObject room = ownRoom(s, r.uid);
            if (room == null) {
                room = s.addRoom(r.body.optString("name"), 0);
                room.put("image", r.body.optString("image")).put("tag_id", r.body.optInt("tag_id"))
                        .put("area", r.param("area"));
                s.roomOwners.put(room.optInt("id"), r.uid);
            }
            return ReplacementServer.ok().put("id", room.optInt("id")).put("", room.optInt("id"))
                    .put("area", room.optString("area"));
        });
        // 3004 report from a room (room_id, dest_uid, song, content, area): kept
        s.routes.put("/room/report", r -> ProfileRoutes.keep(s, "room", r));
        // 3006 managers (id, area) -> {managers:[{user, online, role}]}: the owner (16) and the managers set
        s.routes.put("/room/managers", r -> {
            int rid = r.intParam("id", 0);
            JSONArray list = new JSONArray();
            Integer owner = s.roomOwners.get(rid);
            if (owner != null) {
                list.put(manager(s, rid, owner, 16, r.uid));
            }
            Map<Integer, Integer> set = s.managers.get(rid);
            if (set != null) {
                for (Map.Entry<Integer, Integer> e : set.entrySet()) {
                    list.put(manager(s, rid, e.getKey(), e.getValue(), r.uid));
                }
            }
            return ReplacementServer.ok().put("managers", list);
        });
        // 3007 the cover image of the owner's room (image, roomid, area)
        s.routes.put("/room/image", r -> {
            JSONObject room = s.roomById(r.intParam("roomid", 0));
            Integer owner = room == null ? null : s.roomOwners.get(room.optInt("id"));
            if (owner == null || owner != r.uid) {
                return ReplacementServer.error(403, "Not the room's owner");
            }
            room.put("image", r.param("image"));
            return ReplacementServer.ok();
        });
        // 3008 rooms by id (id="7,3,9,") -> {rooms}
        s.routes.put("/room/infos", r -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (String id : r.param("id").split(",")) {
                JSONObject room = s.roomById(ProfileRoutes.parse(id));
                if (room != null) {
                    found.add(room);
                }
            }
            return ReplacementServer.ok().put("rooms", s.roomArray(found, r.uid));
        });
        // The gift catalogue (ServerUrlConfig.giftinfo, resource + api/sdj/gift/info) is answered by RoomSocketServer
        // from the gifts that c.g takes; the counts to give (giftcount) -> {lists:[{id, count, desc, icon}]}
        s.routes.put("/resource/api/sdj/gift/count", r -> {
            JSONArray lists = new JSONArray();
            for (int count : new int[] {1, 10, 99}) {
                lists.put(ReplacementServer.json("id", lists.length() + 1, "count", count, "desc", String.valueOf(count),
                        "icon", ""));
            }
            return ReplacementServer.ok().put("lists", lists);
        });
        // 6005 the song list of the live page (area) -> {results:[{id, name, duration}]}
        s.routes.put("/song/live", r -> {
            JSONArray results = new JSONArray();
            for (JSONObject song : s.songs) {
                results.put(new JSONObject().put("id", song.optInt("id")).put("name", song.optString("name"))
                        .put("duration", song.optInt("duration")));
            }
            return ReplacementServer.ok().put("results", results);
        });
        // 6003 song search (keyword in the name or the singer; start, count) -> {total, results:[{match, track}]};
        // the audio and lyric urls are paths below the media (bzmediaurl) and lyric (lrcdownload) prefixes (the app
        // takes the lyric prefix's last "/" off, so that path starts with one).
        s.routes.put("/song/search", r -> {
            String keyword = r.param("keyword").trim().toLowerCase();
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject song : s.songs) {
                if (keyword.length() > 0 && (song.optString("name").toLowerCase().contains(keyword)
                        || song.optString("singer").toLowerCase().contains(keyword))) {
                    found.add(song);
                }
            }
            JSONArray results = new JSONArray();
            for (JSONObject song : ReplacementServer.page(found, r.intParam("start", 0), r.intParam("count", 30))) {
                int id = song.optInt("id");
                JSONObject track = new JSONObject().put("id", id).put("name", song.optString("name"))
                        .put("lyric", new JSONObject().put("url", "/" + id + ".lrc").put("type", "lrc"))
                        .put("singer", new JSONObject().put("name", song.optString("singer")).put("photo", ""))
                        .put("audio", new JSONObject().put("url", id + ".m4a").put("quality", "normal")
                                .put("length", song.optInt("duration")));
                results.put(new JSONObject().put("match", song.optString("name").equalsIgnoreCase(keyword) ? 1 : 0)
                        .put("track", track));
            }
            return ReplacementServer.ok().put("total", found.size()).put("results", results);
        });
    }

    private static JSONObject ownRoom(ReplacementServer s, int uid) {
        for (Map.Entry<Integer, Integer> e : s.roomOwners.entrySet()) {
            if (uid != 0 && e.getValue() == uid && s.roomById(e.getKey()) != null) {
                return s.roomById(e.getKey());
            }
        }
        return null;
    }

    private static JSONObject manager(ReplacementServer s, int rid, int uid, int role, int viewer) throws Exception {
        Integer in = s.presence.get(uid);
        return new JSONObject().put("user", s.user(uid, viewer)).put("online", in != null && in == rid).put("role", role);
    }
}
