/*
 * Shows a one-to-one chat page: a message list plus an input bar that sends text and voice
 * messages through MessageController. enter() reads the MessageParam, picks which controls are
 * visible from peerType and the room check, resets unread counts and starts the first history
 * load; pull-to-refresh then prepends older pages. Dispatcher callbacks append new messages,
 * update send status, resend messages and refresh the unread badge on the back button. The
 * messages list, loadedCount and lastShowTime are shared by all loaders, and touch tracking
 * decides whether incoming messages scroll the list to the end.
 */
package com.quavatro.ui.view.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.ChatSpecialConfig;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.e.observer.DataObserver;
import com.quavatro.core.e.store.MessageOverViewStore;
import com.quavatro.core.e.store.MessageStore;
import com.quavatro.core.logic.message.MessageController;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.model.message.MessageModel;
import com.quavatro.data.model.message.MessageOverViewModel;
import com.quavatro.data.model.message.MessageParam;
import com.quavatro.data.model.message.VoiceModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.infrastructure.voice.VoicePlayer;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.dialog.MulitButtonsDialog;
import com.quavatro.ui.view.chat.cell.MessageCell;
import com.quavatro.ui.view.chat.record.ChatVoiceFragment;
import com.quavatro.ui.widget.DMEditText;
import com.quavatro.ui.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.ui.widget.refreshlistview.RefreshableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 个人聊天窗口
 */
public class PrivateChatView extends NavPage
        implements TextWatcher, View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemLongClickListener {

    private ImageView voiceModeButton;
    private View specialTypeContainer;
    private ChatVoiceFragment voiceRecorder;
    private View bottomBar;
    private View headerLayout;
    private ReflectCellAdapter<MessageModel> messageAdapter;
    private List<MessageModel> messages;
    private UserModel peerUser;
    private UserModel selfUser;
    /**
     * True once the pre-draw listener has captured the view heights; later draw passes skip the
     * capture.
     */
    private boolean measured;
    private int typeSelectHeight;
    private int minHeightPx;
    private int headerHeight;
    private Button backButton;
    private TextView titleView;
    private ImageView settingsButton;
    private PullToRefreshListView listView;
    private View messageContainer;
    private View typeSelectContainer;
    DMEditText inputEdit;
    private Button sendButton;
    private ImageView textModeButton;
    /**
     * Compared against loadedCount to tell whether a history load is the first page, which is the
     * only case that jumps the list to its end.
     */
    private final int pageSize = 10;
    /**
     * Count of messages loaded or added so far; passed to loadLocalMessages on each history
     * request and raised by every loader and by each send.
     */
    private int loadedCount = 0;
    /**
     * Time of the last message given a visible timestamp; a later message shows its time only when
     * it is more than 300 past this value.
     */
    private long lastShowTime = 0;
    /**
     * Delay in milliseconds after a touch ends before hideHandler sets atBottom back to true.
     */
    private int hideDelayMs = 5000;
    // 0 means no peer type; 1 and 2 enable the input area
    private int peerType = 0;
    /**
     * Set while a history load is in flight so repeated refresh pulls start no second load;
     * historyCallback clears it.
     */
    private boolean historyRequested = false;
    /**
     * When true, loadNewMessages scrolls to the end after appending; onTouch and hideHandler keep
     * it up to date.
     */
    private boolean atBottom = false;

    public PrivateChatView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        inflateLayout(com.quavatro.R.layout.chat_private);
        viewParam = getViewParam();
        backButton = (Button) findViewById(com.quavatro.R.id.back);
        titleView = (TextView) findViewById(com.quavatro.R.id.title);
        settingsButton = (ImageView) findViewById(com.quavatro.R.id.goto_set_msg);
        listView = (PullToRefreshListView) findViewById(com.quavatro.R.id.listview);
        messageContainer = findViewById(com.quavatro.R.id.msg_container);
        typeSelectContainer = findViewById(com.quavatro.R.id.msg_type_select_container);
        inputEdit = (DMEditText) findViewById(com.quavatro.R.id.et_msg);
        sendButton = (Button) findViewById(com.quavatro.R.id.btn_send);
        textModeButton = (ImageView) findViewById(com.quavatro.R.id.btn_set_mode_text);
        voiceModeButton = (ImageView) findViewById(com.quavatro.R.id.btn_set_mode_voice);
        specialTypeContainer = findViewById(com.quavatro.R.id.chat_specialtype_container);
        voiceRecorder = new ChatVoiceFragment();
        bottomBar = findViewById(com.quavatro.R.id.msg_bottom);
        headerLayout = findViewById(com.quavatro.R.id.lay_header);

        // The input box, type bar, settings, send and voice buttons start hidden; enter and text
        // changes reveal them.
        messageContainer.setVisibility(View.GONE);
        typeSelectContainer.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        voiceModeButton.setVisibility(View.GONE);

        titleView.setText(viewParam.title);
        backButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        textModeButton.setOnClickListener(this);
        voiceModeButton.setOnClickListener(this);
        // Marks the page as showing, which makes unreadCountListener recount from the store
        // instead of using the posted count.
        showing = true;
        messages = new ArrayList<MessageModel>();
        messageAdapter = new ReflectCellAdapter<MessageModel>(MessageCell.class);
        messageAdapter.setItems(messages);
        // The adapter holds the same list object as messages, so list changes appear after
        // notifyDataSetChanged.
        listView.setAdapter(messageAdapter);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemLongClickListener(this);
        listView.setOnTouchListener(this);
        inputEdit.setOnFocusChangeListener(focusListener);
        inputEdit.addTextChangedListener(this);
        // Heights are read on the first pre-draw, after layout has measured the views;
        // onSizeChanged later relies on screenHeight.
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!measured) {
                    measured = true;
                    screenHeight = getMeasuredHeight();
                    listHeight = listView.getMeasuredHeight();
                    typeSelectHeight = typeSelectContainer.getMeasuredHeight();
                    inputHeight = messageContainer.getMeasuredHeight();
                    headerHeight = headerLayout.getMeasuredHeight();
                    // 60dp converted to pixels, e.g. 150 at a density of 2.5.
                    minHeightPx = (int) (60.0F * getResources().getDisplayMetrics().density);
                    DLOG.trace();
                }
                return true;
            }
        });
        // 50070: voice recorded, 50082: reload messages, 50083: send status changed, 50080: unread count changed
        MessageDispatcher.getInstance().register(50070, voiceListener);
        MessageDispatcher.getInstance().register(50082, reloadListener);
        MessageDispatcher.getInstance().register(50083, sendStatusListener);
        MessageDispatcher.getInstance().register(50080, unreadCountListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        MessageDispatcher.getInstance().unregister(50070, voiceListener);
        MessageDispatcher.getInstance().unregister(50082, reloadListener);
        MessageDispatcher.getInstance().unregister(50083, sendStatusListener);
        // Detaching resets the shared ChatSpecialConfig index and stops any voice playback still
        // running from this page.
        ChatSpecialConfig.getInstance().index = 0;
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void enter() {
        MessageController.initialized = true;
        MessageDispatcher.getInstance().post(50089, 0, 0, null);

        // A copy of the account user; messages with fromType 2 are attributed to it.
        selfUser = AccountManager.getInstance().copyUser();
        MessageParam param = (MessageParam) getViewParam().data;
        if (param != null && param.peer != null) {
            peerType = param.peer.peerType;
            // peerType 1 shows the settings button and the input area, 2 shows the input area
            // without settings, and any other value leaves both hidden as onInit set them.
            if (peerType == 1) {
                settingsButton.setVisibility(View.VISIBLE);
                messageContainer.setVisibility(View.VISIBLE);
                typeSelectContainer.setVisibility(View.VISIBLE);
            }
            if (peerType == 2) {
                settingsButton.setVisibility(View.GONE);
                messageContainer.setVisibility(View.VISIBLE);
                typeSelectContainer.setVisibility(View.VISIBLE);
            }
            // With no active room the voice-mode button is shown; with one, the whole type-select
            // bar stays hidden.
            if (!RoomManager.getInstance().hasRoom()) {
                voiceModeButton.setVisibility(View.VISIBLE);
            } else {
                typeSelectContainer.setVisibility(View.GONE);
            }
            peerUser = param.peer.user;
            // Without both users no unread reset, title update or history load happens.
            if (peerUser == null || selfUser == null) {
                return;
            }
            MessageOverViewStore store = new MessageOverViewStore(this.getContext());
            // This conversation's unread count is cleared first, so the total read next excludes
            // it.
            store.resetUnread(peerUser.id, selfUser.id);
            int unread = store.getUnreadCount(selfUser.id);
            // An empty nickname falls back to the peer stored in the conversation overview.
            if (StringUtil.isEmpty(peerUser.nick_name)) {
                MessageOverViewModel overView = store.getOverView(peerUser.id, selfUser.id);
                if (overView != null && overView.peerUser != null) {
                    peerUser = overView.peerUser;
                }
            }
            if (unread > 0) {
                backButton.setText("(" + unread + ")");
            } else {
                backButton.setText("");
            }
            titleView.setText(AppHelper.getNickNameOrDefault(peerUser.nick_name, peerUser.user_id));
            MessageDispatcher.getInstance().post(50080, unread, 0, null);
            // First history load; loadedCount starts at 0 on a fresh page.
            MessageController.instance.loadLocalMessages(loadedCount, selfUser.id, peerUser.id, historyCallback);
            // A message carried in the param is sent right away and appended through sendCallback.
            if (StringUtil.isNotEmpty(param.message)) {
                MessageController.instance.sendTextMessage(param.message, peerUser, sendCallback);
            }
            if (peerType == 1) {
                // Opens the keyboard 100 ms later through ShowKeyboardTask.
                UiThread.mainHandler.postDelayed(new ShowKeyboardTask(this), 100);
            }
            MessageDispatcher.getInstance().unregister(50085, resendListener);
            MessageDispatcher.getInstance().register(50085, resendListener);
        }

    }

    @Override
    public void resume() {
        DLOG.trace();
        super.resume();
        MessageController.initialized = true;
        // resume and onPause pair up the resend and unread listeners, so they get events only
        // while the page is active.
        MessageDispatcher.getInstance().register(50085, resendListener);
        MessageDispatcher.getInstance().register(50080, unreadCountListener);
    }

    @Override
    public void onPause() {
        DLOG.trace();
        super.onPause();
        MessageDispatcher.getInstance().unregister(50085, resendListener);
        MessageDispatcher.getInstance().unregister(50080, unreadCountListener);
    }

    /**
     * synchronized plus historyRequested allow one history load at a time; a pull while one is
     * pending does nothing.
     */
    private synchronized void loadHistory() {
        if (historyRequested) return;
        historyRequested = true;
        if (peerUser != null && selfUser != null) {
            MessageController.instance.loadLocalMessages(loadedCount, selfUser.id, peerUser.id, historyCallback);
        }
    }

    DataObserver<List<MessageModel>> historyCallback = new DataObserver<List<MessageModel>>() {
        @Override
        public void onDeleted(List<MessageModel> result) {
            DLOG.trace();
            historyRequested = false;
            if (result == null || result.size() == 0)
                return;
            Collections.reverse(result);
            int index = 0;
            for (MessageModel model : result) {
                // The first of each batch always shows its time, later ones only when more than
                // 300 after the last shown; e.g. times 1000, 1200, 1400 show at 1000 and 1400,
                // since 1200 is only 200 after.
                if (model.time - lastShowTime > 300 || index == 0) {
                    model.showTime = true;
                    lastShowTime = model.time;
                }
                index++;
                // fromType 2 marks a message as the user's own; any other value is attributed to
                // the peer.
                if (model.fromType == 2) {
                    model.fromUser = selfUser;
                } else {
                    model.fromUser = peerUser;
                }
            }
            loadedCount += result.size();
            messages.addAll(0, result);
            messageAdapter.notifyDataSetChanged();
            int count = messageAdapter.getCount();
            // Only the first page jumps to the end: a first load of 10 gives loadedCount 10, which
            // is at most pageSize, while a second load of 10 makes 20 and keeps the user's scroll
            // position.
            if (loadedCount <= pageSize) {
                listView.setSelectionFromTop(count, 0);
            }
        }

        @Override
        public void onSaved(List<MessageModel> models) {

        }
    };

    DataObserver<MessageModel> sendCallback = new DataObserver<MessageModel>() {
        @Override
        public void onDeleted(MessageModel result) {
            String log = "messageid:" + result.primaryId;
            DLOG.trace();
            if (result.time - lastShowTime > 300) {
                result.showTime = true;
                lastShowTime = result.time;
            }
            messages.add(result);
            loadedCount++;
            messageAdapter.notifyDataSetChanged();
            int count = messageAdapter.getCount();
            listView.setSelectionFromTop(count, 0);
        }

        @Override
        public void onSaved(MessageModel models) {

        }
    };

    /**
     * Appends messages stored after the newest one shown, then refreshes the unread badge.
     */
    private synchronized void loadNewMessages() {
        if (peerUser == null || selfUser == null) return;
        MessageStore store = new MessageStore(getContext());
        // The last list entry's primaryId bounds the query; 0 is passed when the list is empty.
        int maxMessageId = 0;
        int size = messages.size();
        if (size > 0) {
            maxMessageId = messages.get(size - 1).primaryId;
        }
        List<MessageModel> result = store.queryMessagesByPeer(peerUser.id, selfUser.id, maxMessageId);
        DLOG.trace();
        if (result == null || result.size() == 0)
            return;
        MessageOverViewStore overViewStore = new MessageOverViewStore(getContext());
        // A peer with neither nickname nor user_id is replaced by the overview's stored peer, and
        // the title is refreshed from it.
        if (StringUtil.isEmpty(peerUser.nick_name) && peerUser.user_id == 0) {
            MessageOverViewModel overView = overViewStore.getOverView(peerUser.id, selfUser.id);
            if (overView != null && overView.peerUser != null) {
                peerUser = overView.peerUser;
                titleView.setText(AppHelper.getNickNameOrDefault(peerUser.nick_name, peerUser.user_id));
            }
        }
        for (MessageModel model : result) {
            if (model.time - lastShowTime > 300) {
                model.showTime = true;
                lastShowTime = model.time;
            }
            // Every message from this query is attributed to the peer.
            model.fromUser = peerUser;
            String messageLog = "msg:" + model.content;
            DLOG.trace();
            messages.add(model);
        }
        loadedCount += result.size();
        messageAdapter.notifyDataSetChanged();
        DLOG.trace();
        // The conversation is marked read before the total unread count is taken, so the badge
        // counts only other chats.
        overViewStore.resetUnread(peerUser.id, selfUser.id);
        MessageOverViewStore store2 = new MessageOverViewStore(getContext());
        store2.resetUnread(peerUser.id, selfUser.id);
        int unread = store2.getUnreadCount(selfUser.id);
        DLOG.trace();
        if (unread > 0) {
            backButton.setText("(" + unread + ")");
        } else {
            backButton.setText("");
        }
        // The fresh count is posted as event 50080 so other listeners update as well.
        MessageDispatcher.getInstance().post(50080, unread, 0, null);
        // Scrolls only when the user is at the bottom, so reading older messages is not
        // interrupted.
        if (atBottom) {
            int count = messageAdapter.getCount();
            listView.setSelectionFromTop(count, 0);
        }
        MessageDispatcher.getInstance().post(50081, 4, peerUser.id, null);
    }

    RefreshableListView.OnRefreshListener refreshListener = new RefreshableListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            DLOG.trace();
            loadHistory();
        }
    };

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Any focus change on the input, gained or lost, scrolls to the last message.
            int count = messageAdapter.getCount();
            listView.setSelectionFromTop(count, 0);
        }
    };

    MessageCallback voiceListener = new MessageCallback() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {
            DLOG.trace();
            // A recording is sent only when there is a peer and peerType allows input.
            if (peerUser != null && peerType != 0) {
                VoiceModel model = (VoiceModel) obj;
                if (model != null) {
                    MessageController.instance.sendVoiceMessage(model, peerUser, sendCallback);
                }
            }
        }
    };

    MessageCallback reloadListener = new MessageCallback() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {
            DLOG.trace();
            loadNewMessages();
        }
    };

    MessageCallback sendStatusListener = new MessageCallback() {
        @Override
        public void onMessage(int callbackId, int sendStatus, int templateId, Object obj) {
            // Finds the shown message with the same primaryId, copies the new sendStatus into it
            // and stops at the first match; ids not in the list change nothing.
            MessageModel model = (MessageModel) obj;
            if (model == null || messages == null) return;
            for (MessageModel message : messages) {
                if (message.primaryId == model.primaryId) {
                    DLOG.trace();
                    message.sendStatus = sendStatus;
                    messageAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    };

    MessageCallback resendListener = new MessageCallback() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {
            DLOG.trace();
            MessageModel model = (MessageModel) obj;
            if (peerUser == null || model == null || messages == null || peerType == 0)
                return;
            // The old entry with this primaryId is removed first, so the resent copy appended by
            // sendCallback takes its place instead of appearing twice; types other than text and
            // audio are only removed.
            int primaryId = model.primaryId;
            MessageModel msg = null;
            for (MessageModel message : messages) {
                if (message.primaryId == primaryId) {
                    msg = message;
                    break;
                }
            }
            if (msg != null) {
                messages.remove(msg);
                messageAdapter.notifyDataSetChanged();
            }
            if ("text".equals(model.type)) {
                MessageController.instance.sendTextMessage(model.content, peerUser, sendCallback);
            } else if ("audio".equals(model.type)) {
                MessageController.instance.sendVoiceMessage(model.voice, peerUser, sendCallback);
            }
        }
    };

    MessageCallback unreadCountListener = new MessageCallback() {
        @Override
        public void onMessage(int unReadType, int unRead, int remark, Object obj) {
            DLOG.trace();
            // While the page shows, the posted count is ignored and the total for selfUser is
            // recounted from the store.
            if (showing) {
                MessageOverViewStore store = new MessageOverViewStore(getContext());
                unRead = store.getUnreadCount(selfUser.id);
            }
            if (unRead > 0) {
                backButton.setText("(" + unRead + ")");
            } else {
                backButton.setText("");
            }
        }
    };

    private int screenHeight = 0;
    private int listHeight = 0;
    private int inputHeight = 0;

    /**
     * Text mode hides the voice panel, shows the input box and opens the keyboard after 100 ms;
     * voice mode hides the keyboard and the input box first.
     */
    private void switchInputMode(boolean isText) {
        if (isText) {
            specialTypeContainer.setVisibility(View.GONE);
            messageContainer.setVisibility(View.VISIBLE);
            textModeButton.setImageResource(com.quavatro.R.drawable.message_on_text);
            voiceModeButton.setImageResource(com.quavatro.R.drawable.message_off_mic);
            postDelayed(new Runnable() {
                public void run() {
                    CommonUtil.showKeyboard(getContext(), inputEdit);
                }
            }, 100);
        } else {
            CommonUtil.hideKeyboard(getContext(), inputEdit);
            messageContainer.setVisibility(View.GONE);
            textModeButton.setImageResource(com.quavatro.R.drawable.message_off_text);
            voiceModeButton.setImageResource(com.quavatro.R.drawable.message_on_mic);
            // After 200 ms the voice panel is shown at the height saved in ChatSpecialConfig and
            // filled with the recorder fragment; the context must be a FragmentActivity.
            UiThread.mainHandler.postDelayed(new Runnable() {
                public void run() {
                    specialTypeContainer.setVisibility(View.VISIBLE);
                    specialTypeContainer.getLayoutParams().height = ChatSpecialConfig.getInstance().height;
                    ((FragmentActivity) getContext())
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(com.quavatro.R.id.chat_specialtype_container, voiceRecorder)
                            .commit();
                }
            }, 200);
            // At 250 ms, after the panel has appeared, the list scrolls to the last message.
            postDelayed(new Runnable() {
                public void run() {
                    int count = messageAdapter.getCount();
                    listView.setSelectionFromTop(count, 0);
                }
            }, 250);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back is handed to the activity's back handling; the context must be a BaseActivity.
            case com.quavatro.R.id.back:
                DLOG.trace();
                ((BaseActivity) getContext()).onBackPressed();
                break;

            case com.quavatro.R.id.goto_set_msg:
                if (peerUser != null)
                    Navigator.openActivityWithParam(getContext(), UserSettingsView.class, peerUser);
                break;

            case com.quavatro.R.id.btn_send:
                DLOG.trace();
                // Sends non-empty input only when there is a peer and input is allowed; the field
                // is cleared even if it held nothing.
                if (peerUser != null && peerType != 0) {
                    String inputText = inputEdit.getText().toString();
                    if (!StringUtil.isEmpty(inputText))
                        MessageController.instance.sendTextMessage(inputText, peerUser, sendCallback);
                    inputEdit.setText("");
                }
                break;

            case com.quavatro.R.id.btn_set_mode_text:
                DLOG.trace();
                switchInputMode(true);
                break;

            case com.quavatro.R.id.btn_set_mode_voice:
                DLOG.trace();
                switchInputMode(false);
                break;
        }
    }

    /**
     * Message 1, sent hideDelayMs after a touch ends, marks the list as at the bottom again so new
     * messages resume auto-scrolling.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    atBottom = true;
                    break;
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each touch cancels the pending reset and clears atBottom until the finger lifts.
        hideHandler.removeMessages(1);
        atBottom = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // On release, being within two items of the end counts as at the bottom; e.g. with
                // 20 items and position 18 visible, 18 >= 18 holds.
                if (listView.getLastVisiblePosition() >= messageAdapter.getCount() - 2) {
                    atBottom = true;
                }
                hideHandler.sendEmptyMessageDelayed(1, hideDelayMs);
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            default:
        }
        // Returning false lets the list keep handling the touch for scrolling.
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A shrinking height is taken as the keyboard opening; the lost height minus the type bar
        // height is saved as the voice panel height, e.g. screenHeight 1800, new height 1000 and
        // bar 120 give 680.
        if (h < oldh) {
            DLOG.trace();
            int listViewHeight = screenHeight - h - typeSelectContainer.getLayoutParams().height;
            ChatSpecialConfig.getInstance().height = listViewHeight;
        } else {
            DLOG.trace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // A touch outside the input box and the type bar hides the keyboard and resets the
            // bottom bar to the type bar height.
            if (!CommonUtil.isTouchInView(ev, messageContainer) && !CommonUtil.isTouchInView(ev, typeSelectContainer)) {
                CommonUtil.hideKeyboard(getContext(), inputEdit);
                bottomBar.getLayoutParams().height = typeSelectContainer.getLayoutParams().height;
            }
            // A touch outside the open voice panel and the type bar closes the panel.
            if (specialTypeContainer.getVisibility() == View.VISIBLE && !CommonUtil.isTouchInView(ev, specialTypeContainer) && !CommonUtil.isTouchInView(ev, typeSelectContainer)) {
                specialTypeContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Interception is left to super, so the checks above only react to the touch.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The send button shows only while the input holds text.
        if (StringUtil.isEmpty(s.toString())) {
            sendButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long-press opens a dialog for the pressed message; button 0 copies its content to the
        // clipboard and button 1 deletes it.
        final MessageModel message = (MessageModel) parent.getItemAtPosition(position);
        DLOG.trace();
        if (message != null) {
            final MulitButtonsDialog dialog = new MulitButtonsDialog(getContext());
            dialog.setButtonTexts(new String[]{});
            dialog.setListener(new MulitButtonsDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(int which) {
                    dialog.dismiss();
                    if (which == 0) {
                        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("simple text", message.content));
                    } else if (which == 1) {
                        // Delete removes the message from the list and from MessageStore by
                        // primaryId, and stops the voice player when volcePlayType is 1.
                        if (messages.contains(message)) {
                            messages.remove(message);
                            messageAdapter.notifyDataSetChanged();
                            MessageStore messageStore = new MessageStore(getContext());
                            messageStore.delete(new Integer[]{Integer.valueOf(message.primaryId)});
                            if (message.volcePlayType == 1) {
                                VoicePlayer.getInstance().stop();
                            }
                        }
                    }
                }
            });
            dialog.show();
        }
        // Returning true consumes the long-press so no item click follows.
        return true;
    }

}
