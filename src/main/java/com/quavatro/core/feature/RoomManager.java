/*
 * Keeps the state of the room the user is currently in, as a process-wide singleton, and handles
 * server events that arrive as an event id plus a JSON body. onEvent sends each id either to a
 * handler here or to the chat, seat-order, popup and socket singletons, and reports outcomes as
 * numbered MessageDispatcher posts. The join reply fills live, user, permissions and limits once
 * per room, guarded by roomInfoLoaded. leave resets that state, sends a leave packet carrying the
 * old room id, and queues the socket disconnect on the shared executor.
 */
package com.quavatro.core.feature;

import com.quavatro.R;
import com.quavatro.core.b.callback.JsonCallback;
import com.quavatro.core.logic.room.RoomSettingController;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.parser.LiveModelParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.constant.SDJTag;
import com.quavatro.data.model.AccoModel;
import com.quavatro.data.model.room.LiveModel;
import com.quavatro.data.model.room.ManagerModel;
import com.quavatro.data.model.room.RoomLimitModel;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.socketio.future.SocketFuture;
import com.quavatro.infrastructure.socketio.http.socketio.SocketSession;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RoomManager implements JsonCallback {
    
    public String roomKey;
    public RoomModel room; //房间信息
    private final String logTag = "quavatro.room.mgr";
    
    /** 权限中可见的 key */
    private List<String> visibleKeys = null;

    /**
     * Set only by a successful join reply and cleared only by leave. While it is true, later join
     * replies are ignored.
     */
    public boolean roomInfoLoaded = false; //房间信息获取状态
    public boolean visible = true;
    public boolean muted = false;
    
    public List<ManagerModel> managers = null; //房管
    public long lastTime = 0;
    public int sequenceId;//直播序号
    public List<UserModel> userList; //房间用户列表
    public int singLevelLimit; 
    public int chatWealthLimit;
    public int chatFrequencyLimit;
    
    public ArrayList<RoomLimitModel> roomLimits;
    public ArrayList<RoomLimitModel> limitsBuffer;
    public ArrayList<RoomLimitModel> limitsCache;
    
    private static RoomManager instance;

    public int roomFlags; 
    
    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized RoomManager getInstance() {
        if (instance == null)
            instance = new RoomManager();
        return instance;
    }
    
    public String[] extras;
    
    /** 当前使用的房间服务地址(extras)序号 */
    public int hostIndex;
    
    /** 房间的live model */
    public LiveModel live;
    
    public boolean hasRoom() {
        // An id of 0 or below counts as no room.
        return room != null && room.id > 0;
    }

    public UserModel user;
    public int sessionCount=0; 

    public String mediaUrl;
    
    public int retryCount = 0;
    
    private RoomManager() {
    }
    
    public boolean isHost() {
        return user!=null&&user.role == SDJTag.ROLE.CREATOR; // is host 
    }
    
    /**
     * 是否是自己的直播
     */
    public boolean isMyPublish(){
        // The publisher id is compared in its decimal string form, so a publisher id of 42 matches
        // a current user id of "42".
        String selfId = AccountManager.getInstance().currentUserId().trim();
        DLOG.debug();
        if (live==null || live.publisher==null || StringUtil.isEmpty(selfId)) {
            return false;
        } else {
            String log = "isMyPublish:" + selfId.equals(String.valueOf(live.publisher.id));
            DLOG.debug();
            return selfId.equals(String.valueOf(live.publisher.id));
        }
    }
    
    /**
     * 获取分享图片地址
     */
    public String getShareImageUrl() {
        // Falls back to the resource URL when there is no user or the portrait is empty.
        if (user != null && StringUtil.isNotEmpty(user.portrait)) {
            return user.portrait;
        } else {
            return RT.getString(R.string.share_room_image_url);
        }
    }
    
    /**
     * 音乐房
     */
    public boolean isConcert() {
        return live!=null && "concert".equals(live.mode);
    }
    
    
    @Override
    public void onEvent(String eventId,final JSONObject jo) {
        DLOG.debug();
        if ("c.jr".equals(eventId)) {
            handleRoomInfo(jo);
        } else if ("s.m".equals(eventId)) { 
            ChatMessageManager.getInstance().handleMessages(jo);
        } else if ("s.d".equals(eventId)) {
            // leaving is set before the disconnect is queued, so a reconnect on this session no
            // longer posts 3021.
            SocketManager.getInstance().leaving = true;
            // The session and future are captured now, so the queued task closes this session even
            // if a newer one is adopted before the task runs.
            final SocketSession client = SocketManager.getInstance().getClient();
            final SocketFuture<SocketSession> connectFuture = SocketManager.getInstance().getConnectFuture();
            ExecutorManager.getExecutor().submit(new Runnable() {
                
                @Override
                public void run() {
                    SocketManager.getInstance().disconnect(client, connectFuture);
                }
            });

            String msg = "";
            // A non-empty t field posts 3014 with arg 2 and the type, then returns. Otherwise 3014
            // with arg 1 carries the c text, which is empty when jo is null.
            if (jo != null) {
                msg = jo.optString("c");
                String type = jo.optString("t");
                if (StringUtil.isNotEmpty(type)) {
                    MessageDispatcher.getInstance().post(3014, 2, 0, type);
                    return;
                }
            }
            DLOG.debug();
            MessageDispatcher.getInstance().post(3014, 1, 0, msg);
        } else if ("c.c".equals(eventId)) {
            SingOrderManager.getInstance().showCutError(jo);
            
        } else if ("c.ds".equals(eventId)) {
            SingOrderManager.getInstance().showCancelError(jo);
        } else if ("s.bs".equals(eventId)) {
            SingOrderManager.getInstance().handleOrderResponse(jo);
        } else if ("s.es".equals(eventId)) {
            SingOrderManager.getInstance().onSingCut(jo);
        } else if ("s.s".equals(eventId)) {
            SingOrderManager.getInstance().handleSeatUpdate(jo);
        // 禁言
        } else if ("s.sil".equals(eventId)) {
            // A missing rid is shown as 0 after the silence tip.
            int roomId = jo.optInt("rid", 0);
            DelayedToast.showToastDelayed(RT.getString(R.string.room_live_tip_slience) + roomId);
            
            // 权限变化
        } else if ("s.au".equals(eventId)) {
            JSONObject authJo = jo.optJSONObject("auth");
            // A missing auth object clears visibility, so isKeyVisible becomes false for every
            // key. A missing role reads as 0 through optInt.
            updateAuth(authJo);
            if (user != null) user.role = jo.optInt("role");
            
            MessageDispatcher.getInstance().post(3027, 1, 0, null); 
            DLOG.debug();
        } else if ("s.slm".equals(eventId)) {
            if (jo!=null) {
                JSONObject jb = jo.optJSONObject("b");
                // optInt defaults to 0, so a body with no err field counts as success and posts
                // 60011.
                if (jb!=null && jb.optInt("err")==0) {
                    MessageDispatcher.getInstance().post(60011, 0, 0, null);
                } else if (jb != null) {
                    DelayedToast.showToastDelayed(jb.optString("c"));
                }
            }
        // 用户列表
        } else if ("s.sh".equals(eventId)) {
            handleUserList(jo);
        } 
        // Kept outside the chain above, so this check runs for every event id.
        if ("s.p".equals(eventId)) {
            PopupManager.getInstance().receivePopups(jo);
        }
        if ("s.n".equals(eventId)) { 
            MessageDispatcher.getInstance().post(60028, 0, 0 , jo.optString("c"));
        }
    }
    /**
     * 房间信息获取
     * @param jo
     */
    private synchronized void handleRoomInfo(JSONObject jo) {
        JSONObject jb;
        DLOG.debug();
        // Synchronized and gated by roomInfoLoaded, so only the first successful join reply is
        // applied. Replies after that are dropped until leave resets the flag.
        if (!roomInfoLoaded) {
            String errorMsg = RT.getString(R.string.room_live_error_join_fail);
            if (jo == null) {
                DelayedToast.showToastDelayed(errorMsg);
                MessageDispatcher.getInstance().post(3015, 0, 0, null);
            } else {
                // leaving is cleared for any non-null reply, including one that fails below.
                SocketManager.getInstance().leaving = false;
                jb = jo.optJSONObject("b");
                if (jb == null) {
                    DelayedToast.showToastDelayed(errorMsg);
                    MessageDispatcher.getInstance().post(3015, 0, 0, jo);
                } else if ( jb.optInt("err", -1) == 0) {
                    roomInfoLoaded = true;
                    
                    // 获取房间信息
                    JSONObject jr = jo.optJSONObject("room");
                    if (jr != null) {
                        live = new LiveModelParser().parseLiveModel(jr);
                    }
                    
                    // When the reply has no room object, live keeps its earlier value, which leave
                    // sets to null, giving a sequence id of 0.
                    sequenceId = live!=null?live.sequenceId:0;
                    
                    // 获取权限信息
                    JSONObject authJo = jo.optJSONObject("auth");
                    updateAuth(authJo);
                    // 当前用户
                    JSONObject ji = jo.optJSONObject("user");
                    user = new UserParser().parseSimpleUser(ji);
                    user.role = jo.optInt("role");
                    String roleLog = "role:" + user.role;
                    DLOG.debug();
                    
                    // 房间设置信息
                    JSONArray limits = jo.optJSONArray("lmts");
                    if (limits != null) {
                        RoomSettingController.instance.applyLimits(limits);
                    }
                    
                    // Posted after live, permissions, user and limits are set, so listeners of
                    // 3016 can read them.
                    MessageDispatcher.getInstance().post(3016, 0, 0, null);
                    
                    // The same join reply is also passed to the chat manager's message handling.
                    ChatMessageManager.getInstance().handleMessages(jo);
                    
                    AccoModel acco = null;
                    // insertAcco is preferred over acco, and the value is null without a live
                    // model. For example, with insertAcco null and acco set, acco is posted with
                    // 3012.
                    acco = live!=null?live.insertAcco!=null?live.insertAcco:live.acco:null;
                    MessageDispatcher.getInstance().post(3012, 0, 0 , acco);
                } else {
                    DelayedToast.showToastDelayed(errorMsg);
                    MessageDispatcher.getInstance().post(3015, 0, 0, jo);
                }
                
            }
        }
        
    }
    
    /**
     * 更新房间用户列表
     * @param jo
     */
    private void handleUserList(JSONObject jo) {
        // Each s.sh event that carries a u array replaces userList with a new list and posts
        // 60026. Without the array, the old list stays and nothing is posted.
        if (jo != null) {
            JSONArray jum = jo.optJSONArray("u");
            DLOG.debug();
            if (jum != null) {
                int length = jum.length();
                userList = new ArrayList<UserModel>();
                UserParser mParser = new UserParser();
                for (int i = 0; i < length; i++) {
                    // Each element is cast to JSONObject, so the array is expected to hold only
                    // objects.
                    JSONObject joui = (JSONObject) jum.opt(i);
                    DLOG.debug();
                    UserModel umodel = mParser.parseSimpleUser(joui);
                    userList.add(umodel);
                }
                MessageDispatcher.getInstance().post(60026, 0, 0, null);
            }
        }
    }
    
    /**
     * 更新权限信息
     * @param ja
     */
    private void updateAuth(JSONObject ja) {
        // Rebuilds the list from the auth object's keys. A key is visible unless its entry has fib
        // set to true. For example, {"a":{"fib":true},"b":{}} leaves only b.
        if (ja != null) {
            if ( visibleKeys == null)
                visibleKeys = new ArrayList<String>();
            visibleKeys.clear();
            Iterator<String> it = ja.keys();
            JSONObject jo;
            while (it.hasNext()) {
                String token = it.next();
                jo = ja.optJSONObject(token);
                // optBoolean defaults to false, so an entry without fib is visible.
                if (!jo.optBoolean("fib")) {//可见
                    visibleKeys.add(token);
                }
            }
        } else {
            if ( visibleKeys !=null) {
                visibleKeys.clear();
                visibleKeys = null;
            }
        }
    }
    
    public boolean isKeyVisible(String key) {
        return visibleKeys!=null && visibleKeys.contains(key);
    }
    
    /**
     * 离开房间,关闭连接
     */
    public synchronized void leave() {
        // The session, the future and the room id are read before the reset below, which sets room
        // to null. The queued disconnect uses this session as it was.
        int rid = 0;
        final SocketSession mClient = SocketManager.getInstance().getClient();
        final SocketFuture<SocketSession> connectFuture = SocketManager.getInstance().getConnectFuture();
        
        rid = room!=null?room.id:0;
        live = null;
        
        room = null;
        roomKey = null;
        user = null;
        roomInfoLoaded = false;
        muted = false;
        sequenceId = 0;
        singLevelLimit = 0;
        chatWealthLimit = 0;
        chatFrequencyLimit = 0;
        extras = null;
        roomFlags = 0;
        lastTime = 0;
        // visibleKeys, hostIndex, mediaUrl, retryCount, visible and the limit lists are not reset
        // here.
        managers = null;
        userList = null;
        sessionCount = 0;
        // clear chat 置空
        ChatMessageManager.getInstance().clear();
        PopupManager.getInstance().reset();
        
        // stop rtc
        VoiceRoomEngine.getInstance().stopListening();
        VoiceRoomEngine.getInstance().leaveRoom();
        
        // 直接发送包给服务器
        if (rid>0) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("b", AppHelper.buildEventJson((String) null, "c.lr"));
                jo.put("rid", rid);
                SocketManager.getInstance().send(jo, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // The disconnect runs on the single-thread executor after any tasks already queued there,
        // so it comes after the leave packet is written.
        ExecutorManager.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                DLOG.debug();
                try {
                    SocketManager.getInstance().disconnect(mClient, connectFuture); 
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        
    }
}
