/*
 * Queues server popups on a stack and shows them as upgrade dialogs through Navigator.openUpgrade.
 * Popups arrive through receivePopups or through popupListener on the unread-count request.
 * getPopupText turns each model into dialog text, and buildUpgradeList turns it into rows of an
 * icon and a value. With a room present, a popup is shown after a 1.5 second delay; otherwise the
 * newest one is posted as event 70028. The stack is last-in first-out, so the popup shown is the
 * newest one, and showing an es popup merges and clears everything queued.
 */
package com.quavatro.core.feature;

import android.content.Context;

import com.quavatro.R;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.message.MessageController;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.message.PopupMessageParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.config.ServerUrlConfig;
import com.quavatro.data.model.message.PopupMessageModel;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.share.UpgradeModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

public final class PopupManager {

    private final String tag = "PopupManager";
    /**
     * Newest popup on top; shared by the delayed runnable, popupListener and the row builders.
     */
    private Stack<PopupMessageModel> popupStack;
    /**
     * Share parameters that receivePopups copies into the next es popup; cleared by reset.
     */
    public String pendingShareUrl;
    public String area;

    private PopupManager() {
        popupStack = new Stack<PopupMessageModel>();
    }

    public synchronized static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }

        return instance;
    }

    /**
     * Starts a new empty stack and forgets the share URL; area is left unchanged.
     */
    public void reset() {
        popupStack = new Stack<PopupMessageModel>();
        pendingShareUrl = null;
    }

    /**
     * State is checked only when the 1500 ms delay ends. If the user is publishing or singing, or
     * nothing is queued, the popup stays on the stack for a later call.
     */
    private void showPopupDelayed(final Context context) {
        UiThread.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (RoomManager.getInstance().isMyPublish()
                    || popupStack == null
                    || popupStack.size() == 0
                    || SingOrderManager.getInstance().isSinging) {
                    DLOG.log();
                    return;
                }

                // Pops only the top popup; older ones wait for a later call or are merged by an es
                // popup.
                PopupMessageModel popupMessageModel = popupStack.pop();
                if (popupMessageModel != null) {
                    ArrayList<UpgradeModel> upgrades = buildUpgradeList(popupMessageModel);
                    RoomModel room = RoomManager.getInstance().room;
                    String shareUrl = "";
                    // With room id 42 and roomKey k, shareUrl becomes streamshare followed by
                    // &roomid=42&area=k& and the popup's own shareUrl. Without a share part or a
                    // room, it stays empty.
                    if (StringUtil.isNotEmpty(popupMessageModel.shareUrl) && room != null) {
                        shareUrl = ServerUrlConfig.streamshare.concat("&roomid=").concat(String.valueOf(room.id)).concat("&area=").concat(RoomManager.getInstance().roomKey).concat(
                            "&").concat(popupMessageModel.shareUrl);
                    }

                    DLOG.log();
                    Navigator.openUpgrade(context, getPopupText(popupMessageModel), upgrades, shareUrl);
                }
            }
        }, 1500);
    }

    /**
     * Shows the given popup at once when a room is present. Otherwise it ignores the argument and,
     * after the delay, shows whatever is on top of the stack.
     */
    public void showPopup(Context context, PopupMessageModel popupMessageModel) {
        RoomModel room = RoomManager.getInstance().room;

        if (RoomManager.getInstance().hasRoom() && room != null) {
            ArrayList<UpgradeModel> upgrades = buildUpgradeList(popupMessageModel);
            String shareUrl = "";
            if (StringUtil.isNotEmpty(popupMessageModel.shareUrl) && room != null) {
                shareUrl = ServerUrlConfig.streamshare.concat("&roomid=").concat(String.valueOf(room.id)).concat("&area=").concat(RoomManager.getInstance().roomKey).concat("&").concat(popupMessageModel.shareUrl);
            }

            DLOG.log();
            Navigator.openUpgrade(context, getPopupText(popupMessageModel), upgrades, shareUrl);
        } else {
            showPopupDelayed(context);
        }
    }

    /**
     * Requests the unread count with popupListener as the callback, which pushes any popups
     * returned.
     */
    public void registerListener() {
        MessageController.requestUnReadCount(popupListener);
    }

    public void receivePopups(JSONObject jsonObject) {
        DLOG.log();

        PopupMessageParser popupMessageParser = new PopupMessageParser();
        List<PopupMessageModel> popupList = popupMessageParser.parseList(jsonObject);

        if (popupList != null) {
            for (PopupMessageModel popupMessageModel : popupList) {
                // An es popup takes the collected sessionCount as its gift count and the pending
                // share URL, and sessionCount restarts at 0.
                if ("es".equals(popupMessageModel.type)) {
                    popupMessageModel.giftNum = RoomManager.getInstance().sessionCount;
                    popupMessageModel.shareUrl = pendingShareUrl;
                    RoomManager.getInstance().sessionCount = 0;
                }
                popupStack.push(popupMessageModel);
            }

            // In a room, the popup is shown after the delay. Outside a room, the newest popup is
            // popped and posted as event 70028, unless the user is publishing or singing or nothing is queued.
            if (RoomManager.getInstance().hasRoom()) {
                showPopupDelayed(MainActivity.getInstance());
            } else if (!RoomManager.getInstance().isMyPublish() && !SingOrderManager.getInstance().isSinging
                && !popupStack.isEmpty()) {
                MessageDispatcher.getInstance().post(70028, 0, 0, popupStack.pop());
            }
        }
    }

    /**
     * Pushes every returned popup in order and posts event 70028 with the last one, which is the
     * top of the stack. An empty list posts null; a null list posts nothing.
     */
    ParsedCallback<List<PopupMessageModel>> popupListener = new ParsedCallback<List<PopupMessageModel>>(
        new PopupMessageParser()) {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(List<PopupMessageModel> t, int arg1) {
            DLOG.log();

            if (t != null) {
                PopupMessageModel last = null;
                for (PopupMessageModel popupMessageModel : t) {
                    popupStack.push(popupMessageModel);
                    last = popupMessageModel;
                }

                MessageDispatcher.getInstance().post(70028, 0, 0, last);
            }
        }

        @Override
        public void onError(int arg0, String arg1, int arg4) {
            DLOG.log();
        }
    };

    /**
     * Level types append num to the localized label; for example, wlv with num 12 gives the
     * popup_wealth_level text followed by 12. Unknown types give an empty string.
     */
    private static String getPopupText(PopupMessageModel popupMessageModel) {
        String popupText = "";

        if ("elv".equals(popupMessageModel.type)) {
            popupText = RT.getString(R.string.popup_exp_level) + popupMessageModel.num;
        } else if ("wlv".equals(popupMessageModel.type)) {
            popupText = RT.getString(R.string.popup_wealth_level) + popupMessageModel.num;
        } else if ("la".equals(popupMessageModel.type)) {
            popupText = RT.getString(R.string.popup_luckaward);
        } else if ("es".equals(popupMessageModel.type)) {
            popupText = RT.getString(R.string.popup_end_sing);
        } else if ("alv".equals(popupMessageModel.type)) {
            popupText = RT.getString(R.string.popup_active_level) + popupMessageModel.num;
        } else if ("rc".equals(popupMessageModel.type)) {
            popupText = RT.getString(R.string.popup_channel_capacity) + popupMessageModel.num;
        }

        return popupText;
    }

    /**
     * Returns one row for each level type, two rows for la and an empty list for unknown types.
     * The es branch pushes the model back and returns buildMergedUpgrades instead, so showing an
     * es popup also consumes every popup still queued.
     */
    private ArrayList<UpgradeModel> buildUpgradeList(PopupMessageModel popupMessageModel) {
        ArrayList<UpgradeModel> upgrades = new ArrayList<UpgradeModel>();
        if ("elv".equals(popupMessageModel.type)) {
            UpgradeModel upgradeModel = new UpgradeModel();
            upgradeModel.imgResourceId = R.drawable.home_lvicon_charm;
            upgradeModel.upgradeValue = String.valueOf(popupMessageModel.num);
            upgrades.add(upgradeModel);
        } else if ("wlv".equals(popupMessageModel.type)) {
            UpgradeModel upgradeModel = new UpgradeModel();
            upgradeModel.imgResourceId = R.drawable.home_lvicon_treasure;
            upgradeModel.upgradeValue = String.valueOf(popupMessageModel.num);
            upgrades.add(upgradeModel);
        } else if ("la".equals(popupMessageModel.type)) {
            UpgradeModel upgradeModel = new UpgradeModel();
            upgradeModel.imgResourceId = R.drawable.default_gift;
            upgradeModel.resourceUrl = ResourceManager.getInstance().getAnimationUrl(popupMessageModel.giftResouceId);

            String logText = "url:" + upgradeModel.resourceUrl;
            DLOG.log();
            // The gift row shows x and giftNum, for example x3; the next row shows + and num.
            upgradeModel.upgradeValue = "x" + String.valueOf(popupMessageModel.giftNum);
            upgrades.add(upgradeModel);

            upgradeModel = new UpgradeModel();
            upgradeModel.imgResourceId = R.drawable.home_lvicon_treasure;
            upgradeModel.upgradeValue = "+" + String.valueOf(popupMessageModel.num);
            upgrades.add(upgradeModel);

        } else if ("es".equals(popupMessageModel.type)) {
            popupStack.push(popupMessageModel);
            upgrades = buildMergedUpgrades();
        } else if ("alv".equals(popupMessageModel.type)) {
            upgrades = new ArrayList<UpgradeModel>();
            UpgradeModel upgradeModel = new UpgradeModel();
            upgradeModel.imgResourceId = R.drawable.home_lvicon_active;
            upgradeModel.upgradeValue = String.valueOf(popupMessageModel.num);
            upgrades.add(upgradeModel);

        } else if ("rc".equals(popupMessageModel.type)) {
            upgrades = new ArrayList<UpgradeModel>();
            UpgradeModel upgradeModel = new UpgradeModel();
            upgradeModel.imgResourceId = R.drawable.home_edit;
            upgradeModel.upgradeValue = String.valueOf(popupMessageModel.num);
            upgrades.add(upgradeModel);
        }

        return upgrades;
    }

    /**
     * Sums num for each type over the whole stack, then empties the stack. For example, elv 2, elv
     * 3 and es with num 10 and giftNum 4 give the rows 5, +10 and +4. la entries add to no total,
     * and a total of zero adds no row.
     */
    private ArrayList<UpgradeModel> buildMergedUpgrades() {
        ArrayList<UpgradeModel> upgrades = new ArrayList<UpgradeModel>();
        int exp = 0;
        int wealth = 0;
        int endSingExp = 0;
        int endSingGift = 0;

        for (PopupMessageModel popupMessageModel : popupStack) {
            if ("elv".equals(popupMessageModel.type)) {
                exp += popupMessageModel.num;
            } else if ("wlv".equals(popupMessageModel.type)) {
                wealth += popupMessageModel.num;
            } else if ("es".equals(popupMessageModel.type)) {
                endSingExp += popupMessageModel.num;
                endSingGift += popupMessageModel.giftNum;
            } else if ("la".equals(popupMessageModel.type)) {
                int num = popupMessageModel.num;
            }
        }

        if (exp > 0) {
            UpgradeModel upgradeModel = new UpgradeModel();
            upgradeModel.imgResourceId = R.drawable.home_lvicon_charm;
            upgradeModel.upgradeValue = String.valueOf(exp);
            upgrades.add(upgradeModel);
        }

        if (wealth > 0) {
            UpgradeModel upgradeModel = new UpgradeModel();
            upgradeModel.imgResourceId = R.drawable.home_lvicon_treasure;
            upgradeModel.upgradeValue = String.valueOf(wealth);
            upgrades.add(upgradeModel);
        }

        if (endSingExp > 0) {
            UpgradeModel upgradeModel = new UpgradeModel();
            upgradeModel.imgResourceId = R.drawable.home_lvicon_charm;
            upgradeModel.upgradeValue = "+" + String.valueOf(endSingExp);
            upgrades.add(upgradeModel);
        }

        if (endSingGift > 0) {
            UpgradeModel upgradeModel = new UpgradeModel();
            upgradeModel.imgResourceId = R.drawable.default_gift;
            upgradeModel.upgradeValue = "+" + String.valueOf(endSingGift);
            upgrades.add(upgradeModel);
        }

        popupStack.clear();
        return upgrades;
    }

    private static PopupManager instance;
}
