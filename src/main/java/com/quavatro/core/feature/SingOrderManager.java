/*
 * Singleton that drives song ordering in a voice room over SocketManager. It builds JSON requests
 * to order, insert, cut, cancel, remove or accept a song, and turns server events into changes to
 * RoomManager's live model, VoiceRoomEngine calls and MessageDispatcher posts. Several requests go
 * out only when RoomManager.isKeyVisible allows it. handleOrderResponse shows a NoticeSingDialog
 * on the main thread, and its SingNoticeListener answers through sendSingRequest. Shared state
 * includes accoList, the isSinging flag, a sequence id mirrored into RoomManager, and a
 * lastOrderTime throttle that orderSong and insertSong share.
 */
package com.quavatro.core.feature;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.R;
import com.quavatro.core.b.callback.JsonHandler;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.parser.AccoParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.AccoModel;
import com.quavatro.data.model.room.LiveModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.socketio.http.socketio.JsonArrayCallback;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.view.room.dialog.NoticeSingDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingOrderManager {
    /**
     * Created lazily by getInstance; the synchronized getter keeps concurrent first calls from
     * building two managers.
     */
    static private SingOrderManager instance;
    /**
     * Bound to the main looper so handleOrderResponse can show its dialog on the UI thread
     * whichever thread delivers the socket event.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Public and may be null; findAccoById and isCurrentAccoQueued treat a null list as holding no
     * songs.
     */
    public List<AccoModel> accoList; //当前的点歌列表
    /**
     * Overwritten for every entry handleSeatUpdate reads, so it holds the values of the last entry
     * processed.
     */
    private String currentOp = "";
    private int sequenceId = 0;
    /**
     * Set true when the sing-notice dialog is scheduled; cleared by sendSingRequest and at the
     * start of handleSeatUpdate.
     */
    public boolean isSinging = false;

    public static synchronized SingOrderManager getInstance() {
        if (instance == null) {
            instance = new SingOrderManager();
        }
        return instance;
    }

    private SingOrderManager() {
    }

    // 根据id在列表中查找，返回一个找到的对象，否则返回 null
    public final AccoModel findAccoById(int id) {
        if (accoList != null) {
            for (AccoModel acco : accoList) {
                if (acco.id == id) {
                    return acco;
                }
            }
            DLOG.log();
        } else {
            DLOG.log();
        }
        return null;
    }

    /**
     * Strict bound: 99 passes, while 100 and above are rejected.
     */
    public static boolean isUnderLimit(int orderedCount) {
        return orderedCount < 100;
    }

    /**
     * Used where the reply to a sing request is not acted on, as when declining in
     * SingNoticeListener or when handleOrderResponse finds no room.
     */
    JsonArrayCallback emptyCallback = new JsonArrayCallback() {
        @Override
        public void acknowledge(JSONArray array) {
            if (array != null) {
                array.toString();
                DLOG.log();
            }
        }
    };

    /**
     * Reply handler for orderSong; it keeps the ordered model so that a successful reply can post
     * it with 60020.
     */
    private final class OrderCallback extends JsonHandler {
        private AccoModel model;

        public OrderCallback(AccoModel model) {
            this.model = model;
        }

        @Override
        public void consume(JSONObject data) {
            DLOG.log();

            String failText = RT.getString(R.string.room_live_error_sing_order_fail);
            // A null reply and a reply without the inner object both show the generic failure
            // text.
            if (data == null) {
                DelayedToast.showToastDelayed(failText);
                return;
            }
            JSONObject json = data.optJSONObject("");
            if (json == null) {
                DelayedToast.showToastDelayed(failText);
                return;
            }

            // A missing err reads as -1 and shows the generic failure. For -10 the server's
            // message is preferred over the local one-song text, and any other nonzero code shows
            // nothing.
            int error = json.optInt("err", -1);
            String errMsg = json.optString("");
            switch (error) {
                case 0:
                    DelayedToast.showToastDelayed(RT.getString(R.string.room_live_tip_order_sing_success));
                    MessageDispatcher.getInstance().post(60020, 0, 0, model);
                    break;
                case -10:
                    DelayedToast.showToastDelayed(StringUtil.isEmpty(errMsg) ? RT.getString(R.string.room_live_error_sing_order_onlyone) : errMsg);
                    break;
                case -1:
                    DelayedToast.showToastDelayed(failText);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reply handler for insertSong. On err 0 it plays the model's file only if that file exists
     * locally, then posts 60025 either way; apart from a null reply, failures stay silent.
     */
    final class InsertCallback extends JsonHandler {
        private AccoModel model;

        public InsertCallback(AccoModel model) {
            this.model = model;
        }

        @Override
        public void consume(JSONObject data) {
            DLOG.log();
            if (data == null) {
                DelayedToast.showToastDelayed(RT.getString(R.string.acco_error_insert_failed));
                return;
            }
            JSONObject json = data.optJSONObject("");
            if (json != null) {
                int error = json.optInt("err", -1);
                if (error == 0) {
                    // if the song insert successfully,check if should play music
                    if (StringUtil.isFileExists(model.getPath())) {
                        VoiceRoomEngine.getInstance().playMusic(model.getPath());
                    }
                    MessageDispatcher.getInstance().post(60025, 0, 0, null);
                }
            }
        }
    }

    // 广播点歌指令
    public final void orderSong(AccoModel model) {
        DLOG.log();
        if (model == null) {
            return;
        }
        // Throttle: a call within 1000 ms of the last orderSong or insertSong is dropped, so calls
        // at t=5000 and t=5800 send only the first. The time is recorded before the visibility
        // check, so a refused call still restarts the window.
        long t = System.currentTimeMillis();
        if (t - lastOrderTime < 1000) {
            DLOG.log();
            return;
        }
        lastOrderTime = t;

        if (!RoomManager.getInstance().isKeyVisible("")) {
            DLOG.log();
            return;
        }

        SocketManager man = SocketManager.getInstance();
        // The millisecond timestamp is used as the message id, and the same string goes into the
        // event JSON and to sendWithCallback.
        String msgId = "" + System.currentTimeMillis();
        final OrderCallback callback = new OrderCallback(model);
        JSONObject json = new JSONObject();
        try {
            json.put("", AppHelper.buildEventJson(msgId, ""));
            json.put("", model.id);
            json.put("", model.name);
            json.put("", model.audio_length);
            json.put("", model.artist);

            JSONObject lyric = new JSONObject();
            lyric.put("", model.lyric_url);
            lyric.put("", model.type);
            json.put("", lyric);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DLOG.log();
        man.sendWithCallback(json, msgId, callback);
    }

    // 上次发点歌广播的时间
    private long lastOrderTime = 0;

    // 广播切歌指令
    public final void requestCurrentSing() {
        SocketManager man = SocketManager.getInstance();
        // The acknowledgement ignores its payload: the client returns to listening and clears the
        // live song and publisher before posting 3012 and 3013.
        JsonArrayCallback callback = new JsonArrayCallback() {

            @Override
            public void acknowledge(JSONArray data) {
                DLOG.log();
                // update pub ,stop singing,
                VoiceRoomEngine.getInstance().startListening();
                RoomManager.getInstance().live.acco = null;
                RoomManager.getInstance().live.publisher = null;
                MessageDispatcher.getInstance().post(3012, 0, 0, null);
                MessageDispatcher.getInstance().post(3013, 0, 0, null);
            }
        };
        JSONObject json = new JSONObject();
        try {
            // Uses the sequence id held in RoomManager, which SingNoticeListener and
            // handleSeatUpdate set. Unlike sendCutSeq, it makes no positive-id or key check.
            final int seqId = RoomManager.getInstance().sequenceId;
            json.put("", AppHelper.buildEventJson(null, ""));
            json.put("", seqId);
            DLOG.log();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        man.send(json, callback);
    }

    // 向当前点歌列表插入一首歌
    public final void insertSong(AccoModel acco) {
        // acco must be non-null, but the assert is checked only when assertions are enabled.
        assert acco != null;
        // 1秒间隔

        if (System.currentTimeMillis() - lastOrderTime < 1000) {
            return;
        }
        lastOrderTime = System.currentTimeMillis();

        // When the key is not visible nothing is sent and no feedback is given, though the
        // throttle time was already updated.
        if (RoomManager.getInstance().isKeyVisible("")) {
            JSONObject json = new JSONObject();
            String event = "" + System.currentTimeMillis();
            InsertCallback callback = new InsertCallback(acco);
            try {
                json.put("", AppHelper.buildEventJson(event, ""));
                json.put("", acco.id);
                json.put("", acco.name);
                json.put("", acco.audio_length);
                json.put("", acco.artist);

                JSONObject lyric = new JSONObject();
                lyric.put("", acco.lyric_url);
                lyric.put("", acco.type);
                json.put("", lyric);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DLOG.log();
            SocketManager.getInstance().sendWithCallback(json, event, callback);
        }
    }

    public final void handleOrderResponse(JSONObject json) {
        DLOG.log();
        if (json != null) {
            // A missing wait defaults to 15 and becomes the dialog countdown; a missing sequence
            // id or song id reads as 0.
            final int wait = json.optInt("wait", 15);
            final int seq = json.optInt("", 0);
            final int songId = json.optInt("songid", 0);

            // The previous area value moves into pendingShareUrl before area takes the url from
            // this reply.
            PopupManager.getInstance().pendingShareUrl = PopupManager.getInstance().area;
            PopupManager.getInstance().area = json.optString("url");
            // Without a current room the request is declined at once and no dialog appears.
            if (RoomManager.getInstance().room == null) {
                sendSingRequest(false, seq, emptyCallback);
                return;
            }
            // The dialog is built on the main thread against BaseActivity.currentActivity. Its
            // listener gets this manager plus seq and songId, so the user's answer reaches
            // sendSingRequest.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    isSinging = true;
                    BaseActivity mainActivity = BaseActivity.currentActivity;
                    NoticeSingDialog dialog = new NoticeSingDialog(mainActivity);
                    dialog.startCountdown(wait);
                    dialog.setListener(new SingNoticeListener(SingOrderManager.this, seq, songId));
                    dialog.show();
                }
            });
        }
    }

    /**
     * Opening requires the visible key, while closing is always sent. When opening is refused, a
     * non-null callback gets consume(null) instead of a server reply.
     */
    public static void setSingOpen(boolean sing, JsonHandler callback) {
        if (RoomManager.getInstance().isKeyVisible("") || !sing) {
            JSONObject json = new JSONObject();
            String event = "" + System.currentTimeMillis();
            try {
                json.put("", AppHelper.buildEventJson(event, ""));
                if (sing) {
                    json.put("act", "open");
                } else {
                    json.put("act", "close");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SocketManager man = SocketManager.getInstance();
            man.sendWithCallback(json, event, callback);
        } else if (callback != null) {
            callback.consume(null);
        }

    }

    /**
     * A non-empty server message wins over the code. Otherwise -3 shows the authorization text and
     * any other nonzero code the generic failure; err 0, or a missing err that reads as 0, shows
     * nothing.
     */
    public static void showCutError(JSONObject json) {
        if (json == null) return;
        JSONObject data = json.optJSONObject("");
        if (data == null) return;
        int err = data.optInt("err");
        String msg = data.optString("");
        DLOG.log();
        if (msg != null && msg.length() > 0) {
            DelayedToast.showToastDelayed(msg);
        } else if (err == -3) {
            DelayedToast.showToastDelayed(RT.getString(R.string.room_live_error_sing_cut_auth));
        } else if (err != 0) {
            DelayedToast.showToastDelayed(RT.getString(R.string.room_live_error_sing_cut_fail));
        }
    }

    /**
     * Same code mapping as showCutError, but any server message is ignored.
     */
    public static void showCancelError(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("");
        if (data == null) {
            return;
        }
        int err = data.optInt("err");
        DLOG.log();
        if (err == -3) {
            DelayedToast.showToastDelayed(RT.getString(R.string.room_live_error_sing_cancel_seq_auth));
        } else if (err != 0) {
            DelayedToast.showToastDelayed(RT.getString(R.string.room_live_error_sing_cancel_seq_fail));
        }
    }

    /**
     * Sends only the event JSON with no id, and the reply goes straight to the caller's callback.
     */
    public static void queryState(JsonArrayCallback callback) {
        final SocketManager man = SocketManager.getInstance();
        JSONObject json = new JSONObject();
        try {
            json.put("", AppHelper.buildEventJson(null, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        man.send(json, callback);
    }

    /**
     * 判断当前歌曲是否在列表中
     */
    public final boolean isCurrentAccoQueued() {
        // False when the list, the live model or the live song is missing. Otherwise true if any
        // list entry has the live song's id.
        DLOG.log();
        if (accoList == null) {
            return false;
        }

        int accoId = 0;
        LiveModel live = RoomManager.getInstance().live;
        if (live != null && live.acco != null) {
            accoId = live.acco.id;
        } else {
            return false;
        }
        for (AccoModel acco : accoList) {
            if (acco.id == accoId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 处理点歌队列状态更新
     */
    public final void handleSeatUpdate(JSONObject eventJson) {
        // Cleared before the null check, so even a null event ends the singing flag.
        isSinging = false;
        if (eventJson != null) {
            DLOG.log();
            JSONArray datas = eventJson.optJSONArray("");
            UserParser parser = null;
            // Entries are applied in order, so with several entries the last one decides
            // currentOp, sequenceId and RoomManager's sequence id.
            if (datas != null && datas.length() > 0) {
                int len = datas.length();
                parser = new UserParser();
                for (int i = 0; i < len; i++) {
                    JSONObject data = datas.optJSONObject(i);
                    currentOp = data.optString("");
                    sequenceId = data.optInt("");
                    DLOG.log();
                    LiveModel live = RoomManager.getInstance().live;
                    RoomManager.getInstance().sequenceId = sequenceId;
                    // For "ss" the entry becomes the current performance: publisher, song and
                    // share url go onto live, the song is posted with 3010, and the engine
                    // switches to the publisher's id.
                    if ("ss".equals(currentOp)) {
                        if (live != null) {
                            live.sequenceId = this.sequenceId;
                            live.publisher = parser.parseSimpleUser(data.optJSONObject(""));
                            live.acco = AccoParser.parseCompact(data.optJSONObject(""));
                            PopupManager.getInstance().pendingShareUrl = data.optString("url");
                            String publisherText = "publuser.id:" + live.publisher.id;
                            DLOG.log();
                            MessageDispatcher.getInstance().post(3010, 0, 0, live.acco);
                            VoiceRoomEngine.getInstance().switchSinger(live.publisher.id);
                        }
                    } else if ("".equals(currentOp)) {
                        if (live != null) {
                            live.publisher = null;
                            live.acco = null;
                            live.insertAcco = null;
                            live.next = data.optBoolean("next");
                            String nextText = "next:" + live.next;
                            DLOG.log();
                        }
                        // This branch resets RoomManager's sequence id to 0 even when there is no
                        // live model, and stops sending only while the room is not muted.
                        RoomManager.getInstance().sequenceId = 0;
                        if (!RoomManager.getInstance().muted) {
                            VoiceRoomEngine.getInstance().stopSending();
                        }
                        DLOG.log();
                        MessageDispatcher.getInstance().post(3011, 0, 0, null);
                        MessageDispatcher.getInstance().post(3018, 0, 0, null);
                    } else if ("".equals(currentOp)) {
                        if (live != null) {
                            parser = new UserParser();
                            live.publisher = parser.parseSimpleUser(data.optJSONObject(""));
                            // Only the inserted song changes here; live.acco stays as it was and
                            // the inserted song is posted with 60023.
                            live.insertAcco = AccoParser.parseCompact(data.optJSONObject(""));
                            String publisherText = "" + live.publisher.id;
                            DLOG.log();
                            MessageDispatcher.getInstance().post(60023, 0, 0, live.insertAcco);
                        }
                    } else if ("".equals(currentOp)) {
                        if (live != null) {
                            parser = new UserParser();
                            live.publisher = parser.parseSimpleUser(data.optJSONObject(""));
                            // The parsed song replaces live.acco, and insertAcco is cleared before
                            // 60024 posts it.
                            live.insertAcco = null;
                            live.acco = AccoParser.parseCompact(data.optJSONObject(""));
                            MessageDispatcher.getInstance().post(60024, 0, 0, live.acco);
                        }
                    }
                }
            }
        }
    }

    /**
     * 切歌通知：序号与当前一致时回到收听状态
     */
    public static void onSingCut(JSONObject eventJson) {
        if (eventJson != null) {
            // A missing id reads as 0, so it matches only when RoomManager's sequence id is also
            // 0; events for other sequences are ignored.
            int seqId = eventJson.optInt("");
            if (RoomManager.getInstance().sequenceId == seqId) {
                VoiceRoomEngine.getInstance().startListening();
                MessageDispatcher.getInstance().post(3009, 0, 0, null);
            }
        }
    }

    /**
     * Unlike sendCutSeq and sendCancelSeq, this checks neither the visible key nor a positive id,
     * and it sends without a callback.
     */
    public static void sendRemoveSeq(int seqId) {
        JSONObject json = new JSONObject();
        try {
            json.put("", AppHelper.buildEventJson(null, ""));
            json.put("", seqId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DLOG.log();
        SocketManager.getInstance().send(json, null);
    }

    public static void sendCutSeq(int seqId) {
        if (RoomManager.getInstance().isKeyVisible("")) {
            // Both the visible key and a positive seqId are required, so 0, the value RoomManager
            // holds after handleSeatUpdate resets it, sends nothing.
            if (seqId > 0) {
                JSONObject json = new JSONObject();
                try {
                    json.put("", AppHelper.buildEventJson(null, ""));
                    json.put("", seqId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SocketManager.getInstance().send(json, null);
            }
        }
    }

    /**
     * Same guards as sendCutSeq, and likewise sent without a callback.
     */
    public static void sendCancelSeq(int seqId) {
        if (RoomManager.getInstance().isKeyVisible("")) {
            if (seqId > 0) {
                JSONObject json = new JSONObject();
                try {
                    json.put("", AppHelper.buildEventJson(null, ""));
                    json.put("", seqId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SocketManager.getInstance().send(json, null);
            }
        }
    }


    /**
     * Accepting sends "yes". isSinging is cleared as soon as the request is handed to
     * SocketManager, not when the reply arrives, so it is false even if that reply reports
     * failure.
     */
    final void sendSingRequest(boolean sing, int seqId, JsonArrayCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("", AppHelper.buildEventJson(null, ""));
            json.put("", sing ? "yes" : "");
            json.put("", seqId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocketManager.getInstance().send(json, callback);
        isSinging = false;
    }
}
