/*
 * Activity that WeChat launches to deliver requests and responses, which the SDK's handleIntent
 * routes into onReq and onResp. A successful type 1 response starts an access-token fetch whose
 * result goes to the WxLogin object from LogicManager. Type 5 responses show a charge toast, and
 * every other type shows a share-result toast. A successful share also reaches the static handler,
 * which closes any open ShareActivity and calls ShareRewardHelper.claimShareReward. onCreate
 * finishes the activity right after handing off the launching intent.
 */
package com.quavatro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.quavatro.R;
import com.quavatro.core.logic.share2.LogicManager;
import com.quavatro.core.logic.share2.ShareRewardHelper;
import com.quavatro.core.logic.weixin.WxLogin;
import com.quavatro.core.logic.weixin.task.AccessTokenTask;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.activity.ShareActivity;
import com.quavatro.ui.view.login.regiseter.task.GetVerifyCodeTask;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    /**
     * Static, so it outlives this short-lived activity; message 1 is sent only from onResp after a
     * successful share.
     */
    private static Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (null != ShareActivity.instance) {
                        ShareActivity.instance.finish();
                    }
                    ShareRewardHelper.claimShareReward();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        this.wxApi.registerApp("YOUR_WX_APP_ID");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.wxApi.handleIntent(getIntent(), this);
        // Finishing straight after handleIntent means this activity has no lasting screen of its
        // own.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        this.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseRequest) {
        switch (baseRequest.getType()) {
            case 5:
                DLOG.log();
                finish();
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        DLOG.log();
        switch (resp.getType()) {
            case 1:
                String authMessage = "onresp::COMMAND_SENDAUTH::resp.errCode" + resp.errCode;
                DLOG.log();

                // Only ERR_OK is handled. Other login error codes show no toast, because the block
                // below skips type 1.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        Bundle extras = new Bundle();
                        resp.toBundle(extras);
                        WxLogin wx = LogicManager.getInstance().getWxLogin(this);

                        // Builds the token-exchange URL from the code that toBundle placed in
                        // extras. AccessTokenTask runs it on GetVerifyCodeTask's shared executor
                        // and reports to WxLogin.
                        String codeUrl =
                                "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID"
                              + "&secret=YOUR_WX_APP_SECRET"
                              + "&code="
                              + extras.getString("_wxapi_sendauth_resp_token")
                              + "&grant_type=authorization_code";

                        Log.d("WXAccount", "getAccessToken::extras::" + extras.keySet());
                        AccessTokenTask task = new AccessTokenTask();
                        task.setListener(wx);
                        task.executeOnExecutor(GetVerifyCodeTask.executor, codeUrl);

                        break;
                }
                break;
            case 3:
            case 4:
                // Types 3 and 4 close the activity here, then still get a share-result toast from
                // the block below.
                finish();
                break;
            case 5:
                // Success shows a toast and posts dispatcher event 80071, while failure shows only
                // a retry toast. Both then finish.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    DelayedToast.showToastDelayed(RT.getString(R.string.charge_success));
                    MessageDispatcher.getInstance().post(80071, 0, 0, null);
                    finish();
                }
                else {
                    DelayedToast.showToastDelayed(RT.getString(R.string.charge_failure_retry));
                    finish();
                }
        }
        // Types 1 and 5 already handled their outcome above. Every other type maps its errCode to
        // a share toast.
        if (resp.getType() != 1 && resp.getType() != 5) {
            switch (resp.errCode) {
                default:
                    DelayedToast.showToastDelayed(RT.getString(R.string.share_fail_unknown));
                    break;
                case -4:
                    DelayedToast.showToastDelayed(RT.getString(R.string.share_fail_auth));
                    break;
                case -2:

                    DLOG.log();
                    DelayedToast.showToastDelayed(RT.getString(R.string.share_cancel));
                    break;
                case 0:
                    DelayedToast.showToastDelayed(RT.getString(R.string.share_success));
                    // Queues the ShareActivity close and the reward claim on the static handler
                    // rather than running them inline.
                    handler.sendEmptyMessage(1);
                    break;
            }
        }
    }


}
