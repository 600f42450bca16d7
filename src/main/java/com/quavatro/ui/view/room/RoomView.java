/*
 * Room page: lays out the header, tabs, pager and footer of a live voice room and drives the join
 * flow. enter clears chat and runs handleJoinRoom on an executor; that stores a placeholder room
 * and sends the pre-connect request whose PreRoomCallback calls checkPasswordAndEnter, which
 * prompts for a password when needed and then calls RoomController.joinRoom. Dispatcher messages
 * registered in the constructor report join results, live state, kicks and banners, and
 * closeListener removes them all again. The connected and joinPending flags and RoomManager's
 * shared room and visible fields tie these listeners together, while onLayout and onSizeChanged
 * resize the pager when the soft keyboard shrinks the view.
 */
package com.quavatro.ui.view.room;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.ChatMessageManager;
import com.quavatro.core.feature.ExecutorManager;
import com.quavatro.core.feature.FlowerCountdown;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.SocketManager;
import com.quavatro.core.feature.VoiceRoomEngine;
import com.quavatro.core.logic.message.MessageController;
import com.quavatro.core.logic.room.RoomController;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.core.parser.PreRoomParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.LiveModel;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.room.RoomParam;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.socketio.future.ListenableFuture;
import com.quavatro.infrastructure.socketio.http.socketio.SocketSession;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.view.room.dialog.KickedDialog;
import com.quavatro.ui.view.room.dialog.LoadingStatusDialog;
import com.quavatro.ui.view.room.dialog.PasswordDialog;
import com.quavatro.ui.view.room.handler.RoomHandler;
import com.quavatro.ui.widget.callback.OnCheckStateListener;

import org.json.JSONObject;

public class RoomView extends SwipeNavPage implements ViewPager.OnPageChangeListener, OnCheckStateListener {

    public RoomTabView tabView; // tab 切换和排行页
    public PagerView pagerView; // tab 切换和排行内容
    public RoomHeaderView headerView;// 直播头
    public RoomFooterView footerView; // 直播底部信息
    private View layoutView;//主体view,用于布局

    /**
     * Wraps the pager; its height is set in code from measured heights, not from the layout file.
     */
    private View pagerContainer;
    /**
     * Created at the end of the constructor; PreRoomCallback posts its loading-dialog work through
     * it and orderListener posts its delayed tab switch through it.
     */
    public RoomHandler uiHandler;

    /**
     * Measured once in the first pre-draw pass; headerOffset is how much of the header stays on
     * screen while the keyboard is open (see onLayout).
     */
    private int tabHeight, headerHeight, footerHeight, headerOffset;

    /**
     * Pager height with the keyboard closed, equal to fullHeight minus header, footer and tab
     * heights; 0 until the first pre-draw.
     */
    private int contentHeight = 0;
    /**
     * This view's height at the first pre-draw, used by onLayout and onSizeChanged as the
     * keyboard-closed reference.
     */
    private int fullHeight = 0;

    /**
     * Screen density, used to turn the 66 dp fallback header offset into pixels.
     */
    private float density;
    @Override
    public final void enter() {
        // When the page is opened without a RoomParam nothing is started.
        final RoomParam param = (RoomParam) getViewParam().data;
        if (param != null) {
            roomParam = param;
            String info = param.roomId + " display:" + param.roomNumber + " code:" + param.code;
            DLOG.a();
            // 启动一个IO线程进行初始化，主线程不做太多耗时操作
            ExecutorManager.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DLOG.a();
                    // Chat from the previous room is cleared before the new join begins.
                    ChatMessageManager.getInstance().clear();
                    handleJoinRoom(param);
                }
            });
            pagerView.initAdapter(this);
            footerView.setUnreadCount(MessageController.unReadTotal);
            // Refreshes the current pager child 100 ms later, after the adapter set up above is in
            // place.
            UiThread.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pagerView.refreshCurrentChild();
                }
            }, 100);
        }

    }

    // 进入房间的参数
    private RoomParam roomParam;
    // 等待连接的房间
    private RoomModel pendingRoom;
    /**
     * When true, both the password prompt and the guest rejoin in userEnterListener are skipped.
     */
    private boolean fromGuest = false;//从游客跳转过来

    public RoomView(Context context) {
        super(context);
        // Keeps the screen on while this view is shown.
        setKeepScreenOn(true);
        inflateLayout(R.layout.room);
        tabView = (RoomTabView) findViewById(R.id.host);
        pagerView = (PagerView) findViewById(R.id.room_pager);
        headerView = (RoomHeaderView) findViewById(R.id.head_room);
        footerView = (RoomFooterView) findViewById(R.id.bottom_room);
        layoutView = findViewById(R.id.layout);
        pagerContainer = findViewById(R.id.pager_container);
        autoScrollText = (AutoScrollTextView) findViewById(R.id.txt_autoscroll);
        footerView.setListener(footerListener);
        tabView.setOnTabChangeListener(this);
        pagerView.setPageChangeListener(this);
        // Each code and listener pair registered here is unregistered again in closeListener,
        // including closeListener itself.
        MessageDispatcher.getInstance().register(5002, messageListener);
        MessageDispatcher.getInstance().register(3014, joinResultListener);
        MessageDispatcher.getInstance().register(3021, liveStateListener);
        MessageDispatcher.getInstance().register(3015, joinResponseListener);
        MessageDispatcher.getInstance().register(3016, roomLiveListener);

        // Both order codes share one listener, which tells them apart by msg.
        MessageDispatcher.getInstance().register(60020, orderListener);
        MessageDispatcher.getInstance().register(60025, orderListener);

        MessageDispatcher.getInstance().register(1001, userEnterListener);

        MessageDispatcher.getInstance().register(50080, countListener);
        MessageDispatcher.getInstance().register(60028, titleListener);
        MessageDispatcher.getInstance().register(50002, closeListener);
        //房间view,头部监听
        headerView.registerListeners();
        // Must exist before enter runs, because the pre-connect callback posts through it.
        uiHandler = new RoomHandler();

        density = this.getContext().getResources().getDisplayMetrics().density;

        // 这个回调会不定期调用，所以需要监听状态，只处理一次
        headerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            private boolean done = false;
            @Override
            public boolean onPreDraw() {
                // The done flag lets only the first pre-draw pass set these sizes; later passes
                // leave them alone.
                if (!done) {
                    headerHeight = headerView.getMeasuredHeight();
                    footerHeight = footerView.getMeasuredHeight();
                    tabHeight = tabView.getMeasuredHeight();
                    headerOffset = headerView.getLyricHeight();

                    // Falls back to 66 dp when the lyric height is not known yet; at density 2.0
                    // that is 132 px.
                    headerOffset = headerOffset <= 0 ? (int)(66 * density) : headerOffset;

                    fullHeight = getMeasuredHeight();

                    String info = headerHeight + "" + footerHeight + ""
                            + tabHeight + "" + fullHeight + " "
                            + pagerContainer.getMeasuredHeight();
                    DLOG.a();

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pagerContainer.getLayoutParams();
                    // Example: full 1800, header 600, footer 150 and tab 100 give a pager height
                    // of 950 px.
                    contentHeight = fullHeight - headerHeight - footerHeight - tabHeight;
                    lp.height = contentHeight;
                    ((LinearLayout.LayoutParams) pagerView.getLayoutParams()).height = lp.height;

                    done = true;
                }

                // Returning true lets every draw continue.
                return true;
            }

        });
        // Puts the window into keyboard adjust mode for this page; onShow repeats it each time the
        // page is shown.
        CommonUtil.setKeyboardAdjustMode(true, context);
    }

    /**
     * Builds a new dialog on every call and replaces loadingDialog; tapping its tip shows loading
     * again and retries checkPasswordAndEnter with the room already held by RoomManager.
     */
    final void createLoadingDialog() {
        loadingDialog = new LoadingStatusDialog(getContext());
        loadingDialog.setTipListener(new LoadingStatusDialog.TipListener() {
            @Override
            public void onTipClick() {
                DLOG.a();
                if (RoomManager.getInstance().visible) {
                    if (loadingDialog == null) {
                        createLoadingDialog();
                    }
                    loadingDialog.show();
                    loadingDialog.showLoading();
                }

                checkPasswordAndEnter();
            }
        });
    }

    /**
     * Forwards the flag to the dialog's dismissLoading; before any dialog exists the call does
     * nothing.
     */
    private void setLoadingVisible(boolean visivle) {
        DLOG.a();
        if (loadingDialog != null) {
            loadingDialog.dismissLoading(visivle);
        }
        DLOG.a();
    }


    /**
     * Set when a join or live-state message reports success and cleared on kick or lost
     * connection; enterRoomListener uses it to suppress a connect error once the room has been
     * connected.
     */
    private boolean connected;

    /**
     * Clears joinPending so a later lost connection can start a new rejoin.
     */
    private void showError(String message) {
        joinPending = false;
        String info = this.loadingDialog + "";
        DLOG.a();
        // The current dialog is reused while its loading is unfinished; otherwise a fresh dialog
        // is built, but only while the page is visible, so a hidden page shows no error.
        if (this.loadingDialog != null && !this.loadingDialog.loadingFinished)
            this.loadingDialog.showError(message);
        else {
            DLOG.a();
            if (RoomManager.getInstance().visible) {
                createLoadingDialog();
                loadingDialog.show();
                loadingDialog.showError(message);
            }
        }
    }

    // 以房间参数发起进房间的http请求
    private void handleJoinRoom(RoomParam param) {
        String info = param.roomId + "code:" + param.code + " ==========";
        DLOG.a();
        int roomId = param.roomId;
        // A room id of -1 only shows a not-exist toast; no request is sent and RoomManager is left
        // unchanged.
        if (roomId == -1) {
            DelayedToast.showToastDelayed(RT.getString(R.string.room_live_error_room_not_exist));
        } else {
            // Leaves the voice room of any room still held by RoomManager before the new room
            // replaces it.
            if (RoomManager.getInstance().room != null) {
                VoiceRoomEngine.getInstance().leaveRoom();
            }

            // Placeholder built from the parameters; PreRoomCallback later replaces it with the
            // server's room, and roomLiveListener falls back to pendingRoom when RoomManager holds
            // no room.
            RoomModel model = new RoomModel();
            model.id = roomId;
            model.displayId = param.roomNumber;
            model.name = param.name;

            pendingRoom = model;
            RoomManager.getInstance().roomKey = param.code;
            RoomManager.getInstance().room = model;

            // Runs on the executor thread when called from enter and on the main thread when
            // called from userEnterListener.
            PreRoomCallback callback = new PreRoomCallback(RoomView.this, new PreRoomParser());
            RoomController.instance.joinRoomHttp(roomId, param.code, callback);
        }
    }

    //修改静态变量，记录当前tab所在位置
    public static int currentPage = 0;

    /**
     * Message 50002: leaves the room, undoes every registration made in the constructor and closes
     * the loading and gift dialogs.
     */
    private MessageCallback closeListener = new MessageCallback() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {//卸载广播
            DLOG.a();
            RoomManager.getInstance().leave();
            MessageDispatcher.getInstance().unregister(5002, messageListener);
            MessageDispatcher.getInstance().unregister(3014, joinResultListener);
            MessageDispatcher.getInstance().unregister(3021, liveStateListener);
            MessageDispatcher.getInstance().unregister(3015, joinResponseListener);
            MessageDispatcher.getInstance().unregister(3016, roomLiveListener);

            MessageDispatcher.getInstance().unregister(60020, orderListener);
            MessageDispatcher.getInstance().unregister(60025, orderListener);

            MessageDispatcher.getInstance().unregister(1001, userEnterListener);
            MessageDispatcher.getInstance().unregister(50080, countListener);
            MessageDispatcher.getInstance().unregister(60028, titleListener);
            MessageDispatcher.getInstance().unregister(50002, closeListener);

            headerView.unregisterListeners();
            setLoadingVisible(true);
            AppHelper.dismissDialog(loadingDialog);
            footerView.dismissGiftDialog();

        }
    };

    /**
     * Package-private so PreRoomCallback can create and show it; null until first needed.
     */
    LoadingStatusDialog loadingDialog;

    @Override
    public void onCheckStateChanged(int index, boolean isChecked) {
        RoomView.currentPage = index;
        pagerView.setCurrentItem(index);
        String info = RoomView.currentPage + "";
        DLOG.a();
    }

    //键盘的按钮事件
    private RoomFooterView.InputModeListener footerListener = new RoomFooterView.InputModeListener() {
        @Override
        public void onInputModeChanged() {
            // Switching the footer to input mode jumps to the first tab unless it is already
            // selected.
            if (RoomView.currentPage != 0) {
                tabView.selectTab(0);
            }
        }
    };

    /**
     * Resets roomInfoLoaded, then either prompts for the room password or joins directly with an
     * empty password; with no room in RoomManager the page closes.
     */
    final void checkPasswordAndEnter() {
        RoomModel model = RoomManager.getInstance().room;
        RoomManager.getInstance().roomInfoLoaded = false;
        DLOG.a();
        if (model == null) {
            showActivityBar();
            return;
        }
        final String password = model.password;
        String passwordInfo = password + " isfromguest:" + fromGuest + "RoomManager.ins().isMyRoom():" +  RoomManager.getInstance().isHost();
        DLOG.a();
        // The prompt is skipped for an empty password, when fromGuest is set and when the user is
        // the room's host.
        if (!StringUtil.isEmpty(password) && !fromGuest && !RoomManager.getInstance().isHost()) {
            setLoadingVisible(true);
            // The loading dialog is closed so it does not cover the password dialog, which opens
            // 200 ms later.
            AppHelper.dismissDialog(loadingDialog);
            // 这段代码加到message的消息队列里
            UiThread.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PasswordDialog pswDlg = new PasswordDialog(getContext(), password);
                    pswDlg.setListener(passwordListener);
                    pswDlg.show();
                }
            }, 200);
        } else {
            DLOG.a();
            // The join result comes back through enterRoomListener.
            RoomController.instance.joinRoom(model.id, "", enterRoomListener);
        }
    }

    /**
     * Cancel closes the room page; confirm shows loading again and retries the join with the typed
     * password.
     */
    private PasswordDialog.PasswordListener passwordListener = new PasswordDialog.PasswordListener() {

        @Override
        public void onCancel() {
            showActivityBar();
        }

        @Override
        public void onConfirm(String psw) {
            RoomModel model = RoomManager.getInstance().room;
            // If RoomManager's room was cleared while the dialog was open, confirm does nothing.
            if (model != null) {
                DLOG.a();
                if (RoomManager.getInstance().visible) {
                    if (loadingDialog == null) {
                        createLoadingDialog();
                    }
                    loadingDialog.show();
                    loadingDialog.showLoading();
                }
                RoomController.instance.joinRoom(model.id, psw, enterRoomListener);
            }
        }
    };

    private MessageCallback enterRoomListener = new MessageCallback() {//进入房间的建立连接失败，建立连接成功的处理
        @Override
        public void onMessage(int what, int arg1, int arg2,
                Object obj) {//连接失败，连接成功的处理
            // Removes its own registration for message 3001 as soon as one result arrives.
            MessageDispatcher.getInstance().unregister(
                    3001, this);
            DLOG.a();
            switch (arg1) {
                case 0: {//连接失败
                    setLoadingVisible(true);
                    // A failure after an earlier success only dismisses loading and shows no
                    // connect error.
                    if (!connected)
                        showError(RT
                                .getString(R.string.room_live_error_connect_fail));
                    break;
                }
                case 1: {//连接成功
                    DLOG.a();
                    connected = true;
                    setLoadingVisible(false);
                    break;
                }
                // Any other code shows the connect error even if connected was already set.
                default:
                    setLoadingVisible(true);
                    showError(RT
                            .getString(R.string.room_live_error_connect_fail));
                    break;
            }
        }
    };

    /**
     * Message 5002: arg1 is the user id being replied to and obj is the name shown in the footer.
     */
    private MessageCallback messageListener = new MessageCallback() { // 回复某人的处理，跳转至键盘界面
        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {//回复某人，跳转至键盘界面
            String who = String.valueOf(obj);
            ChatMessageManager.getInstance().setReplyToUserId(arg1);
            footerView.replyTo(who);
        }
    };

    /**
     * Message 3014: codes 0 and 1 leave the room and show a kick dialog with obj's text; code 2
     * leaves, toasts obj and closes the page; other codes are ignored. obj must be non-null for
     * all three codes.
     */
    private MessageCallback joinResultListener = new MessageCallback() { // 意外退出处理
        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {
            switch (arg1) {
                case 0:
                    RoomManager.getInstance().leave();
                    DLOG.a();
                    KickedDialog dialog = new KickedDialog(getContext());
                    dialog.setMessage(obj.toString());
                    dialog.show();
                    connected = false;
                    setLoadingVisible(true);
                    break;
                case 1:
                    RoomManager.getInstance().leave();
                    DLOG.a();
                    KickedDialog kickedDialog = new KickedDialog(getContext());
                    kickedDialog.setMessage(obj.toString());
                    kickedDialog.show();
                    connected = false;
                    setLoadingVisible(true);
                    break;
                case 2:
                    RoomManager.getInstance().leave();
                    DelayedToast.showToastDelayed(obj.toString());
                    showActivityBar();
                    break;
            }
        }
    };

    //进房间后，房间的直播状态
    private MessageCallback liveStateListener = new MessageCallback() {
        @Override
        public void onMessage(int msg, int stat, int arg2, Object obj) {
            // stat : 0 成功 1 异常 2 连接失败
            DLOG.a();
            // stat 1 starts at most one rejoin at a time; stat 2 shows the connect error; any
            // other value only dismisses loading.
            switch (stat) {
                case 0:
                    connected = true;
                    setLoadingVisible(true);
                    break;
                case 1:
                    connected = false;
                    // joinPending stays set until roomLiveListener, joinResponseListener or
                    // showError clears it, so repeated lost-connection messages do nothing more.
                    if (!joinPending) {
                        joinPending = true;
                        DLOG.a();//重新进入房间，显示loading界面
                        if (RoomManager.getInstance().visible) {
                            if (loadingDialog == null) {
                                createLoadingDialog();
                            }
                            loadingDialog.show();
                            loadingDialog.showLoading();
                        }
                        // 尝试执行重新进入房间

                        // 先清理自己，防止被其他人看到闪烁，清理成功后，接收到进入房间再进行重置
                        headerView.clearPhotos();
                        headerView.lyricProgress.setProgress(10);
                        // Sending stops only when this user is publishing; listening stops in
                        // every case.
                        if (RoomManager.getInstance().isMyPublish()) {
                            VoiceRoomEngine.getInstance().stopSending();
                        }
                        VoiceRoomEngine.getInstance().stopListening();
                        headerView.clearLyric();
                    }

                    break;
                case 2: // 连接失败
                    connected = false;
                    showError(RT
                            .getString(R.string.room_live_error_connect_fail));
                    break;
                default:
                    DLOG.a();
                    setLoadingVisible(true);
                    break;
            }
        }
    };

    private MessageCallback roomLiveListener = new MessageCallback() {//进入房间后，开始直播
        @Override
        public void onMessage(int msg, int stat, int arg2, Object obj) {
            DLOG.a();
            // Ends any pending rejoin and marks the room connected.
            joinPending = false;
            connected = true;
            setLoadingVisible(false);
            LiveModel live = RoomManager.getInstance().live;
            RoomModel roomModel = RoomManager.getInstance().room;
            DLOG.a();
            // When RoomManager holds no room, pendingRoom from handleJoinRoom is used; if that is
            // null too, the method returns before asking for room info.
            if (roomModel == null) {
                roomModel = pendingRoom;
            }
            if (roomModel == null) {
                if (null == pendingRoom)
                    return;
                RoomManager.getInstance().room = pendingRoom;
                roomModel = RoomManager.getInstance().room;
            }
            String idInfo = roomModel.id + "";
            DLOG.a();
            RoomController.instance.getRoomInfo(roomModel.id);

            // RoomManager.user is read without a null check, so it must be set by the time the
            // room goes live.
            int myId = RoomManager.getInstance().user.id;

            VoiceRoomEngine.getInstance().startListening();

            // The publisher's voice is enabled only for a publisher with a positive id who is not
            // this user.
            if (live != null && live.publisher != null && live.publisher.id > 0
                    && live.publisher.id != myId) {
                VoiceRoomEngine.getInstance().enableSinger(live.publisher.id);
            }
            FlowerCountdown.getInstance().onJoinRoomSuccess();
            DLOG.a();
        }
    };

    /**
     * Removes views from the navigator by type RoomView with the flag true and posts message 50000
     * with no data; the failure paths of this page and of PreRoomCallback end here.
     */
    @Override
    final protected void showActivityBar() {
        super.showActivityBar();
        BaseActivity activity = (BaseActivity) getContext();
        activity.getNavigator().removeViewsAfterType(RoomView.class, true);
        DLOG.a();
        MessageDispatcher.getInstance().post(
                50000, 0, 0, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        DLOG.a();
        super.onDetachedFromWindow();
        DLOG.a();
    }

    private MessageCallback joinResponseListener = new MessageCallback() { // 进入房间后的处理，拒绝进入，或者进入房间成功后的消息
        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {
            // err : 0 成功，-3 鉴权失败，-5 人满，-6 黑名单
            DLOG.a();
            // Only a JSONObject payload is handled; anything else leaves joinPending and loading
            // as they were.
            if (!(obj instanceof JSONObject)) {
                return;
            }
            JSONObject rs = (JSONObject) obj;
            // Any handled response ends the pending rejoin and dismisses loading.
            joinPending = false;
            setLoadingVisible(true);
            DLOG.a();
            String defaultMsg = RT
                    .getString(R.string.room_live_error_join_fail);
            if (rs == null) {
                showError(defaultMsg);
            } else {
                JSONObject jsonMsg = rs.optJSONObject("");
                if (jsonMsg == null) {
                    showError(defaultMsg);
                } else {
                    // optInt gives 0 when err is absent, and 0 is handled as success.
                    int error = jsonMsg.optInt("err");
                    String msg = jsonMsg.optString("");

                    // Codes 0 and -4 keep the page open; -3, -5 and -6 toast the server message or
                    // a specific fallback; -1 and any other code toast only a non-empty message;
                    // every code except 0 and -4 closes the page.
                    switch (error) {
                        case -1:
                            if (StringUtil.isNotEmpty(msg)) {
                                DelayedToast.showToastDelayed(msg);
                            }
                            showActivityBar();
                            break;
                        case -4:
                        case 0:
                            break;
                        case -6:
                            DelayedToast.showToastDelayed(StringUtil
                                    .isEmpty(msg) ? RT
                                    .getString(R.string.room_live_error_connect_black_fail)
                                    : msg);
                            showActivityBar();
                            break;
                        case -5:
                            DelayedToast.showToastDelayed(StringUtil
                                    .isEmpty(msg) ? RT
                                    .getString(R.string.room_live_error_connect_full_fail)
                                    : msg);
                            showActivityBar();
                            break;
                        case -3:
                            DelayedToast.showToastDelayed(StringUtil
                                    .isEmpty(msg) ? RT
                                    .getString(R.string.room_live_error_connect_auth_fail)
                                    : msg);
                            showActivityBar();
                            break;
                        default:
                            if (StringUtil.isNotEmpty(msg)) {
                                DelayedToast.showToastDelayed(msg);
                            }
                            showActivityBar();
                            break;
                    }

                }
            }


        }
    };

    //调用房间活动的广播
    private MessageCallback orderListener = new MessageCallback() {
        @Override
        public void onMessage(final int msg, int arg1, int arg2, Object obj) {
            // The activity is captured when the message arrives, not when the runnable runs 100 ms
            // later.
            final BaseActivity activity = BaseActivity.currentActivity;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 60020 also switches to the third tab and posts 5003 with "order"; both codes
                    // then drop views above the room and press back if the room still is not on
                    // top.
                    if( msg != 60025 ){
                        tabView.selectTab(2);
                        MessageDispatcher.getInstance().post(5003, 0, 0, "order" );
                    }
                    ViewStackManager navigator = activity.getNavigator();
                    if (navigator != null) {
                        navigator.removeViewsAfter(RoomView.class);
                        if (!(navigator.getCurrentView() instanceof RoomView)) {
                            activity.onBackPressed();
                        }
                    }
                }
            }, 100);
        }
    };

    //用户进入房间的通知
    private MessageCallback userEnterListener = new MessageCallback() {

        // Message 1001 with register 0: after 500 ms, a missing or guest user stops listening when
        // there is a publisher, drops the socket connection and reruns handleJoinRoom with the
        // saved parameters.
        @Override
        public void onMessage(int msg, int register, int count, Object obj) {
            if (register == 0 && !fromGuest) {
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        DLOG.a();
                        UserModel user = RoomManager.getInstance().user;
                        if (user == null || user.isGuest) {//进入房间时，发现无登录，重新进入连接
                            LiveModel model = RoomManager.getInstance().live;
                            if (model != null && model.publisher != null
                                    && model.publisher.id > 0) {
                                VoiceRoomEngine.getInstance().stopListening();
                            }
                            SocketSession client = SocketManager.getInstance().getClient();
                            ListenableFuture<SocketSession> future = SocketManager.getInstance().getConnectFuture();
                            SocketManager.getInstance().disconnect(client, future);

                            DLOG.a();
                            if (roomParam != null) {
                                RoomManager.getInstance().roomInfoLoaded = false;

                                DLOG.a();
                                handleJoinRoom(roomParam);
                            }
                        } else {
                            DLOG.a();
                        }

                    }
                }, 500);
            }
        }
    };

    /**
     * True while a rejoin started by liveStateListener is in progress.
     */
    private boolean joinPending = false;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Moves the tab strip by a third of the screen width per page, negated for scrollTo; for
        // width 1080, position 1 and offset 0.5 it calls scrollTo(-540, 0).
        tabView.scrollTo(-(int) ((this.getResources().getDisplayMetrics().widthPixels / 3) * (position + positionOffset)), 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Swipe path: keeps currentPage, the page contents and the selected tab in step with the
     * pager.
     */
    @Override
    public void onPageSelected(int position) {
        DLOG.a();
        RoomView.currentPage = position;//静态变量，记录当前tab在哪
        pagerView.refreshPage(position);
        if (tabView != null) {
            tabView.selectTab(position);
        }
    }

    private MessageCallback countListener = new MessageCallback() {//发言后不在底部界面，切出其界面，显示的发言数

        @Override
        public void onMessage(int msg, int count, int arg2, Object obj) {
            DLOG.a();
            // The unread count arrives in arg1.
            footerView.setUnreadCount(count);
        }
    };

    /**
     * Message 60028: a non-empty title restarts the scrolling banner; a null or empty title keeps
     * the old text. The context must be an Activity.
     */
    private MessageCallback titleListener = new MessageCallback() {
        @Override
        public void onMessage(int msg, int arg1, int arg2, Object obj) {
            String title = obj == null ? "" : obj.toString();
            DLOG.a();
            if (StringUtil.isNotEmpty(title)) {
                autoScrollText.setText(title);
                autoScrollText.initScroll(((Activity) getContext())
                        .getWindowManager());
                autoScrollText.startScroll();
            }
        }
    };
    private AutoScrollTextView autoScrollText;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {//点击界面，弹出隐藏键盘
        // Any touch outside the footer hides the keyboard and returns the footer to toolbar mode;
        // the event is still dispatched normally.
        if (!CommonUtil.isTouchInView(ev, footerView)) {
            DLOG.a();
            CommonUtil.hideKeyboard((BaseActivity) this.getContext());
            footerView.showToolbarMode(); // hide soft keyboard

        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final void resume() {

        super.resume();
        DLOG.a();
    }

    @Override
    protected final void onShow() {
        super.onShow();
        DLOG.a();
        // Marks the room visible; the dialog and toast code in this page and in PreRoomCallback
        // checks this before acting.
        RoomManager.getInstance().visible = true;
        CommonUtil.setKeyboardAdjustMode(true, getContext());
        headerView.pausePhotoShow();
    }

    @Override
    public final void onPause() {
        super.onPause();
        DLOG.a();
        // Cleared on pause, so results that arrive while the page is hidden skip their dialogs and
        // toasts.
        RoomManager.getInstance().visible = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // 键盘弹出的敏感区域判断，判断的是bottom
        int translateY = bottom < (fullHeight - 10) ? headerOffset : 0;
        int contentHei = bottom - tabHeight - footerHeight - translateY;
        // Keyboard open: the pager gets what remains below the visible header strip, e.g. bottom
        // 1000, tab 100, footer 150 and offset 132 give 618 px; closed: contentHeight.
        int offset = (translateY == 0) ? contentHeight : contentHei;

        pagerContainer.getLayoutParams().height = offset;
        pagerView.getLayoutParams().height = offset;

        // With the keyboard open the whole layout moves up so only headerOffset of the header
        // stays on screen, e.g. 132 - 600 gives top -468.
        top = bottom >= fullHeight ? 0 : translateY - headerHeight;
        DLOG.a();
        if (null != layoutView) {
            layoutView.layout(left, top, right, bottom);
            if (changed && null != pagerView) {
                // After a changed layout the current page is refreshed 800 ms later.
                UiThread.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != pagerView)
                            pagerView.getCurrentPage().refresh();
                    }
                }, 800);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, final int oldHeight) {
        // Runs 100 ms later; a view that was shorter than fullHeight before this change is taken
        // as the keyboard closing, so toolbar mode and the full content height come back,
        // otherwise the footer switches to input mode.
        UiThread.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (oldHeight < fullHeight) {
                    footerView.showToolbarMode(); // hide soft keyboard
                    DLOG.a();
                    pagerContainer.getLayoutParams().height = contentHeight;
                    pagerView.getLayoutParams().height = contentHeight;
                    invalidate(); // force refresh
                } else {
                    footerView.showInputMode();
                }
            }
        }, 100);

    }
}
