/*
 * Builds share payloads for a room, the app, an account or an upgrade image, sends each through
 * one of several share channels, and logs every share. Each public method fills a fresh
 * ShareContent from string resources and the private helpers at the end, records its type with
 * ShareRewardHelper, dispatches it, and then calls ShareReporter.report with a kind tag of
 * sdj_room, app, acco or sdj_image. Room and account links both come from roomShareUrl, which
 * reads shared state from RoomManager and PopupManager, so that state must be in place before a
 * share. No method checks the outcome of its dispatch call.
 */
package com.quavatro.ui.dialog.share.report;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.PopupManager;
import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.core.logic.share.FacebookShare;
import com.quavatro.core.logic.share2.LogicManager;
import com.quavatro.core.logic.share2.ShareRewardHelper;
import com.quavatro.data.config.RT;
import com.quavatro.data.config.ServerUrlConfig;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.image.BitmapUtils;
import com.quavatro.wxapi.ShareContent;
import com.quavatro.wxapi.WXShareHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Static-only helper with no fields, so each public method stands alone and nothing carries over
 * from one call to the next except the state held by the managers it reads.
 */
public final class ShareHelper
{

    /**
     * Sends a room share through WXShareHelper with a last argument of 1; shareRoomToTimeline
     * builds the same payload and passes 0, so that argument alone separates the two. The room id
     * is stored as text in roomId and reused as the report's first argument.
     */
    public static void shareRoomToSession(Activity activity, RoomModel roomModel, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();
        shareContent.type = 8;
        shareContent.roomId = String.valueOf(roomModel.id);

        shareContent.title = appTitle();
        shareContent.desc = roomShareContent(roomModel.name);
        String imageLog = "room.image:" + roomModel.image;
        DLOG.d();
        // The cover comes from RoomManager, not from roomModel, so it reflects the manager's
        // current state; TextUtils.isEmpty treats null and "" alike, and both fall back to the
        // share_room_image_url resource.
        String showCoverImgUrl = RoomManager.getInstance().getShareImageUrl();
        shareContent.imageUrl = TextUtils.isEmpty(showCoverImgUrl) ? RT.getString(R.string.share_room_image_url) : showCoverImgUrl;

        String picUrlLog = "object.picurl:" + shareContent.imageUrl;
        DLOG.d();

        // The link embeds roomModel.id; roomShareUrl may also append a pending suffix taken from
        // PopupManager.
        shareContent.targetUrl = roomShareUrl(roomModel.id);

        // The type is recorded before the dispatch call, so it is already set when the share flow
        // starts.
        ShareRewardHelper.setShareType(shareContent.type);

        WXShareHelper.getInstance(activity).share(activity, shareContent, 1);
        // The report runs right after dispatch, whatever the share's outcome, since nothing is
        // returned or checked.
        ShareReporter.report(String.valueOf(roomModel.id), "sdj_room", mainpage, shareType,
                url);
    }

    private static String appImageUrl()
    {
        return RT.getString(R.string.share_app_image_url);
    }

    /**
     * Every field of an app share comes from resources or AppHelper.shareAppUrl, so the payload
     * depends on no room or user, and the report carries an empty id.
     */
    public static void shareAppToSession(Activity activity, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();

        shareContent.type = 5;
        shareContent.title = appTitle();
        shareContent.desc = appDesc();
        shareContent.imageUrl = appImageUrl();
        shareContent.targetUrl = AppHelper.shareAppUrl();

        ShareRewardHelper.setShareType(shareContent.type);

        WXShareHelper.getInstance(activity).share(activity, shareContent, 1);
        ShareReporter.report(String.valueOf(""), "app", mainpage, shareType,
                url);
    }

    /**
     * The description formats acconame, sex and constellation into share_acco_desc, while the link
     * points at RoomManager's current room rather than at anything of the account itself.
     */
    public static void shareAccountToSession(Activity activity, String acconame, String sex, String constellation, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();

        shareContent.type = 9;
        shareContent.title = appTitle();
        shareContent.desc = accountDesc(acconame, sex, constellation);
        shareContent.imageUrl = appImageUrl();
        // RoomManager's room must be non-null here, or reading its id throws a
        // NullPointerException; every account share has this precondition.
        shareContent.targetUrl = roomShareUrl(RoomManager.getInstance().room.id);


        ShareRewardHelper.setShareType(shareContent.type);

        WXShareHelper.getInstance(activity).share(activity, shareContent, 1);
        ShareReporter.report(String.valueOf(""), "acco", mainpage, shareType,
                url);
    }

    /**
     * Same payload as shareAppToSession; only the final argument 0 to WXShareHelper differs.
     */
    public static void shareAppToTimeline(Activity activity, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();

        shareContent.type = 5;
        shareContent.title = appTitle();
        shareContent.desc = appDesc();
        shareContent.imageUrl = appImageUrl();
        shareContent.targetUrl = AppHelper.shareAppUrl();

        ShareRewardHelper.setShareType(shareContent.type);

        WXShareHelper.getInstance(activity).share(activity, shareContent, 0);
        ShareReporter.report("", "app", mainpage, shareType, url);
    }

    /**
     * Same payload and current-room precondition as shareAccountToSession, sent with argument 0.
     */
    public static void shareAccountToTimeline(Activity activity, String acconame, String sex, String constellation, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();

        shareContent.type = 9;
        shareContent.title = appTitle();
        shareContent.desc = accountDesc(acconame, sex, constellation);
        shareContent.imageUrl = appImageUrl();
        shareContent.targetUrl = roomShareUrl(RoomManager.getInstance().room.id);


        ShareRewardHelper.setShareType(shareContent.type);

        WXShareHelper.getInstance(activity).share(activity, shareContent, 0);
        ShareReporter.report("", "acco", mainpage, shareType, url);
    }

    /**
     * Same payload as shareRoomToSession, including the cover fallback, sent with argument 0.
     */
    public static void shareRoomToTimeline(Activity activity, RoomModel roomModel, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();
        shareContent.type = 8;
        shareContent.roomId = String.valueOf(roomModel.id);

        shareContent.title = appTitle();
        shareContent.desc = roomShareContent(roomModel.name);
        String showCoverImgUrl = RoomManager.getInstance().getShareImageUrl();
        shareContent.imageUrl = TextUtils.isEmpty(showCoverImgUrl) ? RT.getString(R.string.share_room_image_url) : showCoverImgUrl;
        shareContent.targetUrl = roomShareUrl(roomModel.id);

        ShareRewardHelper.setShareType(shareContent.type);

        WXShareHelper.getInstance(activity).share(activity, shareContent, 0);
        ShareReporter.report(String.valueOf(roomModel.id), "sdj_room", mainpage, shareType, url);
    }

    /**
     * Unlike the other room shares, this one opens DialogHelper's share edit dialog instead of
     * sending directly, and it turns a relative cover path into a full address.
     */
    public static void shareRoomWithImagePrefix(Activity activity, RoomModel roomModel, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();
        shareContent.type = 8;
        shareContent.roomId = String.valueOf(roomModel.id);

        shareContent.title = appTitle();
        shareContent.desc = roomShareContent(roomModel.name);

        String showCoverImgUrl = RoomManager.getInstance().getShareImageUrl();
        if (TextUtils.isEmpty(showCoverImgUrl))
        {
            shareContent.imageUrl = RT.getString(R.string.share_room_image_url);
        }
        else
        {
            // 相对路径补上图片地址前缀
            if (!showCoverImgUrl.startsWith("http"))
            {
                // Example: a cover of "cover/7.png" becomes getImagePrefix() followed by
                // "cover/7.png", while one starting with "http", including "https", is kept as is;
                // the resource fallback is never prefixed.
                showCoverImgUrl = RT.getImagePrefix().concat(showCoverImgUrl);
            }
            shareContent.imageUrl = showCoverImgUrl;
        }

        shareContent.targetUrl = roomShareUrl(roomModel.id);

        ShareRewardHelper.setShareType(shareContent.type);

        // Dialog mode 1 here; the ToFavorite methods pass 2 to the same dialog.
        DialogHelper.showShareEditDialog(activity, shareContent, 1);
        ShareReporter.report(String.valueOf(roomModel.id), "sdj_room", mainpage, shareType,
                url);
    }

    /**
     * The app payload is built as in shareAppToSession and routed through the edit dialog with
     * mode 1.
     */
    public static void shareAppWithHelper(Activity activity, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();

        shareContent.type = 5;
        shareContent.title = appTitle();
        shareContent.desc = appDesc();
        shareContent.imageUrl = appImageUrl();
        shareContent.targetUrl = AppHelper.shareAppUrl();

        ShareRewardHelper.setShareType(shareContent.type);

        DialogHelper.showShareEditDialog(activity, shareContent, 1);
        ShareReporter.report("", "app", mainpage, shareType, url);
    }

    /**
     * The account payload is built as in shareAccountToSession, with the same need for a current
     * room, and shown in the edit dialog with mode 1.
     */
    public static void shareAccountWithHelper(Activity activity, String acconame, String sex, String constellation, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();

        shareContent.type = 9;
        shareContent.title = appTitle();
        shareContent.desc = accountDesc(acconame, sex, constellation);
        shareContent.imageUrl = appImageUrl();
        shareContent.targetUrl = roomShareUrl(RoomManager.getInstance().room.id);


        ShareRewardHelper.setShareType(shareContent.type);

        DialogHelper.showShareEditDialog(activity, shareContent, 1);
        ShareReporter.report("", "acco", mainpage, shareType, url);
    }

    /**
     * The room payload is built as in shareRoomToTimeline, with an unprefixed cover fallback, and
     * shown in the edit dialog with mode 2.
     */
    public static void shareRoomToFavorite(Activity activity, RoomModel roomModel, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();
        shareContent.type = 8;
        shareContent.roomId = String.valueOf(roomModel.id);

        shareContent.title = appTitle();
        shareContent.desc = roomShareContent(roomModel.name);
        String showCoverImgUrl = RoomManager.getInstance().getShareImageUrl();
        shareContent.imageUrl = TextUtils.isEmpty(showCoverImgUrl) ? RT.getString(R.string.share_room_image_url) : showCoverImgUrl;
        shareContent.targetUrl = roomShareUrl(roomModel.id);

        ShareRewardHelper.setShareType(shareContent.type);
        DialogHelper.showShareEditDialog(activity, shareContent, 2);
        ShareReporter.report(String.valueOf(roomModel.id), "sdj_room", mainpage, shareType, url);
    }

    /**
     * The app payload goes to the edit dialog with mode 2.
     */
    public static void shareAppToFavorite(Activity activity, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();

        shareContent.type = 5;
        shareContent.title = appTitle();
        shareContent.desc = appDesc();
        shareContent.imageUrl = appImageUrl();
        shareContent.targetUrl = AppHelper.shareAppUrl();

        ShareRewardHelper.setShareType(shareContent.type);
        DialogHelper.showShareEditDialog(activity, shareContent, 2);
        ShareReporter.report("", "app", mainpage, shareType, url);
    }

    /**
     * The account payload goes to the edit dialog with mode 2; RoomManager's room must be set.
     */
    public static void shareAccountToFavorite(Activity activity, String acconame, String sex, String constellation, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();

        shareContent.type = 9;
        shareContent.title = appTitle();
        shareContent.desc = accountDesc(acconame, sex, constellation);
        shareContent.imageUrl = appImageUrl();
        shareContent.targetUrl = roomShareUrl(RoomManager.getInstance().room.id);


        ShareRewardHelper.setShareType(shareContent.type);
        DialogHelper.showShareEditDialog(activity, shareContent, 2);
        ShareReporter.report("", "acco", mainpage, shareType, url);
    }

    /**
     * Sends a bitmap as a local file through QqLoginShare's shareToQzone. Here the ShareContent is
     * used only for its type.
     */
    public static void shareUpgradeToSession(Activity activity, Bitmap bm, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();

        shareContent.type = 6;
        shareContent.title = appTitle();
        shareContent.desc = RT.getString(R.string.share_quavatro_upgrade);
        shareContent.imageUrl = "";
        shareContent.targetUrl = AppHelper.shareAppUrl();


        // The millisecond timestamp gives each call a new file name under RT.defaultImage, such as
        // "<millis>tmp_bitmap_local.png"; two calls in the same millisecond would write the same
        // path.
        String pathString = RT.defaultImage + File.separator + System.currentTimeMillis() + "tmp_bitmap_local.png";

        // The bitmap is written before the bundle is built because the bundle carries only the
        // file path, not the pixels.
        BitmapUtils.saveBitmapToPath(pathString, bm);

        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", appTitle());
        bundle.putString("summary", RT.getString(R.string.share_quavatro_upgrade));
        bundle.putString("targetUrl", AppHelper.shareAppUrl());
        // The image goes in as a one-element list holding the local path, under the imageUrl key.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(pathString);
        bundle.putStringArrayList("imageUrl", imageUrls);


        ShareRewardHelper.setShareType(shareContent.type);

        LogicManager.getInstance().getQqLoginShare().shareToQzone(activity, bundle);
        // Tagged sdj_image with an empty id, as no room is involved.
        ShareReporter.report("", "sdj_image", mainpage, shareType,
                url);
    }

    /**
     * Same bitmap-to-file step as shareUpgradeToSession, but here the bundle names the file as a
     * single string under imageLocalUrl and goes to shareImageToQq, with no summary or link; the
     * ShareContent again serves only for its type.
     */
    public static void shareUpgradeViaChannel(Activity activity, Bitmap bm, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();

        shareContent.type = 6;
        shareContent.title = appTitle();
        shareContent.desc = RT.getString(R.string.share_quavatro_upgrade);
        shareContent.imageUrl = "";
        shareContent.targetUrl = AppHelper.shareAppUrl();


        String pathString = RT.defaultImage + File.separator + System.currentTimeMillis() + "tmp_bitmap_local.png";

        BitmapUtils.saveBitmapToPath(pathString, bm);

        final Bundle bundle = new Bundle();
        bundle.putString("imageLocalUrl", pathString);
        bundle.putString("appName", appTitle());
        bundle.putInt("req_type", 5);
        bundle.putInt("cflag", 0);


        ShareRewardHelper.setShareType(shareContent.type);

        LogicManager.getInstance().getQqLoginShare().shareImageToQq(activity, bundle);
        ShareReporter.report("", "sdj_image", mainpage, shareType,
                url);
    }

    /**
     * Room content is built as in shareRoomToSession, including the cover fallback, and passed
     * whole to QqLoginShare's shareToQqClient.
     */
    public static void shareRoomViaChannel(Activity activity, RoomModel roomModel, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();
        shareContent.type = 8;
        shareContent.roomId = String.valueOf(roomModel.id);

        shareContent.title = appTitle();
        shareContent.desc = roomShareContent(roomModel.name);
        String showCoverImgUrl = RoomManager.getInstance().getShareImageUrl();
        shareContent.imageUrl = TextUtils.isEmpty(showCoverImgUrl) ? RT.getString(R.string.share_room_image_url) : showCoverImgUrl;
        shareContent.targetUrl = roomShareUrl(roomModel.id);

        ShareRewardHelper.setShareType(shareContent.type);

        LogicManager.getInstance().getQqLoginShare().shareToQqClient(activity, shareContent);
        ShareReporter.report(String.valueOf(roomModel.id), "sdj_room", mainpage, shareType, url);
    }

    /**
     * The app payload is built as elsewhere and passed whole to shareToQqClient.
     */
    public static void shareAppViaChannel(Activity activity, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();

        shareContent.type = 5;
        shareContent.title = appTitle();
        shareContent.desc = appDesc();
        shareContent.imageUrl = appImageUrl();
        shareContent.targetUrl = AppHelper.shareAppUrl();

        ShareRewardHelper.setShareType(shareContent.type);

        LogicManager.getInstance().getQqLoginShare().shareToQqClient(activity, shareContent);
        ShareReporter.report("", "app", mainpage, shareType, url);
    }

    /**
     * The account payload goes whole to shareToQqClient; RoomManager's room must be set for the
     * link.
     */
    public static void shareAccountViaChannel(Activity activity, String acconame, String sex, String constellation, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();

        shareContent.type = 9;
        shareContent.title = appTitle();
        shareContent.desc = accountDesc(acconame, sex, constellation);
        shareContent.imageUrl = appImageUrl();
        shareContent.targetUrl = roomShareUrl(RoomManager.getInstance().room.id);

        ShareRewardHelper.setShareType(shareContent.type);

        LogicManager.getInstance().getQqLoginShare().shareToQqClient(activity, shareContent);
        ShareReporter.report("", "acco", mainpage, shareType, url);
    }

    /**
     * The room payload, with the cover fallback, is published through FacebookShare.publishStory.
     */
    public static void shareRoomViaBridge(Activity activity, final RoomModel roomModel, String mainpage, String shareType, String url)
    {
        ShareContent shareContent = new ShareContent();
        shareContent.type = 8;
        shareContent.roomId = String.valueOf(roomModel.id);

        shareContent.title = appTitle();
        shareContent.desc = roomShareContent(roomModel.name);
        String showCoverImgUrl = RoomManager.getInstance().getShareImageUrl();
        shareContent.imageUrl = TextUtils.isEmpty(showCoverImgUrl) ? RT.getString(R.string.share_room_image_url) : showCoverImgUrl;
        shareContent.targetUrl = roomShareUrl(roomModel.id);


        ShareRewardHelper.setShareType(shareContent.type);

        FacebookShare.publishStory(activity, shareContent);
        ShareReporter.report(String.valueOf(roomModel.id), "sdj_room", mainpage, shareType, url);
    }

    /**
     * The app payload is published through FacebookShare.publishStory.
     */
    public static void shareAppViaBridge(Activity activity, String mainpage, String shareType, String url)
    {
        DLOG.d();
        ShareContent shareContent = new ShareContent();

        shareContent.type = 5;
        shareContent.title = appTitle();
        shareContent.desc = appDesc();
        shareContent.imageUrl = appImageUrl();
        shareContent.targetUrl = AppHelper.shareAppUrl();

        ShareRewardHelper.setShareType(shareContent.type);

        FacebookShare.publishStory(activity, shareContent);
        ShareReporter.report("", "app", mainpage, shareType, url);
    }

    /**
     * The account payload is published through FacebookShare.publishStory and needs RoomManager's
     * current room for its link.
     */
    public static void shareAccountViaBridge(Activity activity, String acconame, String sex, String constellation, String mainpage, String shareType, String url)
    {
        DLOG.d();
        ShareContent shareContent = new ShareContent();

        shareContent.type = 9;
        shareContent.title = appTitle();
        shareContent.desc = accountDesc(acconame, sex, constellation);
        shareContent.imageUrl = appImageUrl();
        shareContent.targetUrl = roomShareUrl(RoomManager.getInstance().room.id);


        ShareRewardHelper.setShareType(shareContent.type);

        FacebookShare.publishStory(activity, shareContent);
        ShareReporter.report("", "acco", mainpage, shareType, url);
    }

    /**
     * Every payload and both upgrade bundles take their title from here, so changing
     * share_app_title changes all of them.
     */
    private static String appTitle()
    {
        return RT.getString(R.string.share_app_title);
    }

    private static String appDesc()
    {
        return RT.getString(R.string.share_app_desc);
    }

    /**
     * The three values fill the resource's format arguments by position, so their order must match
     * share_acco_desc.
     */
    private static String accountDesc(String acconame, String sex, String constellation)
    {
        return RT.getString(R.string.share_acco_desc, acconame, sex, constellation);
    }

    /**
     * Example: globe 42 gives streamshare + "roomid=42&area=" + the global_pay_area string, and a
     * non-empty pendingShareUrl p then adds "&" + p. Room shares pass the model's id, while
     * account shares pass RoomManager's current room id.
     */
    private static String roomShareUrl(int globe)
    {
        String retUrl = ServerUrlConfig.streamshare.concat("roomid=") + globe + "&area=" + RT.getString(R.string.global_pay_area);

        RoomManager.getInstance();
        // pendingShareUrl is read but not cleared here, so the same suffix lands on every room or
        // account link built while it stays set.
        String voiceUrl = PopupManager.getInstance().pendingShareUrl;

        DLOG.d();

        // Only the extended URL is passed to UserInfoLogic.dealWithShareUrl; a plain room URL is
        // returned without that call.
        if (StringUtil.isNotEmpty(voiceUrl))
        {
            retUrl = retUrl.concat("&").concat(voiceUrl);
            UserInfoLogic.dealWithShareUrl(retUrl);
        }

        return retUrl;
    }

    /**
     * Every room share builds its description here from roomModel.name.
     */
    private static String roomShareContent(String roomName)
    {
        return RT.getString(R.string.share_share_room_content, roomName);
    }

}
