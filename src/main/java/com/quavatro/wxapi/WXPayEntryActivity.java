/*
 * Activity that receives WeChat responses through the SDK's handleIntent and reports payment
 * results to the user. Only type 5 responses are acted on. Success shows a charge toast, posts
 * dispatcher event 3022 and records the paid order with TalkingData under currentOrderId. Failure
 * shows a retry toast, and either way the activity then finishes.
 */
package com.quavatro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.logic.payment.PayApi;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.appcpa.TalkingDataAppCpa;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;
    /**
     * Read when reporting a successful payment; starts as an empty string.
     */
    public static String currentOrderId="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        this.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls see the one just handed to
        // the SDK.
        setIntent(intent);
        this.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseRequest) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String respMessage = "onResp:resp:" + resp;
        DLOG.log();
        if (resp.getType() == 5) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                DelayedToast.showToastDelayed(RT.getString(R.string.charge_success));
                MessageDispatcher.getInstance().post(3022, 0, 0, null);
                String orderMessage = "userid:" +AccountManager.getInstance().currentUserId()+ "currentOrderId:" +currentOrderId+ "currencyType:" + PayApi.getInstance().getCurrency();
                DLOG.log();

                // Reports an amount of 1 in the currency from PayApi, with "wx" as the payment
                // channel label.
                TalkingDataAppCpa.onOrderPaySucc(AccountManager.getInstance().currentUserId(), currentOrderId, 1, PayApi.getInstance().getCurrency(),
                        "wx");

            } else {
                DelayedToast.showToastDelayed(RT.getString(R.string.charge_failure_retry));
            }
            finish();
        }
    }
}
