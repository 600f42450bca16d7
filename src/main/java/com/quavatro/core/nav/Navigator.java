/*
 * Opens screens from anywhere in the app through static methods: most build a ViewParam (data,
 * type, index, title or an extras Bundle) and hand it to BaseActivity.navigate for an in-activity
 * page, while others put extras on an Intent and start an activity. A Context passed to the
 * navigate-based methods must be a BaseActivity, since it is cast to one. joinRoom is the
 * asynchronous path: it waits for ConnectionManager's network callback, throttles jumps with the
 * shared lastJumpTime and, when ExecutorManager is busy, schedules a delayed shutdown through
 * pendingHandler. Chat opening keeps the last peer id in ChatSpecialConfig to return to an open
 * conversation instead of starting another.
 */
package com.quavatro.core.nav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.AreaCatalog;
import com.quavatro.core.feature.ChatSpecialConfig;
import com.quavatro.core.feature.ExecutorManager;
import com.quavatro.core.feature.LocaleManager;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.SdkHelper;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.message.MessageParam;
import com.quavatro.data.model.message.PeerModel;
import com.quavatro.data.model.rank.RankHomeModel;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.room.RoomParam;
import com.quavatro.data.model.share.UpgradeModel;
import com.quavatro.data.model.user.UserLevelModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.data.model.user.UserPhotoModel;
import com.quavatro.data.model.vip.VipPayPackageModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.connection.ConnectionManager;
import com.quavatro.infrastructure.util.connection.NetworkCallback;
import com.quavatro.ui.activity.ChatActivity;
import com.quavatro.ui.activity.CreateRoomSelectCoverActivity;
import com.quavatro.ui.activity.DMChargeActivity;
import com.quavatro.ui.activity.DMWebActivity;
import com.quavatro.ui.activity.LoginBgActivity;
import com.quavatro.ui.activity.RoomActivity;
import com.quavatro.ui.activity.SearchActivity;
import com.quavatro.ui.activity.UpgradeActivity;
import com.quavatro.ui.activity.UserInfoEditActivity;
import com.quavatro.ui.activity.UserPhotoActivity;
import com.quavatro.ui.view.DatePickerView;
import com.quavatro.ui.view.PhotoBrowser;
import com.quavatro.ui.view.chat.ChatContainerView;
import com.quavatro.ui.view.chat.PrivateChatContainer;
import com.quavatro.ui.view.home.GlanceHistoryView;
import com.quavatro.ui.view.home.HomeContainerView;
import com.quavatro.ui.view.home.RecommendAppsView;
import com.quavatro.ui.view.login.findpsw.FindPswByPhonenumView;
import com.quavatro.ui.view.login.findpsw.FindPswCaptchaView;
import com.quavatro.ui.view.login.findpsw.FindPswResetView;
import com.quavatro.ui.view.login.regiseter.RegisterCaptchaView;
import com.quavatro.ui.view.login.regiseter.RegisterContainerView;
import com.quavatro.ui.view.login.regiseter.RegisterPasswordView2;
import com.quavatro.ui.view.login.regiseter.RegisterNicknameView;
import com.quavatro.ui.view.login.regiseter.RegisterPasswordView;
import com.quavatro.ui.view.login.regiseter.RegisterPortraitView;
import com.quavatro.ui.view.onlinefriends.OnlineFriendsView;
import com.quavatro.ui.view.rank.RankHomeView;
import com.quavatro.ui.view.rank.RankTabView;
import com.quavatro.ui.view.room.RoomView;
import com.quavatro.ui.view.room.dialog.UserDialog;
import com.quavatro.ui.view.search.FindFriendPage;
import com.quavatro.ui.view.search.SearchFriendResultView;
import com.quavatro.ui.view.setting.AboutPage;
import com.quavatro.ui.view.setting.FeedbackPage;
import com.quavatro.ui.view.setting.LanguagePage;
import com.quavatro.ui.view.setting.MsgAlertPage;
import com.quavatro.ui.view.setting.UserSettingView;
import com.quavatro.ui.view.user.LevelDetailView;
import com.quavatro.ui.view.user.FollowListPage;
import com.quavatro.ui.view.user.OtherUserHomeView;
import com.quavatro.ui.view.user.ReportUserView;
import com.quavatro.ui.view.user.UserBlackListView;
import com.quavatro.ui.view.user.UserSavePortraitView;
import com.quavatro.ui.view.user.gift.GiftTabPage;
import com.quavatro.ui.view.vip.VipMainView;
import com.quavatro.ui.view.vip.VipPaymentView;

import java.util.ArrayList;

/**
 * Activity 之间切换管理器.
 */
public class Navigator {

    /*（非 Javadoc）
     * @Fields pendingHandler : 等待队列处理
     */
    private static Handler pendingHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Only message code 2015 is handled, and joinRoom is the only sender in this class;
            // other codes are ignored.
            switch (msg.what) {
                case 2015:
                    ExecutorManager.shutdown();
                    break;
            }
        }
    };
    /**
     * Time in milliseconds of the last RoomActivity start by joinRoom, shared across calls so
     * jumps within one second of it are dropped.
     */
    private static long lastJumpTime = 0;

    /**
     * 打开指定页面
     *
     * @param context
     * @param activity 页面类
     */
    public static void openActivity(Context context, Class<?> activity) {
        // A null context does nothing; a non-null one must be a BaseActivity or the cast throws
        // ClassCastException.
        if (context != null) {
            BaseActivity base = (BaseActivity) context;
            base.navigate(activity, null);
        }
    }

    public static void openActivityWithParam(Context context, Class<?> activity, Object param) {
        BaseActivity base = (BaseActivity) context;
        if (base != null) {
            // The page opened has to cast data back to whatever type the caller passed.
            ViewParam viewParam = new ViewParam();
            viewParam.data = param;
            base.navigate(activity, viewParam);
        }
    }

    /**
     * 打开登录界面
     */
    public static void openLogin(Context context) {
        openLoginBg(context, null, false);
    }

    public static void openLoginWithParam(Context context, ViewParam viewparma) {
        openLoginBg(context, viewparma, false);
    }

    /**
     * Extras carry the ViewParam under viewparam, possibly null, and the soft-keyboard flag;
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing LoginBgActivity in the task forward
     * instead of stacking another copy.
     */
    public static void openLoginBg(Context context, ViewParam viewparma, boolean need_show_softinput) {
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("viewparam", viewparma);
        i.putExtras(b);
        i.putExtra("need_show_softinput", need_show_softinput);//是否需要展现软键盘
        i.setClass(context, LoginBgActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);

    }

    /**
     * 加入房间.
     *
     * @param context    the context
     * @param roomId     the room id
     * @param roomNumber the room number
     * @param name       the name
     * @param code       the area code
     */
    public static void joinRoom(final Context context, final int roomId, final int roomNumber, final String name, final String code) {
        // When the current room already has this id, the activity's navigator removes the views
        // after RoomView and the method returns, so neither the network check nor the throttle
        // applies.
        RoomModel room = RoomManager.getInstance().room;

        //已经存在该房间
        if (room != null && room.id == roomId) {
            ((BaseActivity) context).getNavigator().removeViewsAfter(RoomView.class);
            return;
        }

        // Everything after this point runs inside the NetworkCallback, once ConnectionManager
        // reports the network state.
        ConnectionManager.getInstance().handleRequest(0, new NetworkCallback() {
            @Override
            public void onNoNetwork() {
            }

            @Override
            public void onNetworkUsable() {

                DLOG.log();
                // The room opens only when ExecutorManager is idle; otherwise no activity starts
                // at all.
                if (ExecutorManager.isIdle()) {
                    // Math.abs keeps the gap positive even if the clock moved backward; with a
                    // jump at 5000 ms, a tap at 5800 ms is dropped silently and one at 6100 ms
                    // goes through.
                    if (Math.abs(System.currentTimeMillis() - lastJumpTime) > 1000) {
                        lastJumpTime = System.currentTimeMillis();
                        BaseActivity baseAc = (BaseActivity) context;
                        Intent intent = new Intent(baseAc, RoomActivity.class);
                        Bundle bundle = new Bundle();
                        String codet;
                        // Any code failing StringUtil.isNotEmpty is replaced by cn.
                        if (StringUtil.isNotEmpty(code)) {
                            codet = code;
                        } else {
                            AreaCatalog.getInstance();
                            codet = "cn";
                        }
                        RoomParam roomParam = new RoomParam();
                        roomParam.roomId = roomId;
                        roomParam.name = name;
                        roomParam.roomNumber = roomNumber;
                        roomParam.code = codet;
                        bundle.putSerializable(RoomActivity.roomIdKey, roomParam);
                        intent.putExtras(bundle);

                        //记录浏览的房间号
                        ArrayList<String> roomCodeList = AppHelper.getRecentBrowseHistory();
                        String roomCode = String.valueOf(roomId);
                        // Moves the room id to the front of the recent history by removing its
                        // earlier copy first: ["12","7"] joining room 7 becomes ["7","12"].
                        roomCodeList.remove(roomCode.trim());
                        roomCodeList.add(0, roomCode.trim());
                        AppHelper.saveRecentBrowseHistory(roomCodeList);
                        // History is saved before startActivity, so it records the room even if
                        // starting the activity fails.
                        baseAc.startActivity(intent);
                    }
                } else {
                    // Removing before sending keeps at most one pending 2015 message, so each busy
                    // attempt restarts the 2000 ms delay.
                    pendingHandler.removeMessages(2015);
                    pendingHandler.sendEmptyMessageDelayed(2015, 2000);
                }
            }

            @Override
            public void onBlocked() {
                // With the network blocked only a delayed toast appears; onNoNetwork does nothing
                // at all.
                DelayedToast.showToastDelayed(context.getResources().getString(R.string.network_no_avaliable));
            }
        });
    }


    /**
     * 创建房间.
     *
     * @param context the context
     */
    public static void openCreateRoom(final Context context) {
        AccountManager ac = AccountManager.getInstance();
        // Nothing is started when requireLogin returns false.
        if (ac.requireLogin(context)) {
            //直接开启Activity的方式.
            context.startActivity(new Intent(context, CreateRoomSelectCoverActivity.class));
        }
    }

    /**
     * 搜索房间
     *
     * @param context
     */
    public static void openSearch(final Context context) {
        BaseActivity baseAc = (BaseActivity) context;
        final Intent intent = new Intent(baseAc, SearchActivity.class);
        baseAc.startActivity(intent);

    }

    /**
     * 打开cp  Homepage.
     *
     * @param act        BaseActivity
     * @param userModel  UserModel
     * @param fromStatus String
     */
    public static void openUserProfile(BaseActivity act, UserModel userModel, String fromStatus) {
        // A null user is ignored.
        if (userModel != null) {
            AccountManager am = AccountManager.getInstance();
            // Viewing one's own profile while logged in opens HomeContainerView; ids are compared
            // as strings, so currentUserId must give the decimal form of userModel.id.
            if (AccountManager.isLoggedIn() && am.currentUserId().equals(String.valueOf(userModel.id))) {
                act.navigate(HomeContainerView.class, null);
            } else {
                ViewParam param = new ViewParam();
                param.data = userModel;
                param.type = null;
                // fromStatus travels as road for the profile page, and type is cleared explicitly.
                param.road = fromStatus;
                act.navigate(OtherUserHomeView.class, param);
            }
        }
    }

    public static void openUserInfoEdit(BaseActivity act) {
        final Intent intent = new Intent(act, UserInfoEditActivity.class);
        act.startActivity(intent);
    }

    public static void openUserPhotos(BaseActivity act, int id, String room_id, boolean need_login) {
        // With need_login false the photos open directly; otherwise requireLogin must return true.
        // room_id is passed as the title extra.
        if (!need_login || AccountManager.getInstance().requireLogin(act)) {
            Intent intent = new Intent(act, UserPhotoActivity.class);
            intent.putExtra("uid", id);
            intent.putExtra("title", room_id);
            act.startActivity(intent);
        }
    }

    public static void openGiftPanel(BaseActivity act, int type) {
        ViewParam param = new ViewParam();
        param.data = type;
        act.navigate(GiftTabPage.class, param);
    }

    /**
     * 打开充值页
     */
    public static void openDmCharge(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DMChargeActivity.class);
        context.startActivity(intent);
    }

    public static void openUserSetting(BaseActivity act) {
        act.navigate(UserSettingView.class, null);
    }

    public static void openMsgAlert(BaseActivity act) {
        act.navigate(MsgAlertPage.class, null);
    }

    public static void openAbout(BaseActivity act) {
        act.navigate(AboutPage.class, null);
    }

    public static void openLanguage(BaseActivity act) {
        act.navigate(LanguagePage.class, null);
    }

    public static void openUserDialog(BaseActivity act, UserModel user) {
        ViewParam param = new ViewParam();
        param.data = user;
        act.navigate(UserSavePortraitView.class, param);
    }

    public static void openUserLevel(BaseActivity act, UserLevelModel item) {
        ViewParam param = new ViewParam();
        param.data = item;
        act.navigate(LevelDetailView.class, param);
    }

    /**
     * 显示网页
     * @param context
     * @param title 标题
     * @param url 链接地址
     */
    public static void openWebPage(Context context, String title,
                                   String url) {
        Intent intent = new Intent(context, DMWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", title);
        intent.putExtra("type", 4);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the
        // application; openGoldPay passes the same type 4.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openUserPanel(BaseActivity act, String tag, int uid) {
        ViewParam param = new ViewParam();
        // tag goes into type and the user id into data for FollowListPage.
        param.type = tag;
        param.data = uid;
        act.navigate(FollowListPage.class, param);
    }

    public static void openUserEditor(BaseActivity act) {
        // Opens UserBlackListView with an empty ViewParam rather than null.
        act.navigate(UserBlackListView.class, new ViewParam());
    }

    public static void openSearchPanel(BaseActivity act) {
        act.navigate(FindFriendPage.class, null);
    }

    public static void openSearchResult(BaseActivity act, String num) {
        ViewParam param = new ViewParam();
        param.data = num;
        act.navigate(SearchFriendResultView.class, param);
    }

    public static void openChat(BaseActivity act, PeerModel model) {
        openChatWithMessage(act, model, "");
    }

    public static void openChatWithMessage(BaseActivity act, PeerModel model, String message) {
        // model and model.user must be non-null; both are dereferenced below.
        assert model != null;
        assert model.user != null;
        //有该会话窗口则直接回到该界面：有专门的特殊的单例存储会话窗口的数据
        ChatSpecialConfig config = ChatSpecialConfig.getInstance();
        // Same peer as the last chat opened and a navigator present: go back to PrivateChatContainer
        // instead of starting ChatActivity. config.index holds that last peer id.
        if (config.index == model.user.id && act.getNavigator() != null) {
            act.getNavigator().removeViewsAfter(PrivateChatContainer.class);
        } else {//打开新的会话窗口
            config.index = model.user.id;
            Intent i = new Intent(act, ChatActivity.class);
            Bundle b = new Bundle();
            MessageParam param = new MessageParam();
            // Marks the peer as peerType 2 when its user id, as a decimal string, matches any
            // entry in R.array.custom_service; this changes the caller's PeerModel in place.
            String[] uids = act.getResources().getStringArray(R.array.custom_service);
            boolean isServiceUser = false;
            for (String id : uids) {
                if (id.equals(String.valueOf(model.user.id))) {
                    isServiceUser = true;
                }
            }
            if (isServiceUser) {
                model.peerType = 2;
            }
            param.peer = model;
            // The message string reaches ChatActivity inside MessageParam under chatview_params.
            param.message = message;
            b.putSerializable("chatview_params", param);
            i.putExtras(b);
            act.startActivity(i);
        }
    }

    /**
     * Unlike openChatWithMessage, this always navigates within the activity and never checks
     * ChatSpecialConfig; model and model.user must be non-null.
     */
    public static void openChatFragment(BaseActivity act, PeerModel model, boolean fromOtherUserHome) {
        boolean isServiceUser = false;
        MessageParam param = new MessageParam();
        String[] uids = act.getResources().getStringArray(R.array.custom_service);
        for (String id : uids) {
            if (id.equals(String.valueOf(model.user.id))) {
                isServiceUser = true;
            }
        }
        if (isServiceUser) {
            model.peerType = 2;
        }
        param.peer = model;
        param.message = "";
        ViewParam vp = new ViewParam();
        vp.data = param;
        // type is 3 when opened from another user's home page and 1 otherwise, the same 1 that
        // openChatView sets.
        vp.type = fromOtherUserHome ? "3" : "1";
        DLOG.log();
        act.navigate(ChatContainerView.class, vp);
    }

    public static void openChatView(BaseActivity act, ViewParam param) {
        // Overwrites any type already on param, so param must not be null.
        param.type = "1";
        DLOG.log();
        act.navigate(ChatContainerView.class, param);
    }

    /**
     * 从房间内打开用户主页
     **/
    public static void openUserHome(Context context, UserModel user) {
        // The user held by RoomManager opens HomeContainerView after requireLogin passes; any
        // other user gets a UserDialog over the current screen. user is dereferenced, so it must
        // not be null.
        UserModel roomMaster = RoomManager.getInstance().user;
        if (roomMaster != null && user.id == roomMaster.id) {
            boolean login = AccountManager.getInstance().requireLogin(context);
            if (login) {
                openActivity(context, HomeContainerView.class);
            }
        } else {
            UserDialog dialog = new UserDialog(context, user);
            dialog.show();
        }
    }

    public static void openPhotoPreview(BaseActivity act, int position, ArrayList<UserPhotoModel> models, int targetuid) {
        ViewParam vp = new ViewParam();
        // position goes into index, the photo list into data and the target uid, as a string, into
        // type.
        vp.index = position;
        vp.data = models;
        vp.type = String.valueOf(targetuid);
        act.navigate(PhotoBrowser.class, vp);

    }

    public static void openFeedback(BaseActivity act) {
        act.navigate(FeedbackPage.class, null);
    }

    public static void openRegisterPreview(BaseActivity act, String mobilenumber) {
        ViewParam vp = new ViewParam();
        vp.type = mobilenumber;
        // Both register-preview methods pass the mobile number as type and differ only in the
        // dismiss_preview flag in extras, false here and true in the next method.
        Bundle bundle = new Bundle();
        bundle.putBoolean("dismiss_preview", false);
        vp.extras = bundle;
        act.navigate(RegisterContainerView.class, vp);
    }

    public static void openRegisterPreviewDismiss(BaseActivity act, String mobilenumber) {
        ViewParam vp = new ViewParam();
        vp.type = mobilenumber;
        Bundle bundle = new Bundle();
        bundle.putBoolean("dismiss_preview", true);
        vp.extras = bundle;
        act.navigate(RegisterContainerView.class, vp);
    }

    public static void openRank(BaseActivity act, RankHomeModel rankhome) {
        ViewParam vp = new ViewParam();
        vp.data = rankhome;
        act.navigate(RankTabView.class, vp);
    }

    public static void openRegisterPassword(BaseActivity act, String type) {
        ViewParam vp = new ViewParam();
        // Opens RegisterPortraitView, passing type as data.
        vp.data = type;
        act.navigate(RegisterPortraitView.class, vp);
    }

    public static void openRegisterNickname(BaseActivity act, String type) {
        ViewParam vp = new ViewParam();
        vp.data = type;
        act.navigate(RegisterNicknameView.class, vp);
    }

    public static void openVipPanel(BaseActivity act) {
        act.navigate(VipMainView.class, null);
    }

    public static void openGoldPay(Context ct, int fullScreen, String area) {
        Intent intent = new Intent(ct, DMWebActivity.class);
        String url = AppHelper.appendAuthParam("https://www.app.example/pay/gold") + "&area=" + area + "&lang=" + LocaleManager.getInstance().getLocaleCode();
        // fullScreen only chooses the page: 1 builds the vip pay link, 0 and every other value the
        // gold one. Each link gets auth parameters from appendAuthParam, then area and the current
        // locale code, so area cn gives a link ending in &area=cn&lang= followed by that code.
        switch (fullScreen) {
            case 0:
                url = AppHelper.appendAuthParam("https://www.app.example/pay/gold") + "&area=" + area + "&lang=" + LocaleManager.getInstance().getLocaleCode();
                break;
            case 1:
                url = AppHelper.appendAuthParam("https://www.app.example/pay/vip") + "&area=" + area + "&lang=" + LocaleManager.getInstance().getLocaleCode();
                break;
            default:
                url = AppHelper.appendAuthParam("https://www.app.example/pay/gold") + "&area=" + area + "&lang=" + LocaleManager.getInstance().getLocaleCode();
                break;
        }
        intent.putExtra("url", url);
        String msg = "gotoWebPay:url:" + url;
        DLOG.log();
        // Type 4, the localized title and FLAG_ACTIVITY_NEW_TASK match openWebPage;
        // downCancelAllow false is set only here.
        intent.putExtra("type", 4);
        intent.putExtra("name", RT.getString(R.string.global_web_pay));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("downCancelAllow", false);//禁止下拉
        ct.startActivity(intent);

    }

    public static void openVipPay(BaseActivity act, VipPayPackageModel model, int selectedPayType, String source) {

        StringBuilder sb = new StringBuilder();
        sb.append("from:").append(source);
        // The click is logged before the login check, so it is recorded for logged-out users too,
        // with from: followed by source as detail.
        SdkHelper.getInstance().getLog().clog(1, "VIP_PAY_CLICK", sb.toString());

        AccountManager am = AccountManager.getInstance();
        // Logged out, the login screen opens with no ViewParam, so the chosen package and pay type
        // are not carried over.
        if (am.isLoggedIn()) {
            ViewParam param = new ViewParam();
            param.index = selectedPayType;
            param.data = model;
            act.navigate(VipPaymentView.class, param);
        } else {
            openLoginBg(act, null, false);
        }

    }

    public static void openFriendList(BaseActivity act, int uid) {
        ViewParam param = new ViewParam();
        // Sends uid as data to ReportUserView.
        param.data = uid;
        act.navigate(ReportUserView.class, param);
    }

    public static void openRegisterPhone(BaseActivity act, String countrycode, String phonenum) {
        // Both phone flows put the area code and number in extras under phonenum_area_code and
        // phonenum; this one opens RegisterCaptchaView, openFindPassword opens FindPswCaptchaView.
        Bundle bundle = new Bundle();
        bundle.putString("phonenum_area_code", countrycode);
        bundle.putString("phonenum", phonenum);
        ViewParam viewParam = new ViewParam();
        viewParam.extras = bundle;
        act.navigate(RegisterCaptchaView.class, viewParam);
    }

    public static void openFindPassword(BaseActivity act, String countrycode, String phonenum) {
        Bundle bundle = new Bundle();
        bundle.putString("phonenum_area_code", countrycode);
        bundle.putString("phonenum", phonenum);
        ViewParam viewParam = new ViewParam();
        viewParam.extras = bundle;
        act.navigate(FindPswCaptchaView.class, viewParam);
    }

    public static void openRegisterEmail(BaseActivity act, String type) {
        // The account string goes into extras as email_or_phonenum; openRegisterEmail opens
        // RegisterPasswordView2 and openRegisterEmailCode opens RegisterPasswordView.
        ViewParam vp = new ViewParam();
        Bundle bundle = new Bundle();
        bundle.putString("email_or_phonenum", type);
        vp.extras = bundle;
        act.navigate(RegisterPasswordView2.class, vp);
    }

    public static void openRegisterEmailCode(BaseActivity act, String type) {
        ViewParam vp = new ViewParam();
        Bundle bundle = new Bundle();
        bundle.putString("email_or_phonenum", type);
        vp.extras = bundle;
        act.navigate(RegisterPasswordView.class, vp);
    }

    public static void openFindPasswordCode(BaseActivity act, String type, String captcha) {
        ViewParam vp = new ViewParam();
        Bundle bundle = new Bundle();
        bundle.putString("email_or_phonenum", type);
        // The reset page receives both the account and the captcha in extras.
        bundle.putString("captcha", captcha);
        vp.extras = bundle;
        act.navigate(FindPswResetView.class, vp);
    }

    public static void openFindPasswordAccount(BaseActivity act, String account) {
        ViewParam param = new ViewParam();
        // The account travels in title, not in data or extras.
        param.title = account;
        act.navigate(FindPswByPhonenumView.class, param);
    }

    /**
     * 日期选择器.
     *
     * @param act    BaseActivity
     * @param date   默认显示的日期
     * @param onDate 点击回调
     */
    public static void openDatePicker(BaseActivity act, String date, DatePickerView.OnDateSetListener onDate) {
        ViewParam param = new ViewParam();
        Bundle bundle = new Bundle();
        bundle.putString("default_date", date);
        param.extras = bundle;
        // The listener object itself is passed in data, alongside the default_date extra.
        param.data = onDate;
        act.navigate(DatePickerView.class, param);
    }

    public static void openUpgrade(Context ct, String title, ArrayList<UpgradeModel> items, String shareurl) {
        Intent intent = new Intent(ct, UpgradeActivity.class);
        intent.putExtra("upgrade_title", title);
        // putExtra picks its Serializable overload for the ArrayList, so the UpgradeModel list is
        // written by Java serialization.
        intent.putExtra("upgrade_infos", items);
        intent.putExtra("upgrade_shareurl", shareurl);
        ct.startActivity(intent);
    }

    public static void openRankList(BaseActivity act) {
        act.navigate(RankHomeView.class, null);
    }

    public static void openOnlineFriends(BaseActivity act) {
        act.navigate(OnlineFriendsView.class, null);
    }

    public static void openGlanceHistory(BaseActivity act) {
        act.navigate(GlanceHistoryView.class, null);
    }

    public static void openRecommendApps(BaseActivity act) {
        act.navigate(RecommendAppsView.class, null);
    }
}
