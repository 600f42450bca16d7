/*
 * Sends web-page and image shares to WeChat through one static WeChat API handle. getInstance
 * creates that handle once and keeps the first Context passed. The static shareImage and
 * checkApiStatus use the same handle, so getInstance must be called before shareImage. share
 * optionally downloads a remote thumbnail behind a loading dialog, then calls sendMessage.
 * sendMessage checks availability with checkApiStatus, builds the message, and either sends a new
 * request or answers a pending WeChat request held in extras.
 */
package com.quavatro.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.quavatro.R;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.infrastructure.util.image.BitmapUtils;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.BitmapCallback;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.dialog.LoadingDialog;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public final class WXShareHelper {

    private static WXShareHelper instance;
    /**
     * Bundle of the request WeChat sent; in mode 0, sendMessage rebuilds that request from it to
     * copy its transaction.
     */
    public static Bundle extras;

    private static IWXAPI api;

    private Context context;

    private WXShareHelper(Context context) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        this.context = context;
    }

    public static WXShareHelper getInstance(Context context) {
        if (instance == null) instance = new WXShareHelper(context);
        return instance;
    }

    /**
     * Only imageUrl values starting with "http" are fetched. The bitmap becomes the thumbnail only
     * if it arrives alive; otherwise sendMessage falls back to the default icon. The share is
     * always sent as a new message (mode 1).
     */
    public final void share(final Context context, final ShareContent shareContent, final int scene) {
        if (shareContent.imageUrl.startsWith("http")) {
            ImageRequest imageRequest = new ImageRequest(shareContent.imageUrl, 4, 2);
            final LoadingDialog dialog = new LoadingDialog(context);
            dialog.show();
            imageRequest.setCallback(new BitmapCallback() {

                @Override
                public void onBitmapReady(Bitmap bitmap, int token) {
                    dialog.dismiss();
                    if (BitmapUtils.isBitmapAlive(bitmap) && bitmap != null) {
                        shareContent.thumbBitmap = bitmap;
                    }
                    sendMessage(shareContent, 1, scene);
                }
            });
            ImageHelper.loadRequest(imageRequest);
        }
        else {
            sendMessage(shareContent, 1, scene);
        }
    }

    // sendMode 0 answers a request from WeChat, 1 sends a new message
    public final int sendMessage(ShareContent shareContent, int sendMode, int scene) {
        // Returns -1 or 2 for those statuses and 0 otherwise, including when WeChat is not
        // installed or the content is null.
        int result = 0;
        if (shareContent == null) {
            DelayedToast.showToastDelayed(RT.getString(R.string.share_content_empty));
        } else {
            switch (checkApiStatus()) {
                case -1:
                    DialogHelper.showWeixinTip(this.context, RT.getString(R.string.share_fail_version_not_support));
                    result = -1;
                    break;
                case 0:
                    DialogHelper.showWeixinTip(this.context, RT.getString(R.string.share_fail_not_install_tip));
                    break;
                case 2:
                    DelayedToast.showToastDelayed(RT.getString(R.string.share_wx_check_failure));
                    result = 2;
                    break;
                default:
                    WXWebpageObject object = new WXWebpageObject();
                    object.webpageUrl = shareContent.targetUrl;
                    WXMediaMessage message = new WXMediaMessage(object);
                    message.title = shareContent.title;
                    message.description = shareContent.desc;
                    Bitmap bitmap ;
                    // A missing thumbnail is replaced by the app icon decoded at 150x150, while a
                    // supplied one is scaled to 180x180.
                    if (shareContent.thumbBitmap == null){
                        bitmap =  BitmapUtils.decodeScaledDrawable(context, R.drawable.icon_sdj, 150, 150).getBitmap();
                    }else {
                        bitmap = BitmapUtils.scaleBitmap(shareContent.thumbBitmap, 180, 180);
                    }
                    message.setThumbImage(bitmap);

                    switch (sendMode) {
                        case 0:
                            GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
                            GetMessageFromWX.Req request = new GetMessageFromWX.Req(extras);
                            // Copying the request's transaction lets WeChat match this reply to
                            // the request it sent.
                            resp.transaction = request.transaction;
                            resp.message = message;
                            api.sendResp(resp);
                            break;
                        case 1:
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransaction("webpage");
                            req.message = message;
                            // Any scene other than 1 is sent as 0; shareImage maps its type the
                            // same way.
                            req.scene = scene == 1?1:0;
                            api.sendReq(req);
                            break;
                    }
                    break;
            }
        }
        return result;
    }

    public static void shareImage(Bitmap bitmap, int type) {
        WXImageObject object = new WXImageObject(bitmap);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = object;
        // The thumbnail is a 150x150 PNG copy, while the full bitmap travels in the image object.
        message.thumbData = BitmapUtils.toPngBytes(Bitmap.createScaledBitmap(bitmap, 150, 150, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = message;
        req.scene = type == 1?1:0;
        api.sendReq(req);
    }

    // 2: no api, 0: WeChat not installed, -1: WeChat API too old, 1: ready
    public static int checkApiStatus() {
        if (null == api) {
            return 2;
        }
        if (!api.isWXAppInstalled())
            return 0;
        // Ready requires both SDK support and an API level at or above the fixed threshold. In
        // that case the app ID is registered again on every check.
        if ((api.isWXAppSupportAPI()) && (api.getWXAppSupportAPI() >= 553779201)) {
            if (api.registerApp("YOUR_WX_APP_ID"));
            return 1;
        }
        return -1;
    }

    /**
     * Prefix plus the current milliseconds, so "img" at 1234 ms gives "img1234"; a null prefix
     * yields the bare number.
     */
    private static String buildTransaction(String prefix) {
        if (prefix == null)
            return String.valueOf(System.currentTimeMillis());
        return prefix + System.currentTimeMillis();
    }
}
