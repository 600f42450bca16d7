/*
 * Home-hall header that combines an auto-scrolling banner gallery and its page indicator with four
 * buttons: online friends, glance history, rank list and my room. Banner data arrives through
 * setTickers. The friend count, the auto-scroll state and the room id arrive either through
 * MessageDispatcher callbacks added by registerListeners or through the owner calling
 * refreshFriendsNum and refreshMyRoom. The tickers list is read on selection, which reports each
 * banner's first appearance once and moves the indicator, while onItemClick reads the model from
 * the gallery adapter. myRoomId, set by initViews, roomExistListener and refreshMyRoom, decides
 * both the room button's text and whether a tap joins a room or creates one.
 */
package com.quavatro.ui.view.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.AreaCatalog;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.api.OnlineFriendsApi;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.open.FunctionController;
import com.quavatro.core.open.NotSupportFunctionException;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.TickerModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.view.home.hall.TickerAdapter;
import com.quavatro.ui.widget.CustomBaseViewLinear;
import com.quavatro.ui.widget.DMGallery;
import com.quavatro.ui.widget.DMSlidingIndicator;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TickerView extends CustomBaseViewLinear implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {
    private final String TAG = "TickerView";
    private View tickerLayout;
    private DMGallery gallery;
    private DMSlidingIndicator galleryIndicator;
    private View onlineFriendsButton;
    private TextView onlineFriendsNum;
    private View glanceHistoryButton;
    private View rankListButton;
    private View myRoomButton;
    private TextView myRoomText;

    public TickerView(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.main_hall_ticker;
    }

    @Override
    protected final void initViews() {
        gallery = (DMGallery) findViewById(R.id.gallery);
        galleryIndicator = (DMSlidingIndicator) findViewById(R.id.gallery_indicator);
        tickerLayout = findViewById(R.id.layout);
        int maxWidth = getResources().getDisplayMetrics().widthPixels;
        // The gallery height is a fraction of the screen width, with the width used as both base
        // and parent base; a fraction of 0.4 on a 1080-pixel-wide screen gives 432.
        mTickerHeight = (int) getResources().getFraction(R.fraction.ticker_ratio, maxWidth, maxWidth);
        DLOG.log();

        ((RelativeLayout.LayoutParams) gallery.getLayoutParams()).height = mTickerHeight;
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);
        onlineFriendsButton = findViewById(R.id.btn_online_friends);
        onlineFriendsButton.setOnClickListener(this);
        onlineFriendsNum = (TextView) findViewById(R.id.txt_online_friends_num);
        glanceHistoryButton = findViewById(R.id.btn_glance_history);
        glanceHistoryButton.setOnClickListener(this);
        rankListButton = findViewById(R.id.btn_ranklist);
        rankListButton.setOnClickListener(this);
        myRoomButton = findViewById(R.id.btn_myroom);
        myRoomButton.setOnClickListener(this);
        myRoomText = (TextView) findViewById(R.id.txt_myroom);
        // The room id starts from AccountManager.myRoomId. roomExistListener and refreshMyRoom
        // replace it later.
        myRoomId = AccountManager.myRoomId;
    }

    /**
     * Callers pair this with unregisterListeners; detaching from the window does not remove these
     * registrations. Three ids share tickerCountListener, so any of them sets the friend count
     * from arg1.
     */
    public final void registerListeners() {
        MessageDispatcher.getInstance().register(3026, tickerLoopListener);
        MessageDispatcher.getInstance().register(1001, tickerCountListener);
        MessageDispatcher.getInstance().register(1002, tickerCountListener);
        MessageDispatcher.getInstance().register(80060, tickerCountListener);
        MessageDispatcher.getInstance().register(50090, roomExistListener);
    }

    public final void unregisterListeners() {
        MessageDispatcher.getInstance().unregister(3026, tickerLoopListener);
        MessageDispatcher.getInstance().unregister(1001, tickerCountListener);
        MessageDispatcher.getInstance().unregister(1002, tickerCountListener);
        MessageDispatcher.getInstance().unregister(80060, tickerCountListener);
        MessageDispatcher.getInstance().unregister(50090, roomExistListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * Always reports no focusable descendants, whatever the focusability of its buttons.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }

    private MessageCallback tickerLoopListener = new MessageCallback() {


        @Override
        public void onMessage(int wId, int arg1, int arg2, Object obj) {
            DLOG.log();
            // An arg1 of 1 resumes auto-scroll; any other value pauses it.
            if (arg1 == 1) {
                startLoop();
            } else {
                stopLoop();
            }
        }
    };

    /**
     * Computed once in initViews and handed to the TickerAdapter that setTickers creates.
     */
    private int mTickerHeight;


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        DLOG.log();
        if (0 == position) {
            gallery.setSelection(0);
        }
        // Gallery positions can exceed the list size and wrap by modulo, so position 7 with 3
        // tickers maps to banner 1; with no tickers the indicator gets 0.
        int pos = AppHelper.isNotEmptyList(tickers) ? position % tickers.size() : 0;
        // buryPoint
        if (AppHelper.isNotEmptyList(tickers)) {
            final TickerModel model = tickers.get(pos);
            String lid = model.lid;
            String llabel = model.llabel;
            // buriedLids lives as long as this view, so each non-empty lid fires one appear event
            // per view instance, however often its banner comes around.
            boolean hasBuried = buriedLids.contains(lid);
            DLOG.log();
            if (!TextUtils.isEmpty(lid) && !hasBuried) {
                buriedLids.add(lid);
                TCAgent.onEvent(getContext(), lid + "_appear", llabel);
            }
        }

        galleryIndicator.setCurrent(pos);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {


    }

    private ArrayList<String> buriedLids = new ArrayList<String>();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Below FROYO the ticker layout is placed by hand against the bottom: with this view 500
        // pixels tall and the ticker 120 tall, the ticker spans 380 to 500.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            int top1 = getMeasuredHeight() - tickerLayout.getMeasuredHeight();
            tickerLayout.layout(left, top1, right, getMeasuredHeight());
        }
    }

    private TickerAdapter adapter;

    /**
     * Read by onItemSelected for analytics and the indicator position; null after clearFriendsNum.
     */
    private List<TickerModel> tickers;

    public final void setTickers(ArrayList<TickerModel> tickers) {

        this.tickers = tickers;

        // The first call creates the adapter and attaches it. Later calls reuse the stored adapter
        // and notify it, which relies on adapter being set whenever the gallery has one.
        if (null == gallery.getAdapter()) {
            adapter = new TickerAdapter(getContext(), mTickerHeight);
            adapter.setItems(tickers);
            gallery.setAdapter(adapter);
        } else {
            adapter.setItems(tickers);
            adapter.notifyDataSetChanged();
        }
        // A null list gives the indicator a count of 0, and every call moves the indicator back to
        // index 0.
        int size = this.tickers == null ? 0 : this.tickers.size();
        galleryIndicator.setCount(size);
        galleryIndicator.setCurrent(0);

    }

    public final void startLoop() {
        gallery.startAutoScroll();
    }

    public final void stopLoop() {
        gallery.pauseAutoScroll();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The model comes from the gallery's adapter; a null item is skipped.
        TickerModel model = (TickerModel) parent.getItemAtPosition(position);
        if (null != model) {

            // Click events are reported only for banners with a non-empty lid, tagged with its
            // llabel.
            if (!TextUtils.isEmpty(model.lid)) {
                TCAgent.onEvent(getContext(), model.lid + "_click", model.llabel);
            }
            String linkText = "onItemClick:model.link:" + model.link;
            DLOG.log();
            // Links with the "quavatro" scheme go to FunctionController, and an unsupported
            // function only prints a stack trace. Any other link opens as a web page with an empty
            // title.
            Uri uri = Uri.parse(model.link);
            if ("quavatro".equals(uri.getScheme())) {
                Intent intent = new Intent();
                intent.setData(uri);
                try {
                    FunctionController.getInstance().dispatch(getContext(), intent);
                } catch (NotSupportFunctionException e) {
                    e.printStackTrace();
                }
            } else {
                Navigator.openWebPage(getContext(), "", model.link);
            }
        }
    }

    /**
     * Holds the time of the last refresh that passed the throttle, not the time of the last call.
     */
    private long lastRefreshTime = 0;

    public final void refreshFriendsNum() {
        long newTime = System.currentTimeMillis();
        long lastTime = lastRefreshTime;
        String refreshText = "refreshFriendsNum:newTime:" + newTime + "lastTime:" + lastTime + "isLogin:" + AccountManager.getInstance().isLoggedIn();
        DLOG.log();
        // One-second throttle: a call at 5000 ms refreshes, one at 5400 ms is skipped, and one at
        // 6000 ms refreshes again. Logged-in users get a server request whose result goes to
        // onlineFriendsCallback; others see a count of 0 right away.
        if (newTime - lastRefreshTime >= 1000) {
            if (AccountManager.getInstance().isLoggedIn()) {
                OnlineFriendsApi.getFriendDetail(AccountManager.getInstance().currentUserId(), this.onlineFriendsCallback);
            } else {
                int num = 0;
                DLOG.log();
                showFriendsNum(num);
            }
            lastRefreshTime = newTime;
        }

    }

    /**
     * Last shown count, reused when a request fails or returns no JSON.
     */
    private int onlineFriendsCount = 0;

    private String onlineFriendsLabel = RT.getString(R.string.main_disconver_friend);

    private void showFriendsNum(int friendNum) {
        DLOG.log();
        onlineFriendsCount = friendNum;
        // Zero shows the bare label; 3 shows the label followed by (3).
        onlineFriendsNum.setText(0 == friendNum ? onlineFriendsLabel : onlineFriendsLabel + "(" + friendNum + ")");
    }

    public final void clearFriendsNum() {
        // Passes null to setTickers, which gives the adapter null and sets the indicator count to
        // 0.
        setTickers(null);
    }

    private BaseCallback onlineFriendsCallback = new BaseCallback() {
        @Override
        public void onStart() {}

        @Override
        public void onError(int errcd, String msg, int errpos) {
            DLOG.log();

            // On error the previous count is shown again rather than 0.
            showFriendsNum(onlineFriendsCount);
        }

        @Override
        public void onJson(JSONObject json, int errpos) {
            DLOG.log();

            if (null == json) {
                showFriendsNum(onlineFriendsCount);
            } else {
                // A response without online_friends_num counts as 0.
                onlineFriendsCount = json.optInt("online_friends_num", 0);
                showFriendsNum(onlineFriendsCount);
            }
        }
    };

    private MessageCallback tickerCountListener = new MessageCallback() {
        @Override
        public void onMessage(int wId, int arg1, int arg2, Object obj) {
            // arg1 is taken directly as the online-friend count.
            showFriendsNum(arg1);
        }
    };

    @Override
    public void onClick(View v) {
        // Three buttons cast the context to BaseActivity for navigation. The room and friends
        // buttons first pass requireLogin and do nothing if it returns false.
        switch (v.getId()) {
            case R.id.btn_glance_history :
                Navigator.openGlanceHistory((BaseActivity) getContext());
                break;
            case R.id.btn_ranklist :
                Navigator.openRankList((BaseActivity) getContext());
                break;
            case R.id.btn_myroom :
                if (AccountManager.getInstance().requireLogin(getContext())) {
                    // A positive room id joins that room with the default area code; 0 or a
                    // negative id opens room creation.
                    if (myRoomId > 0) {
                        Navigator.joinRoom(getContext(), myRoomId, 0, "", AreaCatalog.getInstance().defaultAreaCode);
                    } else {
                        Navigator.openCreateRoom(getContext());
                    }
                }
                break;
            case R.id.btn_online_friends :
                if (AccountManager.getInstance().requireLogin(getContext())) {
                    Navigator.openOnlineFriends((BaseActivity) getContext());
                }
                break;

            default :
                break;
        }
    }

    private int myRoomId = 0;// 房间ID。
    private MessageCallback roomExistListener = new MessageCallback() {
        @Override
        public void onMessage(int wId, int arg1, int arg2, Object obj) {
            // arg1 carries the room id; this replaces the value from initViews or refreshMyRoom
            // and updates the button text.
            int roomId = arg1;
            DLOG.log();
            myRoomId = roomId;
            showMyRoomText(myRoomId);
        }
    };


    public final void refreshMyRoom() {
        // Reloads the id from AccountManager.myRoomId, overwriting any value that a room message
        // delivered.
        myRoomId = AccountManager.myRoomId;
        showMyRoomText(myRoomId);


    }

    private void showMyRoomText(int roomId) {
        // Positive ids show the my-room text, and 0 or negative ids show the open-room text,
        // matching the join-or-create choice in onClick.
        myRoomText.setText(RT.getString(roomId > 0  ? R.string.userhome_myroom : R.string.userhome_openroom));
    }
}
