// Replacement server, private messages: send (7001), pull by key (7000), unread count (7002), popups (7003) and
// the message shield (7004 set, 7005 delete, 7006 get). A message's key is its sequence number; a pull with a key
// tells that the user has every message up to it. Notices of system accounts and popups are put in from the
// operators' side (/message/notice, /message/popup), which the app never calls.
package com.quavatro.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class MessageRoutes {
    private MessageRoutes() {
    }

    static void install(final ReplacementServer s) {
        // 7001 send {id: receiver, type: 1, msg:{type: text|audio, content}}; 4001 when the receiver blacklisted the sender
        s.routes.put("/message/send", r -> {
            int to = r.body.optInt("id");
            if (r.uid == 0) {
                return ProfileRoutes.notSignedIn();
            }
            if (!s.users.containsKey(to)) {
                return ReplacementServer.error(602, "No such user");
            }
            if (ReplacementServer.set(s.blacklists, to).contains(r.uid)) {
                return ReplacementServer.error(4001, "The user does not accept your messages");
            }
            JSONObject msg = r.body.optJSONObject("msg");
            s.messages.add(new JSONObject().put("seq", s.messages.size() + 1).put("from", r.uid).put("to", to)
                    .put("create_time", System.currentTimeMillis() / 1000).put("msg", msg == null ? new JSONObject() : msg));
            return ReplacementServer.ok();
        });
        // A notice of a system account (the operators' side, not the app's): {to, id, name, image, content}; it is
        // pulled with peer_type 0 and the account's {id, name, image} as peer_info.
        s.routes.put("/message/notice", r -> {
            JSONObject from = new JSONObject().put("id", r.body.optInt("id")).put("name", r.body.optString("name"))
                    .put("image", r.body.optString("image"));
            s.messages.add(new JSONObject().put("seq", s.messages.size() + 1).put("from", from.optInt("id"))
                    .put("to", r.body.optInt("to")).put("create_time", System.currentTimeMillis() / 1000)
                    .put("notice", from)
                    .put("msg", new JSONObject().put("type", "text").put("content", r.body.optString("content"))));
            return ReplacementServer.ok();
        });
        // 7000 pull (count, key) -> {next, key, msgs:[{id, create_time, shield, peer_type, peer_id, msg, peer_info}]}:
        // the messages to the user after key; next is false when there are none (the app stops there).
        s.routes.put("/message/pull", r -> {
            int key = r.intParam("key", 0);
            cursor(s, r.uid, key);
            JSONArray msgs = new JSONArray();
            int last = key;
            for (JSONObject m : s.messages) {
                if (m.optInt("to") == r.uid && m.optInt("seq") > key && msgs.length() < r.intParam("count", 20)) {
                    int from = m.optInt("from");
                    JSONObject notice = m.optJSONObject("notice");
                    msgs.put(new JSONObject().put("id", String.valueOf(m.optInt("seq")))
                            .put("create_time", m.optLong("create_time")).put("shield", shielded(s, r.uid, from))
                            .put("peer_type", notice != null ? 0 : 1).put("peer_id", from)
                            .put("msg", readable(m.getJSONObject("msg")))
                            .put("peer_info", notice != null ? notice : s.user(from, r.uid)));
                    last = m.optInt("seq");
                }
            }
            return ReplacementServer.ok().put("next", msgs.length() > 0).put("key", String.valueOf(last)).put("msgs", msgs);
        });
        // 7002 -> {key: where the user's next pull starts, msg_unread: messages to the user after it}
        s.routes.put("/message/unread", r -> {
            int key = cursor(s, r.uid, 0);
            int unread = 0;
            for (JSONObject m : s.messages) {
                unread += m.optInt("to") == r.uid && m.optInt("seq") > key ? 1 : 0;
            }
            return ReplacementServer.ok().put("key", String.valueOf(key)).put("msg_unread", unread);
        });
        // 7003 popups -> {ps:[{tp, rid, num, grid, gnum, url}]}: the user's waiting popups, each answered once.
        // The operators' side (not the app) queues them with /message/popup {to, tp, num, ...}.
        final Map<Integer, JSONArray> popups = new HashMap<Integer, JSONArray>();
        s.routes.put("/message/popups", r -> {
            JSONArray ps = popups.remove(r.uid);
            return ReplacementServer.ok().put("ps", ps == null ? new JSONArray() : ps);
        });
        s.routes.put("/message/popup", r -> {
            int to = r.body.optInt("to");
            if (!popups.containsKey(to)) {
                popups.put(to, new JSONArray());
            }
            popups.get(to).put(r.body);
            return ReplacementServer.ok();
        });
        s.routes.put("/message/shield/set", r -> shield(s, r.uid, true));
        s.routes.put("/message/shield/delete", r -> shield(s, r.uid, false));
        s.routes.put("/message/shield/get", r -> ReplacementServer.ok().put("shield", s.messageShields.contains(r.uid)));
    }

    /** Moves the user's pull cursor up to key and returns it. */
    private static int cursor(ReplacementServer s, int uid, int key) {
        Integer now = s.messageCursors.get(uid);
        int cursor = Math.max(now == null ? 0 : now, key);
        s.messageCursors.put(uid, cursor);
        return cursor;
    }

    /** Whether the receiver turned messages off (7004) or set the sender to no-disturb (2304). */
    private static boolean shielded(ReplacementServer s, int to, int from) {
        return s.messageShields.contains(to) || ReplacementServer.set(s.noDisturb, to).contains(from);
    }

    /** A message as ChatMessageParser reads it: text keeps {type, content}; audio is sent with its voice in content
     * ({format, link, duration}) and read from msg itself. */
    private static JSONObject readable(JSONObject sent) throws Exception {
        JSONObject msg = new JSONObject().put("type", sent.optString("type"));
        JSONObject voice = sent.optJSONObject("content");
        if (voice != null) {
            ReplacementServer.merge(msg, voice);
        } else {
            msg.put("content", sent.optString("content"));
        }
        return msg;
    }

    private static JSONObject shield(ReplacementServer s, int uid, boolean on) throws Exception {
        if (uid == 0) {
            return ProfileRoutes.notSignedIn();
        }
        if (on) {
            s.messageShields.add(uid);
        } else {
            s.messageShields.remove(uid);
        }
        return ReplacementServer.ok();
    }
}
