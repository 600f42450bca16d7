// Stand-in for the WeChat Open SDK's IWXAPI implementation. WeChat counts as installed; what it would
// answer comes back the way WeChat sends it, by starting the app's wxapi.WXEntryActivity (or
// wxapi.WXPayEntryActivity for payments) with the answer in the extras, which handleIntent hands to
// the activity's IWXAPIEventHandler:
// - sign-in (SendAuth.Req): the user approves; an auth code and the request's state come back;
// - share (SendMessageToWX.Req): sent;
// - payment (PayReq): cancelled by the user (ERR_USER_CANCEL), never paid.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

final class WXApiImpl implements IWXAPI {

    /** The API level of a WeChat that supports timeline sharing and payment. */
    private static final int SUPPORTED_API = 570425345;

    private final Context context;

    WXApiImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return SUPPORTED_API;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        BaseResp resp;
        String entry = ".wxapi.WXEntryActivity";
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.errCode = BaseResp.ErrCode.ERR_OK;
            auth.code = UUID.randomUUID().toString().replace("-", "");
            auth.state = ((SendAuth.Req) req).state;
            resp = auth;
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
        } else if (req instanceof PayReq) {
            resp = new PayResp();
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            entry = ".wxapi.WXPayEntryActivity";
        } else {
            return false;
        }
        resp.transaction = req.transaction;

        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + entry));
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /** An answer to a WeChat request: accepted, nothing comes back. */
    @Override
    public boolean sendResp(BaseResp resp) {
        return resp != null;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || intent.getExtras() == null) {
            return false;
        }
        BaseResp resp;
        switch (intent.getIntExtra("_wxapi_command_type", 0)) {
            case 1:
                resp = new SendAuth.Resp();
                break;
            case 2:
                resp = new SendMessageToWX.Resp();
                break;
            case 5:
                resp = new PayResp();
                break;
            default:
                return false;
        }
        resp.fromBundle(intent.getExtras());
        handler.onResp(resp);
        return true;
    }
}
