/*
 * Keeps the room's public chat history and routes incoming room messages. handleMessages parses
 * each server batch and acts on each message by type: it appends it to history, hands multi-count
 * type 4 messages to a ChatMessageLoop worker, shows type 4 messages on the overlay through
 * mainHandler, posts dispatcher events or stores room limits. addMessage is the one way into
 * history and announces each addition with event 3004, batching the announcements while room info
 * is not loaded. clear resets the history and stops the worker through the shared lock.
 */
package com.quavatro.core.feature;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavatro.R;
import com.quavatro.core.logic.room.RoomController;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.parser.PublicMessageParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.PublicMessage;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.socketio.http.socketio.JsonArrayCallback;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.animation.OverlayManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatMessageManager {

    private ChatMessageManager() {
        messages = new LinkedList<PublicMessage>();
    }

    /**
     * Lazily created on the first call; synchronized so that concurrent first calls get the same
     * instance.
     */
    public synchronized static ChatMessageManager getInstance() {
        if (instance == null) {
            instance = new ChatMessageManager();
        }

        return instance;
    }

    /**
     * Synchronized with the readers below, because ChatMessageLoop appends here from its own
     * thread.
     */
    synchronized void addMessage(PublicMessage msg) {
        this.messages.add(msg);
        // History is capped: adding the 500th message drops the oldest one, so the list settles at
        // 499 entries.
        if (this.messages.size() >= 500) {
            this.messages.removeFirst();
        }

        // While room info is not loaded, no event is posted and hasPending records that. The first
        // addition after loading posts 3004 with the full count and a null message. Later
        // additions post a count of 0 together with the single new message.
        if (RoomManager.getInstance().roomInfoLoaded) {
            PublicMessage targetMessage = hasPending ? null : msg;
            int totalCount = hasPending ? this.messages.size() : 0;
            hasPending = false;
            MessageDispatcher.getInstance().post(3004, totalCount, 0, targetMessage);
        } else {
            hasPending = true;
        }
    }

    // 发送消息
    public void sendMessage(PublicMessage data) {
        // Sends only when the c.ch key is visible and a user is present; otherwise the message is
        // dropped silently. For a guest, nick_name is overwritten on the shared user object with
        // the localized room_live_me_nickname text.
        UserModel user = RoomManager.getInstance().user;
        if (RoomManager.getInstance().isKeyVisible("c.ch") && user != null) {
            user.nick_name = user.isGuest ? RT.getString(R.string.room_live_me_nickname) : user.nick_name;
            data.fromUser = user;
            // Added to local history before sending, so the message shows even if the server never
            // acknowledges it.
            addMessage(data);

            JSONObject body = new JSONObject();

            try {
                body.put("b", AppHelper.buildEventJson((String) null, "c.ch"));
                body.put("tp", "pub");
                body.put("to", data.toUserId);
                body.put("c", data.content);
            } catch (JSONException e) {
                // On a JSONException the partly filled body is still sent.
                e.printStackTrace();
            }

            SocketManager.getInstance().send(body, new JsonArrayCallback() {

                @Override
                public void acknowledge(JSONArray arg0) {
                    // The acknowledgement is only logged, and a null array is ignored.
                    if (arg0 != null) {
                        String logText = "chat:" + arg0.toString();
                        DLOG.log();
                    }
                }
            });
        }
    }

    // 获取接收到的消息
    public synchronized PublicMessage getMessageAt(int index) {
        // An index past the end returns null; a negative index throws from LinkedList.get.
        if (index >= messages.size()) {
            return null;
        }

        return messages.get(index);
    }

    public synchronized int getMessageCount() {
        return messages.size();
    }

    /**
     * Empties the history and the queued groups, then stops the worker. running is set to false
     * and pendingGroups is dropped before lock is notified, so a worker parked in wait wakes up
     * and ends. A later grouped type 4 message creates a new queue and a new thread.
     */
    public void clear() {
        synchronized (this) {
            messages.clear();
        }
        replyToUserId = 0;
        if (pendingGroups != null) {
            pendingGroups.clear();
        }

        worker = null;
        running = false;
        pendingGroups = null;
        synchronized (lock) {
            waiting = false;
            lock.notify();
        }
    }

    public void setReplyToUserId(int replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    public int getReplyToUserId() {
        return this.replyToUserId;
    }

    /**
     * Each object in the ms array is parsed, and entries that fail to parse are skipped. Toast
     * messages only appear as a delayed toast and are never stored.
     */
    public void handleMessages(JSONObject jsonObject) {

        if (jsonObject != null) {
            JSONArray array = jsonObject.optJSONArray("ms");

            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    PublicMessage publicMessage = PublicMessageParser.parseMessage(array.optJSONObject(i));

                    DLOG.log();
                    if (publicMessage == null) {
                        continue;
                    }

                    if (publicMessage.isToastShow) {
                        DelayedToast.showToastDelayed(publicMessage.content);
                    } else {
                        int targetId = publicMessage.toUserId;
                        String content = publicMessage.content;
                        UserModel user = RoomManager.getInstance().user;
                        // A message is addressed to me only when its content starts with @ and its
                        // toUserId equals the current user's id; with no user this is false.
                        boolean atMe = content != null && content.startsWith("@") && user != null && (user.id == targetId);
                        publicMessage.isAtMe = atMe;

                        // Types that are not listed here are ignored.
                        switch (publicMessage.type) {
                            case 1:
                            case 3:
                            case 6:
                                addMessage(publicMessage);
                                break;
                            case 4:
                                // A count above 1 is queued for the worker, which expands it into
                                // numbered copies; a count of 1 or less goes straight to history.
                                if (publicMessage.num > 1) {
                                    if (pendingGroups == null) {
                                        pendingGroups = new ArrayList<PublicMessage>();
                                    }
                                    synchronized (pendingGroups) {
                                        pendingGroups.add(publicMessage);
                                    }

                                    // Notifies only when the worker has flagged itself as waiting,
                                    // and clears the flag so that one wake-up is sent per sleep.
                                    synchronized (lock) {
                                        try {
                                            if (waiting) {
                                                waiting = false;
                                                lock.notify();
                                            }
                                        } catch (Exception e) {
                                            DLOG.log();
                                        }
                                    }

                                    // The worker starts after the queue is filled, so its first
                                    // pass finds this group. running stays true until clear runs
                                    // or the worker fails.
                                    if (!running) {
                                        running = true;
                                        worker = new Thread(new ChatMessageLoop(this));
                                        worker.start();
                                    }

                                } else {
                                    addMessage(publicMessage);
                                }

                                Message messageForUpdate = new Message();
                                UserModel user1 = RoomManager.getInstance().user;
                                // A message addressed to the current user adds its full num to
                                // sessionCount, which PopupManager copies into es popups and then
                                // resets.
                                if (user1 != null && publicMessage.toUserId == user1.id) {
                                    RoomManager.getInstance().sessionCount += publicMessage.num;
                                }

                                // Every type 4 message, whether single or grouped, is also sent
                                // once to the main thread for the overlay.
                                messageForUpdate.obj = publicMessage;
                                mainHandler.sendMessage(messageForUpdate);

                                break;
                            case 7:
                                RoomModel room = RoomManager.getInstance().room;
                                if (room != null) {
                                    RoomController.instance.getRoomInfo(room.id);
                                }
                                break;
                            case 8:
                                // Types 8 to 10 pass num on as the first argument of dispatcher
                                // events; types 11 and 12 store it as room chat limits.
                                String seqText = "sendevent seq num\uff1a" + publicMessage.num;
                                DLOG.log();
                                MessageDispatcher.getInstance().post(30131, publicMessage.num, 0, null);
                                break;
                            case 9:
                                MessageDispatcher.getInstance().post(30132, 0, 0, null);
                                break;
                            case 10:
                                String countText = "sendevent user num:" + publicMessage.num;
                                DLOG.log();
                                MessageDispatcher.getInstance().post(3025, publicMessage.num, 0, null);
                                break;
                            case 11:
                                RoomManager.getInstance().chatFrequencyLimit = publicMessage.num;
                                break;
                            case 12:
                                RoomManager.getInstance().chatWealthLimit = publicMessage.num;
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Monitor for the worker's wait and for the notify calls in handleMessages and clear.
     */
    Object lock = new Object();
    /**
     * Runs on the main looper so that overlay work happens on the UI thread. A message is dropped,
     * not retried, if it arrives before room info loads, while the room is hidden or when there is
     * no current activity.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            if (RoomManager.getInstance().roomInfoLoaded && RoomManager.getInstance().visible && BaseActivity.currentActivity != null) {
                PublicMessage message = (PublicMessage) msg.obj;
                String logText = "gift.resourceid:" + message.resourceId;
                DLOG.log();
                OverlayManager.getInstance(BaseActivity.currentActivity).showMessage(message);
            }
        }
    };

    private int replyToUserId;
    private LinkedList<PublicMessage> messages = null;
    /**
     * True when additions happened before room info loaded, so the next post must carry the full
     * count.
     */
    private boolean hasPending = false;
    boolean running = false;
    /**
     * Set by the worker just before it waits; it lets handleMessages skip notify while the worker
     * is busy.
     */
    boolean waiting = false;
    private Thread worker = null;
    /**
     * Created on the first grouped message and set to null by clear; guarded by its own monitor,
     * not by lock.
     */
    List<PublicMessage> pendingGroups = null;
    private static ChatMessageManager instance = null;
}
