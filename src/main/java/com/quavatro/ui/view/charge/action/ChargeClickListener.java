/*
 * Handles taps on charge event buttons by switching on an action type fixed at construction. Types
 * 1 and 5 open the share dialog through DialogHelper.shareRoadIds with an empty string and then
 * call ShareRewardHelper.markShareReady. Types 2 and 3 open this app's own store page and then
 * report event trigger 2 to PayApi, toasting the outcome. Any other type does nothing.
 */
package com.quavatro.ui.view.charge.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.payment.PayApi;
import com.quavatro.core.logic.share2.ShareRewardHelper;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.DialogHelper;

import org.json.JSONObject;

public final class ChargeClickListener implements View.OnClickListener {

    /**
     * Set from ShareChargeInfo.id by ChargeEventCell; only 1, 2, 3 and 5 lead to an action.
     */
    private int actionType;

    public ChargeClickListener(int i) {
        actionType = i;
    }

    @Override
    public final void onClick(View view) {
        switch (actionType) {
        case 1:
        case 5:

            DLOG.log();
            // The clicked view's context must be an Activity, since it is cast directly.
            DialogHelper.shareRoadIds((Activity) view.getContext(), "");
            ShareRewardHelper.markShareReady();
            break;

        case 2:
        case 3:

            DLOG.log();

            // Uses the running app's own package name, so the store opens on this app's details
            // page.
            Uri uri = Uri.parse("market://details?id=" + view.getContext().getPackageName());
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the start succeed even when the view's context is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                view.getContext().startActivity(i);
            } catch (ActivityNotFoundException e) {
                // When no installed app handles the market scheme, the failure is only logged and
                // the event trigger below is still sent.
                DLOG.log();
            }
            // After the store link is tried, event trigger 2 is reported. The server message is toasted on
            // error, a generic success text otherwise.
            PayApi.getInstance().sendEventTrigger(2, new BaseCallback() {
                @Override
                public final void onError(int code, String message, int cookie) {
                    DelayedToast.showToastDelayed(message);
                }

                @Override
                public final void onJson(JSONObject json, int cookie) {
                    DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_success));
                }

                @Override
                public final void onStart() {
                }
            });
            break;

        default:
            break;

        }

    }

}
