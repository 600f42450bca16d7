/*
 * Issues room requests over two transports: HTTP calls through HttpClient2 and socket messages
 * through SocketManager. Results go either to a callback the caller supplies or out as
 * MessageDispatcher posts under numeric codes. Each request-style socket call builds an id from an
 * event key plus the current milliseconds, puts that id in a "b" header, and passes the same id to
 * sendWithCallback with the handler. Shared state lives in other singletons: RoomManager (host
 * list, rotation index, current room, managers), AccountManager (myRoomId) and AreaCatalog
 * (default area code). joinRoom registers its callback for code 3001 before it either connects or
 * posts 3001 itself.
 */
package com.quavatro.core.logic.room;

import com.quavatro.core.b.callback.JsonHandler;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.AreaCatalog;
import com.quavatro.core.feature.CacheStore;
import com.quavatro.core.feature.EqualizerSettings;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.SdkHelper;
import com.quavatro.core.feature.SocketManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.Callback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.room.RoomParser;
import com.quavatro.core.user.ManagerListParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.config.ServerUrlConfig;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.socketio.http.socketio.JsonArrayCallback;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.Base64Util;
import com.quavatro.infrastructure.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间相关调用入口
 */
public final class RoomController {

    /**
     * Eagerly created shared instance for the non-static methods; requestMyRoom's in-flight flag
     * is a field of whichever instance it is called on.
     */
    public static RoomController instance = new RoomController();
    private final String TAG = "quavatro.RoomCtrl";
    
    /**
     *  进入房间HTTP请求
     */
    public static void joinRoomHttp(int roomId, String area, Callback callback){
        DLOG.log();
        AccountManager.getInstance();
        String uidLog = "enterRoomHttp>>uid:" + AccountManager.resolvedUserId();
        DLOG.log();
        // Applies the equalizer settings as a side effect of each HTTP join, before the URL is
        // built.
        EqualizerSettings.getInstance().apply();

        Params params = new Params();
        String url = null;
        params.put("id", roomId);
        params.put("area", area);
        // The base URL is built from ServerUrlConfig.bjinfo with id and area, then the SDK query
        // parameters are appended verbatim as text.
        url = HttpClient2.buildUrl(ServerUrlConfig.bjinfo, params).concat(SdkHelper.getInstance().buildQueryParams());
        DLOG.log();
        
        // The reply goes straight to the caller's callback with no handling here.
        HttpClient2.getInstance().get(url, callback, 0, 1);
    }
    
    /**进入房间 socketio请求
     */
    public static void joinRoom(final int roomId, String pwd, MessageCallback callback) {
        SocketManager.getInstance().setMessageListener(RoomManager.getInstance());
        long currentTime = System.currentTimeMillis();
        // Converts to whole seconds, e.g. 12345678 ms gives time 12345, which is used both as the
        // time field and inside the encoded string.
        long time = currentTime / 1000;
        String _time = String.valueOf(time);
        String signature = "SIGNATURE_SALT_PLACEHOLDER";
        String base64 = "time=" + time + "&sig=" + signature;
        // Base64-encodes "time=<seconds>&sig=<signature>" using the platform default charset to
        // form sec.
        String sec = Base64Util.encode(base64.getBytes());
        String authParam = SdkHelper.getInstance().getSession().getAtom();

        // Builds the socket path query; authParam from the SDK session is inserted verbatim as the
        // last fragment after an ampersand.
        String pathname = String.format("place=room&time=%1$s&sec=%2$s&roomid=%3$s&%4$s", _time, sec,
                                        roomId, authParam);
        DLOG.log();
        
        int userId = AccountManager.getInstance().copyUser().id;
        AccountManager.getInstance();
        String userLog = "Current userid:" + userId + "sdkid:" + AccountManager.currentUserId();
        DLOG.log();
        
        // The password is added only when non-empty, URL-encoded.
        if (StringUtil.isNotEmpty(pwd)) {
            try {
                pathname = pathname + "&" + "pwd=" + URLEncoder.encode(pwd, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java runtime must support, so in practice this catch
                // never runs; if it did, the path would go on without pwd.
                e.printStackTrace();
            }
        }
        
        // Registered before the host check, because the empty-host branch below posts 3001 at
        // once.
        MessageDispatcher.getInstance().register(3001, callback);
        RoomManager roomManager = RoomManager.getInstance();
        String hostsLog = roomManager.extras + " " + (roomManager.extras == null ? 0 : roomManager.extras.length);
        DLOG.log();
        // 轮流选取房间服务地址
        String host;
        // With no host list the host is empty and hostIndex is left alone.
        if (roomManager.extras == null) {
            host = "";
        } else {
            // Round-robin over extras: with 3 hosts and hostIndex 3, the index wraps to 0, host
            // becomes extras[0] and hostIndex becomes 1, so repeated calls cycle 0, 1, 2, 0.
            if (roomManager.hostIndex >= roomManager.extras.length) {
                roomManager.hostIndex = 0;
            }
            // After the wrap this holds unless extras is empty, in which case host becomes "".
            if (roomManager.hostIndex < roomManager.extras.length) {
                host = roomManager.extras[roomManager.hostIndex];
            } else {
                host = "";
            }
            // Advanced even when the host came out empty, so the next call starts at the following
            // slot or wraps.
            roomManager.hostIndex++;
        }
        DLOG.log();
        // A null or empty host posts 3001 with arg1 2 instead of connecting.
        if (StringUtil.isEmpty(host)) {
            MessageDispatcher.getInstance().post(3001, 2, 0, null);
        } else {
            SocketManager.getInstance().connect(host, pathname);
        }
    }


    public void requestMyRoom(final int roomId) {
        // Results always arrive as a 50090 post carrying myRoomId. A non-positive roomId posts
        // 0 at once without a request.
        if (roomId <= 0) {
            MessageDispatcher.getInstance().post(50090, 0, 0, null);
            return;
        }
        // A positive myRoomId is posted straight from memory and no request is made, until
        // something sets it back to 0.
        if (AccountManager.myRoomId > 0) {
            MessageDispatcher.getInstance().post(50090, AccountManager.myRoomId, 0, null);
            return;
        }
        // Only one lookup runs at a time: while a request is in flight, further calls return
        // without posting anything until onJson or onError clears the flag.
        if (!requesting) {
            requesting = true;
            BaseCallback callback = new BaseCallback() {
                @Override
                public void onJson(JSONObject json, int code) {
                    requesting = false;
                    DLOG.log();
                    if (json != null) {
                        // A body without "id" sets myRoomId to 0.
                        AccountManager.myRoomId = json.optInt("id");
                        AreaCatalog.getInstance().defaultAreaCode = json.optString("area");
                        // Caches the raw body per roomId so a later call's onStart can replay it.
                        CacheStore.instance.putJson("my_room_" + roomId, json);
                    } else {
                        AccountManager.myRoomId = 0;
                    }
                    // Posted in both branches, so a null body gives 50090 with 0.
                    MessageDispatcher.getInstance().post(50090, AccountManager.myRoomId, 0, null);
                }

                @Override
                public void onError(int errcode, String err, int reqcode) {
                    // On error only the flag is cleared. No 50090 is posted and myRoomId keeps
                    // its value.
                    requesting = false;
                }

                @Override
                public void onStart() {
                    // Replays a cached body whose id is positive by setting myRoomId and area and
                    // posting 50090; a cached id of 0 or below posts nothing here. If onJson also
                    // runs, listeners receive a second 50090.
                    JSONObject json = CacheStore.instance.getJson("my_room_" + roomId);
                    if (json != null) {
                        if (json.optInt("id") > 0) {
                            AccountManager.myRoomId = json.optInt("id");
                            AreaCatalog.getInstance().defaultAreaCode = json.optString("area");
                            MessageDispatcher.getInstance().post(50090, AccountManager.myRoomId, 0, null);
                        }
                    }
                }
            };
            Params params = new Params();
            params.put("id", roomId);
            DLOG.log();
            // Request code 2017 with id sent as URL query text.
            HttpClient2.getInstance().get(2017, params.toUrlString(), callback);
        }
    }

    /**
     * In-flight guard for requestMyRoom, set before the request and cleared in onJson or onError;
     * it is a plain field with no locking or volatile.
     */
    private boolean requesting = false;

    public void getRoomInfo(int roomId) {
        DLOG.log();
        JSONObject params = new JSONObject();
        // The id is the event key plus milliseconds, e.g. "c.ri1234"; the same id goes into the
        // "b" header and to sendWithCallback.
        String id = "c.ri" + System.currentTimeMillis();
        try {
            params.put("b", AppHelper.buildEventJson(id, "c.ri"));
            params.put("rid", roomId);
        } catch (JSONException e) {
            // On a JSONException the message is still sent with whatever fields were put before
            // the failure.
            e.printStackTrace();
        }
        JsonHandler handler = new JsonHandler() {

            @Override
            public void consume(JSONObject msg) {
                DLOG.log();
                // A null reply is ignored: no room update and no post.
                if (msg == null) {
                    return;
                }
                JSONObject baseobj = msg.optJSONObject("b");
                if (baseobj != null) {
                    // err defaults to -1, so a missing err counts as failure; only 0 continues.
                    int result = baseobj.optInt("err",-1);
                    if (result == 0) {
                        JSONObject info = msg.optJSONObject("info");
                        // A successful reply without "info" leaves RoomManager.room unchanged and
                        // posts nothing.
                        if (info != null) {
                            new RoomParser();
                            RoomManager roomManager = RoomManager.getInstance();
                            DLOG.log();
                            RoomModel model;
                            if (info == null) {
                                model = null;
                            } else {
                                model = new RoomModel();
                                // Maps reply keys to fields, e.g. numb to displayId, anno to
                                // notice, limit to limitNum and total to onlineNum; missing ints
                                // become 0, missing strings "" and special false.
                                model.id = info.optInt("id");
                                model.name = info.optString("name");
                                model.displayId = info.optInt("numb");
                                model.notice = info.optString("anno");
                                model.image = info.optString("img");
                                model.limitNum = info.optInt("limit");
                                model.onlineNum = info.optInt("total");
                                model.special = info.optBoolean("special", false);
                                new UserParser();
                                // The host user is parsed from the nested "host" object.
                                model.host = UserParser.parseUser(info.optJSONObject("host"));
                                model.tagId = info.optInt("tag_id");
                                model.tag = info.optString("tag_name");
                                model.mode = info.optString("mode");
                                model.desc = info.optString("desc");
                                model.password = info.optString("pwd");
                                model.areaCode = info.optString("area");
                            }
                            // The room is replaced before 3012 is posted, so a listener reading
                            // RoomManager.room on 3012 sees the new model.
                            roomManager.room = model;
                            MessageDispatcher.getInstance().post(3012, 0, 0, null);
                        }
                    }
                }
            }
        };
        SocketManager.getInstance().sendWithCallback(params, id, handler);
    }

    /**
     * 建立房间 HTTP
     */
    public static void createRoom(String name, String bg, int tag, Callback callback){
        Params params = new Params();
        params.put("name", name);
        params.put("image", bg);
        params.put("tag_id", tag);
        String paramLog = "param:" + params.toJsonString();
        DLOG.log();
        AreaCatalog catalog = AreaCatalog.getInstance();
        AreaCatalog.getInstance();
        // Overwrites the shared default area code with "cn", then sends it as area=cn query text,
        // while name, image and tag_id travel as a JSON body under request code 3001.
        catalog.defaultAreaCode = "cn";
        String argv = "area=" + AreaCatalog.getInstance().defaultAreaCode;
        HttpClient2.getInstance().post(3001, argv, params.toJsonString().getBytes(), callback);
    }

    /**
     * 请求房间内的用户
     */
    public static void requestRoomUsers(int start, final int rid, final JsonHandler handler) {
        JSONObject params = new JSONObject();
        String id = "c.ru" + System.currentTimeMillis();
        try {
            params.put("b", AppHelper.buildEventJson(id,
                "c.ru"));
            // start is sent as "s" with a fixed "c" of 30 alongside the room id.
            params.put("s", start);
            params.put("c", 30);
            params.put("rid", rid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocketManager.getInstance().sendWithCallback(params, id, handler);
    }

    public static void verifyRoom(int rid, int crc, JsonHandler handler) {
        JSONObject params = new JSONObject();
        String id = "c.sq" + System.currentTimeMillis();
        try {
            params.put("b", AppHelper.buildEventJson(
                id, "c.sq"));
            params.put("rid", rid);
            // The crc value is passed through unchanged with the room id under event c.sq.
            params.put("crc", crc);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        SocketManager.getInstance().sendWithCallback(params, id, handler);
    }

    /**
     * 踢人
     */
    public static void kickUser(int uid, int rid, JsonArrayCallback callback) {
        // If RoomManager reports key c.k as not visible, the call returns silently and callback is
        // never invoked.
        boolean visible = RoomManager.getInstance().isKeyVisible("c.k");
        if (!visible) {
            return;
        }
        DLOG.log();
        JSONObject params = new JSONObject();
        try {
            // Unlike the id-based calls, the "b" header gets a null id and send receives the
            // callback directly.
            params.put("b", AppHelper.buildEventJson((String) null,
                "c.k"));
            params.put("uid", uid);
            params.put("rid", rid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocketManager.getInstance().send(params, callback);
    }
    
    /**
     *  房间管理员 HTTP获取
     */
    public final void loadManagers(final int rid,String area) {
        DLOG.log();
        // ManagerListParser turns the reply into a list; onSuccess stores it in
        // RoomManager.managers and posts 80040 with reqcode as arg1 and the list as the payload.
        ParsedCallback callback = new ParsedCallback(new ManagerListParser()) {
            @Override
            public void onSuccess(Object result, int reqcode) {
                List items = (List) result;
                RoomManager.getInstance().managers = items;
                MessageDispatcher.getInstance().post(80040,reqcode,0,items);
            }

            // Errors are only logged: managers keeps its previous list and no 80040 is posted.
            @Override
            public void onError(int errcode, String err, int reqcode) {
                DLOG.log();
            }

            @Override
            public void onStart() {
            }

        };
        Params params = new Params();
        params.put("id", rid);
        params.put("area",area);
        String paramLog = "getManagers:"+params.toString();
        DLOG.log();
        // rid is passed as the third argument, and the query text comes from params.toString().
        HttpClient2.getInstance().get(params.toString(), callback, rid);
    }
    
    /**
     * 添加管理员
     */
    public static void addManager(int uid, String level, JsonHandler handler) {
        boolean visible = RoomManager.getInstance().isKeyVisible("c.am");
        if (!visible) {
            // A hidden c.am key still notifies the handler with consume(null); removeManager and
            // kickUser return without notifying anyone.
            if (handler != null) {
                handler.consume(null);
            }
            return;
        }
        JSONObject params = new JSONObject();
        String id = "c.am" + System.currentTimeMillis();
        try {
            params.put("b", AppHelper.buildEventJson(id,
                "c.am"));
            params.put("uid", uid);
            // The level is sent as a string under "r".
            params.put("r", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocketManager.getInstance().sendWithCallback(params, id, handler);
    }

    /**
     * 移除管理员
     */
    public static void removeManager(int uid, JsonHandler handler) {
        boolean visible = RoomManager.getInstance().isKeyVisible("c.dm");
        // A hidden c.dm key returns silently and the handler is never called.
        if (!visible) {
            return;
        }
        JSONObject params = new JSONObject();
        String id = "c.dm" + System.currentTimeMillis();
        try {
            params.put("b", AppHelper.buildEventJson(id,
                "c.dm"));
            params.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocketManager.getInstance().sendWithCallback(params, id, handler);
    }

    /**
     * 获取某人在的房间
     * */
    public static void getUserRooms(int uid, JsonHandler handler) {
        JSONObject params = new JSONObject();
        String id = "c.ur" + System.currentTimeMillis();
        try {
            params.put("b", AppHelper.buildEventJson(id,
                "c.ur"));
            // Sends event c.ur with the target uid; the reply goes to handler.
            params.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DLOG.log();
        SocketManager.getInstance().sendWithCallback(params, id, handler);
    }

    /**
     * 检索房间
     * */
    public static void searchRooms(String str, JsonHandler handler) {
        JSONObject params = new JSONObject();
        String id = "c.fl" + System.currentTimeMillis();
        try {
            params.put("b", AppHelper.buildEventJson(id,
                "c.fl"));
            // The search text is sent raw under "t".
            params.put("t", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DLOG.log();
        SocketManager.getInstance().sendWithCallback(params, id, handler);

    }

    /**
     * 发送聊天消息
     */
    public static void sendChat(int rid, int sub, int sid, String sname, String msg, String area) {
        Params params = new Params();
        params.put("room_id", rid);
        // dest_uid is added only when sub is non-zero, so 0 means the message has no recipient.
        if (sub != 0) {
            params.put("dest_uid", sub);
        }
        JSONObject song = new JSONObject();
        // A song object is added only when sid is non-zero, e.g. sid 7 and sname "a" add "song":
        // {"id":7,"name":"a"}.
        if (sid != 0) {
            try {
                song.put("id", sid);
                song.put("name", sname);
                params.put("song", song);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("content", msg);
        params.put("area", area);
        // Posted as a JSON body under request code 3004 with empty query text and no callback
        // supplied.
        HttpClient2.getInstance().post(3004, "", params.toJsonString().getBytes(), null);
    }
    
    /**
     * 批量取得房间信息
     */
    public static void fetchRoomsInfo(Callback callback,String ids){
        DLOG.log();
        Params params = new Params();
        // The ids are sent as one string under "id", and the area is fixed at "cn" whatever
        // AreaCatalog holds.
        params.put("id",ids);
        AreaCatalog.getInstance();
        params.put("area", "cn");
        String paramLog = "getRoomsInfo:param:"+params.toUrlString();
        DLOG.log();
        // Long-connection GET with request code 3008; the reply goes to the caller's callback.
        HttpClient2.getInstance().getLongconn(3008, params.toUrlString(), callback, 0, true, 0);
    }

}
