/*
 * Drives the header of a live singing room: the control buttons, a rotating photo strip of the
 * current publisher, a lyric view and a speaker list, all kept in step with the room state held by
 * RoomManager. registerListeners wires message-dispatcher callbacks for song changes, microphone
 * state, phone interruptions and setting actions, and unregisterListeners removes them. Most
 * callbacks read RoomManager's live model and then call refreshHeader, loadPhotos or handleLyric.
 * Lyric bytes come from LyricDownloader's store or from an asynchronous download, are parsed with
 * LrcParser or DrcParser, and reach setLyricView, which starts playback only for a positive
 * duration. initViews must have run before any view-touching callback fires, since those callbacks
 * dereference the view fields it assigns.
 */
package com.quavatro.ui.view.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.GiftManager;
import com.quavatro.core.feature.LyricDownloader;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.SingOrderManager;
import com.quavatro.core.feature.VoiceRoomEngine;
import com.quavatro.core.b.callback.JsonHandler;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.logic.relation.UserPhotoLogic;
import com.quavatro.core.logic.room.RoomController;
import com.quavatro.core.parser.DrcParser;
import com.quavatro.core.parser.LrcParser;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.AccoModel;
import com.quavatro.data.model.DRCModel;
import com.quavatro.data.model.LRCModel;
import com.quavatro.data.model.room.LiveModel;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.dialog.MulitButtonsDialog;
import com.quavatro.ui.view.acco.AccoInsertView;
import com.quavatro.ui.view.room.dialog.EqDialog;
import com.quavatro.ui.view.room.setting.RoomSettingView;
import com.quavatro.ui.widget.CustomBaseViewLinear;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the eq, next, speak and insert-song buttons and the photo
 * strip; onClick dispatches on the view id.
 */
public class RoomHeaderView extends CustomBaseViewLinear implements View.OnClickListener {

    private Button nextButton;
    private Button speakButton;
    private PhotoShowView photoShowView;
    public HeaderTopAndBottomView topAndBottomView;

    private KTVLyricView lyricView;
    private SpeakerListView speakerListView;

    private Button eqButton;
    private Button insertSongButton;

    /**
     * Guards against sending a second open-mic request while one is pending. onClick sets it, and
     * speakerOpenListener clears it when a reply arrives.
     */
    private boolean isSpeakerRequesting = false;
    private ProgressBar loadingProgressBar;
    ProgressBar lyricProgress;

    /**
     * Receives the publisher's photo list requested by loadPhotos. onStart and onError do nothing,
     * so a failed request leaves the strip as loadPhotos cleared it.
     */
    private BaseCallback photoListener = new BaseCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onError(int code, String err, int http_code) {
        }

        @Override
        public void onJson(JSONObject json, int http_code) {
            DLOG.a();
            // Clearing first means a previous publisher's photos vanish even when the response has
            // no "photo" array or an empty one.
            photoShowView.clear();
            if (json != null) {
                JSONArray photos = json.optJSONArray("photo");
                if (photos != null) {
                    int size = photos.length();
                    if (size != 0) {
                        // Builds one URL per array entry from its "url" field. For example, three
                        // entries give a three-element array; setImages then replaces the strip's
                        // images and nextImage advances it.
                        String[] ptotos = new String[size];
                        for (int i = 0; i < size; i++) {
                            JSONObject obj = photos.optJSONObject(i);
                            ptotos[i] = obj.optString("url");
                            String photoMessage = "ptotos:" + ptotos[i];
                            DLOG.a();
                        }
                        photoShowView.setImages(ptotos);
                        photoShowView.nextImage();
                    }
                }
            }
        }
    };

    /**
     * Handles song-change messages. The fields are scratch values, reset at the start of every
     * onMessage and filled from the message object or the live model before handleLyric consumes
     * them.
     */
    private MessageCallback lyricListener = new MessageCallback() {
        LiveModel live;
        long duration = 0L;
        String type = "";
        String lrcUrl = "";
        int accoid = 0;

        // When obj is an AccoModel, copies its id, type, length and lyric URL into the scratch
        // fields and stores the song in the live model: type 0 fills the main-song slot, any other
        // type the inserted-song slot. Any other obj leaves accoid at 0, so handleLyric clears the
        // lyric.
        private void applyAcco(Object obj, int type) {
            if (obj instanceof AccoModel) {
                AccoModel acco = (AccoModel) obj;
                accoid = acco.id;
                this.type = acco.type;
                duration = acco.audio_length;
                lrcUrl = acco.lyric_url;
                // For an inserted song, when the live model already holds a main song, its length
                // replaces the incoming one. This check runs before the slot below is written.
                if (type != 0 && live != null && live.acco != null) {
                    duration = live.acco.audio_length;
                }
                // Without a live model the song is not stored, but the scratch fields are still
                // set, so handleLyric can use them.
                if (RoomManager.getInstance().live != null) {
                    if (type == 0) {
                        RoomManager.getInstance().live.acco = acco;
                    } else {
                        RoomManager.getInstance().live.insertAcco = acco;
                    }
                }
            }
        }

        @Override
        public void onMessage(int code, int arg1, int arg2, Object obj) {
            DLOG.a();
            // The reset keeps values from the previous message from leaking into this one. The
            // live snapshot taken next is what applyAcco checks for an existing main song.
            duration = 0L;
            type = "";
            lrcUrl = "";
            accoid = 0;
            live = RoomManager.getInstance().live;
            switch (code) {
                // A main song arrives with a header refresh but no photo reload; the gift area is
                // then pointed at the current room key.
                case 3009: {
                    DLOG.a();
                    applyAcco(obj, 0);
                    refreshHeader();
                    DLOG.a();
                    handleLyric(accoid, type, lrcUrl, duration);
                    GiftManager.forArea(RoomManager.getInstance().roomKey);
                    GiftManager.notifyPublisher();
                    break;
                }
                // Viewers get the top and bottom bars shown again, while the publisher does not.
                // loadPhotos also calls refreshHeader.
                case 3010: {
                    DLOG.a();
                    if (!RoomManager.getInstance().isMyPublish()) {
                        topAndBottomView.scheduleShow();
                    }
                    loadPhotos();
                    applyAcco(obj, 0);
                    DLOG.a();
                    handleLyric(accoid, type, lrcUrl, duration);
                    GiftManager.forArea(RoomManager.getInstance().roomKey);
                    GiftManager.notifyPublisher();
                    break;
                }
                // Clears the lyric and calls setLyricView with duration 0, which resets the view
                // without starting playback; the scratch duration stays 0, so the check after the
                // switch hides it.
                case 3011: {
                    DLOG.a();
                    topAndBottomView.scheduleShow();
                    loadPhotos();
                    lyricView.clearLyric();
                    setLyricView(null, 0L);
                    GiftManager.forArea(RoomManager.getInstance().roomKey);
                    GiftManager.notifyPublisher();
                    break;
                }
                // Rebuilds from the live model. The duration always comes from the main song,
                // while the id, type and URL come from the inserted song when one exists. Example:
                // a main song of 240 with inserted song id 7 gives handleLyric(7, inserted type,
                // inserted URL, 240).
                case 3012: {
                    DLOG.a();
                    if (!RoomManager.getInstance().isMyPublish()) {
                        topAndBottomView.scheduleShow();
                    }
                    loadPhotos();
                    if (live != null) {
                        AccoModel curr = live.acco;
                        AccoModel next = live.insertAcco;
                        if (curr != null) {
                            duration = curr.audio_length;
                            accoid = curr.id;
                            type = curr.type;
                            lrcUrl = curr.lyric_url;
                        }
                        if (next != null) {
                            accoid = next.id;
                            type = next.type;
                            lrcUrl = next.lyric_url;
                        }
                    }
                    DLOG.a();
                    handleLyric(accoid, type, lrcUrl, duration);
                    break;
                }
                // An inserted song arrives; applyAcco with type 1 stores it in the inserted-song
                // slot.
                case 60023: {
                    DLOG.a();
                    applyAcco(obj, 1);
                    refreshHeader();
                    DLOG.a();
                    handleLyric(accoid, type, lrcUrl, duration);
                    break;
                }
                // Any lyric showing is cleared first, using the main song's length. setLyricView
                // makes the view visible when that length is positive, so the next lines hide it
                // again until handleLyric shows the inserted song's lyric.
                case 60024: {
                    DLOG.a();
                    refreshHeader();
                    if (live != null && live.acco != null) {
                        duration = live.acco.audio_length;
                    }
                    setLyricView(null, duration);
                    lyricView.clearLyric();
                    lyricView.setVisibility(View.GONE);
                    applyAcco(obj, 1);
                    DLOG.a();
                    handleLyric(accoid, type, lrcUrl, duration);
                    break;
                }
                // Any other code resets the lyric with duration 0, so it is not started.
                default:
                    setLyricView(null, 0L);
                    break;
            }

            // Hides the lyric whenever no positive length was found: always for 3011 and the
            // default branch, and also when a song's length is 0 or the message object was not an
            // AccoModel.
            if (duration <= 0) {
                lyricView.clearLyric();
                lyricView.setVisibility(GONE);
            }
        }
    };

    /**
     * Handles 60021. Posting to the main handler runs the toast and the hiding of the speak button
     * on the UI thread, whatever thread the dispatcher calls from.
     */
    private MessageCallback micTipListener = new MessageCallback() {
        @Override
        public void onMessage(int code, int arg1, int arg2, Object obj) {
            UiThread.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DelayedToast.showToastDelayed(RT.getString(R.string.room_live_tip_open_microphone));
                    speakButton.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Receives results of the download started in handleLyric, where index is the song id. A
     * result is dropped unless index matches the current song: the inserted song when there is
     * one, otherwise the main song. onSuccess parses the bytes with DrcParser and onFailure with
     * LrcParser.
     */
    private LyricDownloader.LyricCallback lrcCallback = new LyricDownloader.LyricCallback() {

        @Override
        public void onSuccess(byte[] lrc, int index) {
            DLOG.a();
            if (lrc == null || lrc.length <= 0) {
                DLOG.a();
                return;
            }
            LiveModel m = RoomManager.getInstance().live;
            if (m == null) {
                DLOG.a();
                return;
            }
            // Example: a download for id 5 that finishes after the room moved to song 6 fails this
            // check and changes nothing.
            AccoModel acco = (m.insertAcco == null) ? m.acco : m.insertAcco;
            if (acco == null || acco.id != index) {
                DLOG.a();
                return;
            }
            // The length always comes from the main song, even when an inserted song's lyric is
            // being shown. setLyricView multiplies it by 1000, so the 999 fallback becomes 999000.
            int duration = m.acco == null ? 0 : m.acco.audio_length;
            if (duration <= 0) {
                duration = 999;
            }
            String durationMessage = "handleRc>>duration:" + acco.audio_length;
            DLOG.a();
            // Passes 60% of the view's measured width, so a view that has not been measured yet
            // passes 0.
            DRCModel lyric = DrcParser.parseBytes(lrc, "", lyricView.getTextSize(), lyricView.getMeasuredWidth() * 0.6F);
            // Tagging the model with the song id lets handleLyric compare it with
            // lyricView.getCurrentKey and skip re-parsing the same song.
            lyric.key = index;
            setLyricView(lyric, duration);
        }

        // Runs the same checks as onSuccess; a null or empty buffer, a missing live model or a
        // stale id still ends without change.
        @Override
        public void onFailure(byte[] lrc, int index) {
            DLOG.a();
            if (lrc == null || lrc.length <= 0) {
                DLOG.a();
                return;
            }
            LiveModel m = RoomManager.getInstance().live;
            if (m == null) {
                DLOG.a();
                return;
            }
            AccoModel acco = (m.insertAcco == null) ? m.acco : m.insertAcco;
            if (acco == null || acco.id != index) {
                DLOG.a();
                return;
            }
            int duration = m.acco == null ? 0 : m.acco.audio_length;
            if (duration <= 0) {
                duration = 999;// 如果没有时间，则取较长时间播放
            }
            String durationMessage = "handleRc>>duration:" + acco.audio_length;
            DLOG.a();
            LRCModel lrcModel = LrcParser.parse(lrc, "", lyricView.getTextSize(), lyricView.getMeasuredWidth() * 0.6F);
            lrcModel.key = index;
            setLyricView(lrcModel, duration);
        }
    };
    /**
     * Reply to setSingOpen(true, ...) from onClick. The requesting flag is cleared on every reply,
     * including null. Only when "b".err is 0 does it set muted to true, which the rest of this
     * class treats as holding the microphone, switch the engine to host and post the UI update. A
     * missing err reads as -1, so it counts as a refusal.
     */
    private JsonHandler speakerOpenListener = new JsonHandler() {
        @Override
        public void consume(JSONObject json) {
            DLOG.a();
            isSpeakerRequesting = false;
            if (json != null) {
                JSONObject d = json.optJSONObject("b");
                if (d != null) {
                    int result = d.optInt("err", -1);
                    if (result == 0) {
                        DelayedToast.showToastDelayed(RT.getString(R.string.room_live_tip_open_mgr_micro));
                        RoomManager.getInstance().muted = true;
                        //开麦
                        VoiceRoomEngine.getInstance().switchToHost();
                        UiThread.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                eqButton.setVisibility(VISIBLE);
                                speakButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                        R.drawable.room_control_direct_on, 0, 0);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * For 3017, the loading spinner shows only while the live model has a publisher. 3018, or any
     * other code, hides it.
     */
    private MessageCallback micStateListener = new MessageCallback() {
        @Override
        public void onMessage(int code, int arg1, int arg2, Object arg3) {
            if (code == 3017) {
                LiveModel model = RoomManager.getInstance().live;
                if (model != null && model.publisher != null) {
                    loadingProgressBar.setVisibility(VISIBLE);
                } else {
                    loadingProgressBar.setVisibility(GONE);
                }
            } else {
                loadingProgressBar.setVisibility(GONE);
            }
        }
    };

    /**
     * Every button starts hidden until updateControls decides what to show. initAnimations runs
     * last, after all views are found.
     */
    @Override
    protected void initViews() {
        eqButton = (Button) findViewById(R.id.eq);
        eqButton.setVisibility(GONE);
        eqButton.setOnClickListener(RoomHeaderView.this);

        nextButton = (Button) findViewById(R.id.next);
        nextButton.setVisibility(GONE);
        nextButton.setOnClickListener(RoomHeaderView.this);

        speakButton = (Button) findViewById(R.id.speake);
        speakButton.setVisibility(GONE);
        speakButton.setOnClickListener(RoomHeaderView.this);

        photoShowView = (PhotoShowView) findViewById(R.id.photo_show);
        photoShowView.setOnClickListener(RoomHeaderView.this);
        insertSongButton = (Button) findViewById(R.id.insert_song);
        insertSongButton.setVisibility(GONE);
        insertSongButton.setOnClickListener(RoomHeaderView.this);
        topAndBottomView = (HeaderTopAndBottomView) findViewById(R.id.top_and_bottom);
        lyricView = (KTVLyricView) findViewById(R.id.lyric);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_ProgressBar);
        lyricProgress = (ProgressBar) findViewById(R.id.lyric_progress);

        // rightView is assigned here even though its field is declared at the end of the class.
        rightView = findViewById(R.id.right);
        speakerListView = (SpeakerListView) findViewById(R.id.speaker_list);
        topAndBottomView.initAnimations();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_head;
    }

    /**
     * Each registration here has a matching unregister call in unregisterListeners with the same
     * code and listener. Both methods must be kept in step when codes change.
     */
    public void registerListeners() {
        MessageDispatcher.getInstance().register(3012, lyricListener);
        MessageDispatcher.getInstance().register(3010, lyricListener);
        MessageDispatcher.getInstance().register(3011, lyricListener);
        MessageDispatcher.getInstance().register(3017, micStateListener);
        MessageDispatcher.getInstance().register(3018, micStateListener);
        MessageDispatcher.getInstance().register(3027, publisherListener);
        MessageDispatcher.getInstance().register(3019, roomListener);
        MessageDispatcher.getInstance().register(3020, emptyListener);
        MessageDispatcher.getInstance().register(60023, lyricListener);
        MessageDispatcher.getInstance().register(60024, lyricListener);

        MessageDispatcher.getInstance().register(60021, micTipListener);
        MessageDispatcher.getInstance().register(80050, settingListener);
        MessageDispatcher.getInstance().register(60026, speakerListListener);

        MessageDispatcher.getInstance().register(3023, phoneStateListener);
        MessageDispatcher.getInstance().register(3024, phoneStateListener);
        topAndBottomView.setListener(microShowingListener);

    }

    /**
     * Mirrors registerListeners call for call, then detaches the visibility listener from
     * topAndBottomView.
     */
    public void unregisterListeners() {
        MessageDispatcher.getInstance().unregister(3012, lyricListener);
        MessageDispatcher.getInstance().unregister(3010, lyricListener);
        MessageDispatcher.getInstance().unregister(3011, lyricListener);
        MessageDispatcher.getInstance().unregister(3017, micStateListener);
        MessageDispatcher.getInstance().unregister(3018, micStateListener);
        MessageDispatcher.getInstance().unregister(3027, publisherListener);
        MessageDispatcher.getInstance().unregister(3019, roomListener);
        MessageDispatcher.getInstance().unregister(3020, emptyListener);
        MessageDispatcher.getInstance().unregister(60023, lyricListener);
        MessageDispatcher.getInstance().unregister(60024, lyricListener);

        MessageDispatcher.getInstance().unregister(60021, micTipListener);
        MessageDispatcher.getInstance().unregister(80050, settingListener);
        MessageDispatcher.getInstance().unregister(60026, speakerListListener);

        MessageDispatcher.getInstance().unregister(3023, phoneStateListener);
        MessageDispatcher.getInstance().unregister(3024, phoneStateListener);
        topAndBottomView.clearListener();
    }


    public void clearPhotos() {
        photoShowView.clear();
    }

    public void pausePhotoShow() {
        photoShowView.wakeRotation();
    }

    /**
     * Returns the layout-params height, which may be a negative MATCH_PARENT or WRAP_CONTENT
     * constant rather than pixels.
     */
    public int getLyricHeight() {
        return lyricView.getLayoutParams().height;
    }

    public void clearLyric() {
        lyricView.clearLyric();
    }

    /**
     * Compares the trimmed current user id with the publisher id as text. When there is no live
     * model, no publisher, or the current user is the publisher, the else branch asks for the
     * current sing instead of cancelling the room's sequence id.
     */
    private static void checkSpeakerState() {
        LiveModel m = RoomManager.getInstance().live;
        String uid = AccountManager.getInstance().currentUserId().trim();
        if (m != null && m.publisher != null &&
                !uid.equals(String.valueOf(m.publisher.id))) {//当前不是连麦主播
            DLOG.a();
            SingOrderManager.getInstance().sendCancelSeq(RoomManager.getInstance().sequenceId);
        } else {
            DLOG.a();
            SingOrderManager.getInstance().requestCurrentSing();
        }
    }

    @Override
    public void onClick(View v) {
        String message = "" + v.getId();
        DLOG.a();
        switch (v.getId()) {
            case R.id.photo_show:// 切换条
                // Tapping the photo strip toggles the bars; hiding is scheduled with a 100 delay,
                // while showing is scheduled without one.
                if (topAndBottomView.isTopVisible()) {
                    topAndBottomView.scheduleHide(100);
                } else {
                    topAndBottomView.scheduleShow();
                }
                break;
            case R.id.next:
                DLOG.a();
                checkSpeakerState();
                break;
            case R.id.eq://混音编辑
                new EqDialog(getContext()).show();
                break;
            case R.id.speake:// 开麦,关麦
                // When muted is true the user holds the microphone, so a tap releases it.
                // Otherwise a tap sends an open request, and speakerOpenListener applies the
                // result.
                if (RoomManager.getInstance().muted) {
                    SingOrderManager.getInstance().setSingOpen(false, null);
                    RoomManager.getInstance().muted = false;
                    closeManagerMicrophone();
                } else {
                    // A second tap while a request is pending is ignored until the reply clears
                    // the flag.
                    if (isSpeakerRequesting) {
                        return;
                    } else {
                        isSpeakerRequesting = true;
                    }
                    SingOrderManager.getInstance().setSingOpen(true, speakerOpenListener);
                }
                break;
            case R.id.insert_song:
                // The insert screen opens only while the current song is queued; otherwise the tap
                // does nothing.
                if (SingOrderManager.getInstance().isCurrentAccoQueued()) {
                    Navigator.openActivity(getContext(), AccoInsertView.class);
                }
                break;
        }
    }

    /**
     * Stops sending audio and resumes listening. The UI change is posted to the main handler; eq
     * becomes INVISIBLE, which keeps its space, rather than GONE.
     */
    private void closeManagerMicrophone() {
        DelayedToast.showToastDelayed(RT.getString(R.string.room_live_tip_closemgr_micro));
        RoomManager.getInstance().muted = false;
        VoiceRoomEngine.getInstance().stopSending();
        VoiceRoomEngine.getInstance().startListening();
        UiThread.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                eqButton.setVisibility(INVISIBLE);
                speakButton.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.room_control_direct, 0, 0);
            }
        });
    }

    /**
     * First applies viewer defaults: next is shown only for key "c.c" and hidden without a
     * publisher id above 0, and every other button is hidden. The publisher branch then shows eq
     * and next, relabelled as stop, plus insert when the song is queued. Otherwise key "c.sh"
     * shows the speak button, with its icon and eq chosen by muted. Example: a viewer with "c.c"
     * but not "c.sh", watching publisher 12, sees only the cut button.
     */
    private void updateControls(UserModel publisher) {
        int nextVisible = RoomManager.getInstance().isKeyVisible("c.c") ? VISIBLE : INVISIBLE;
        DLOG.a();
        nextButton.setText(RT.getString(R.string.room_live_cut));
        nextButton.setVisibility(nextVisible);

        if (publisher == null || publisher.id <= 0) {
            nextButton.setVisibility(INVISIBLE);
        }
        eqButton.setVisibility(INVISIBLE);
        speakButton.setVisibility(INVISIBLE);
        insertSongButton.setVisibility(INVISIBLE);


        if (RoomManager.getInstance().isMyPublish()) {// 主播
            DLOG.a();
            eqButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
            nextButton.setText(RT.getString(R.string.room_live_stop));
            if (SingOrderManager.getInstance().isCurrentAccoQueued()) {//可以插入
                insertSongButton.setVisibility(VISIBLE);
            }
        } else if (RoomManager.getInstance().isKeyVisible("c.sh")) {//观众
            speakButton.setVisibility(VISIBLE);
            if (RoomManager.getInstance().muted) {//已连麦
                eqButton.setVisibility(VISIBLE);
                speakButton.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.room_control_direct_on, 0, 0);
            } else {
                speakButton.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.room_control_direct, 0, 0);
            }
        }
    }

    /**
     * With no live model, updateControls gets null, which hides the next button.
     */
    private void refreshHeader() {
        LiveModel live = RoomManager.getInstance().live;
        UserModel publisher = null;
        if (live != null) {
            publisher = live.publisher;
        }
        updateControls(publisher);
        topAndBottomView.refreshRoomInfo();
        topAndBottomView.updateInfo(live, publisher);
    }


    /**
     * Refreshes the header, clears the strip, and requests photos only for a publisher id above 0;
     * the result arrives in photoListener.
     */
    public void loadPhotos() {
        refreshHeader();
        LiveModel m = RoomManager.getInstance().live;
        photoShowView.clear();
        if (m != null && m.publisher != null
                && m.publisher.id > 0) {
            UserPhotoLogic.getUserPhoto(m.publisher.id, photoListener);
        }
    }

    /**
     * An accoid of 0 or less gives a null lyric with duration 0, so setLyricView resets without
     * starting. The same id as the showing lyric returns at once. For "lrc" or "drc" the bytes
     * come from the local store; a miss shows an empty lyric, starts a download and returns. Other
     * types keep a null lyric but still use the duration, defaulting to 999. Example: id 42,
     * "lrc", cached bytes, duration 180 yields an LRC model keyed 42 played over 180000.
     */
    private void handleLyric(int accoid, String type, String lrcUrl, long duration) {
        long lyricDuration = 999L;
        LRCModel lyric = null;
        if (accoid <= 0) {
            DLOG.a();
            lyricDuration = 0L;
            lyric = null;
        } else {
            if (lyricView != null && accoid == lyricView.getCurrentKey()) {// 防止多次解析刷新
                DLOG.a();
                return;
            }
            if (accoid != 0 && ("drc".equals(type) || "lrc".equals(type))) {// 歌词解析渲染
                byte[] lrc = LyricDownloader.getInstance().loadLyricBytes("" + accoid, type);
                if (lrc == null) {// 没有歌词
                    setLyricView(null, duration <= 0L ? 999L : duration);
                    // The pending check stops repeated song messages from starting a second
                    // download for the same id before the first completes; with an empty URL no
                    // download starts.
                    if (!StringUtil.isEmpty(lrcUrl) && !HttpClient2.getInstance().hasPending(accoid)) {// 没有歌词文件时,下载歌词文件
                        DLOG.a();
                        LyricDownloader.getInstance().downloadLyric("" + accoid, lrcUrl, type, lrcCallback, accoid);
                    }
                    return;
                }
                if ("lrc".equals(type)) {
                    lyric = LrcParser.parse(lrc, "", lyricView.getTextSize(), lyricView.getMeasuredWidth() * 0.6F);
                } else {
                    lyric = DrcParser.parseBytes(lrc, "", lyricView.getTextSize(), lyricView.getMeasuredWidth() * 0.6F);
                }
            }
            if (lyric != null) {
                lyric.key = accoid;
            }
            if (duration > 0L) {
                lyricDuration = duration;
            }
        }
        setLyricView(lyric, lyricDuration);
    }

    /**
     * The duration is multiplied by 1000 before it reaches the view. limited is read from the main
     * song even when an inserted song's lyric is set. A duration of 0 or less resets the lyric
     * without starting it or changing visibility.
     */
    private void setLyricView(LRCModel lrc, long duration) {
        DLOG.a();
        lyricView.resetScroll();
        lyricView.setLyric(lrc, 1000L * duration);
        LiveModel m = RoomManager.getInstance().live;
        boolean limited = false;
        if (m != null && m.acco != null) {
            limited = SingOrderManager.getInstance().isUnderLimit(m.acco.id);
        }
        if (duration > 0) {
            lyricView.start(limited);
            lyricView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On 3027, posts updateControls to the main thread, using the publisher of the live model
     * captured here; exceptions are printed and swallowed.
     */
    private MessageCallback publisherListener = new MessageCallback() {
        @Override
        public void onMessage(int code, int arg1, int arg2, Object obj) {
            try {
                LiveModel m = RoomManager.getInstance().live;
                if (m != null && m.publisher != null) {
                    UiThread.mainHandler.post(new UiThread() {
                        @Override
                        public void execute() {
                            updateControls(m.publisher);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Registered for 3020 and removed with the others; it ignores every message.
     */
    private MessageCallback emptyListener = new MessageCallback() {
        @Override
        public void onMessage(int code, int arg1, int arg2, Object obj) {
        }
    };

    /**
     * On 3019, asks RoomController for fresh info on the current room; without a room it does
     * nothing.
     */
    private MessageCallback roomListener = new MessageCallback() {
        @Override
        public void onMessage(int code, int arg1, int arg2, Object obj) {
            RoomModel r = RoomManager.getInstance().room;
            if (r != null) {
                RoomController.instance.getRoomInfo(r.id);
            }
        }
    };
    /**
     * While the top and bottom bars are shown, the lyric, the right column and the speaker list
     * are hidden; they are shown again when the bars hide.
     */
    private HeaderTopAndBottomView.OnVisibilityChangeListener microShowingListener = new HeaderTopAndBottomView.OnVisibilityChangeListener() {
        @Override
        public void onVisibilityChanged(boolean on) {
            DLOG.a();
            if (on) {
                lyricView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                speakerListView.setVisibility(View.GONE);
            } else {
                lyricView.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.VISIBLE);
                speakerListView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * arg1 selects the action: 0 opens the settings screen with the current room, 1 starts a
     * report, and 2 starts an error report. Other values are ignored.
     */
    private MessageCallback settingListener = new MessageCallback() {
        @Override
        public void onMessage(int arg0, int ntype, int arg2, Object arg3) {
            switch (ntype) {
                case 0:
                    Navigator.openActivityWithParam(getContext(), RoomSettingView.class, RoomManager.getInstance().room);
                    break;
                case 1:
                    reportRoom(0);
                    break;
                case 2:
                    reportRoom(1);
                    break;
            }
        }
    };
    /**
     * On 60026, refills the speaker list from RoomManager's user list.
     */
    private MessageCallback speakerListListener = new MessageCallback() {
        @Override
        public void onMessage(int arg0, int arg1, int arg2, Object arg3) {
            speakerListView.setSpeakers(RoomManager.getInstance().userList);
        }
    };
    /**
     * volumeMuted persists in this instance across messages and links the two codes. 3023 stops
     * listening, releases a held microphone, lets the publisher run checkSpeakerState, and sets
     * the flag. 3024 resumes listening only when an earlier 3023 set the flag, so a lone 3024 does
     * nothing.
     */
    private MessageCallback phoneStateListener = new MessageCallback() {
        private boolean volumeMuted = false;
        private int savedVolume = 0;

        @Override
        public void onMessage(int code, int arg1, int arg2, Object arg3) {
            try {
                DLOG.a();
                switch (code) {
                    case 3023:
                        VoiceRoomEngine.getInstance().stopListening();

                        if (RoomManager.getInstance().muted) {
                            closeManagerMicrophone();
                            // closeManagerMicrophone calls startListening, so listening is stopped
                            // again here to keep the engine silent during the interruption.
                            VoiceRoomEngine.getInstance().stopListening();
                        }
                        if (RoomManager.getInstance().isMyPublish()) {
                            checkSpeakerState();
                        }
                        volumeMuted = true;
                        break;
                    case 3024:
                        if (volumeMuted) {
                            volumeMuted = false;
                            DLOG.a();
                            VoiceRoomEngine.getInstance().startListening();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 举报房间
     */
    private void reportRoom(final int ntype) {

        // Captures the room, the publisher id and the song's id and name when the dialog opens;
        // missing parts become 0 or an empty string. ntype 0 picks the report text and any other
        // value the error text; that text is both the first button label and the sent content.
        // Without a room no dialog appears.
        final RoomModel r = RoomManager.getInstance().room;
        LiveModel l = RoomManager.getInstance().live;
        UserModel u = null;
        int pid = 0;
        int accoid = 0;
        String accoName = "";
        if (l != null) {
            u = l.publisher;
            pid = u == null ? 0 : u.id;
            AccoModel m = l.acco;
            accoid = m == null ? 0 : m.id;
            accoName = m == null ? "" : m.name;
        }
        final int pidPub = pid;
        final int accoID = accoid;
        final String name = accoName;
        final String contents = (ntype == 0) ? RT.getString(R.string.room_live_dialog_report_contents)
                : RT.getString(R.string.room_live_dialog_error_contents);
        if (r != null) {
            final MulitButtonsDialog dialog = new MulitButtonsDialog(getContext());
            dialog.setButtonTexts(new String[]{contents, RT.getString(R.string.global_cancel)});
            dialog.setListener(new MulitButtonsDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(int which) {
                    dialog.dismiss();

                    // Button 0 sends the report through RoomController.sendChat with the room's
                    // area code and shows the success toast without waiting for any result. Button
                    // 1 only dismisses the dialog.
                    if (which == 0) {
                        RoomController.sendChat(r.id, pidPub, accoID, name, contents, r.areaCode);
                        DelayedToast.showToastDelayed(RT.getString(R.string.room_live_dialog_report_tip_success));
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Two-argument constructor, the form used when the view is inflated from a layout.
     */
    public RoomHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Assigned in initViews and toggled by microShowingListener.
     */
    private View rightView;

}
