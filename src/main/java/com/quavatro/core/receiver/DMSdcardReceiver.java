/*
 * Reacts to storage media changes. An eject calls sdcardDisabled on the SdkHelper session, and a
 * mount calls sdkReload on the session and then posts dispatcher code 1001.
 */
package com.quavatro.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.quavatro.core.feature.SdkHelper;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;

public class DMSdcardReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        (new StringBuilder("intent>>")).append(
                intent == null ? "none" : intent.getAction()).toString();
        DLOG.info();
        // A null intent is only logged, and any other media action passes both checks and does
        // nothing.
        if (null != intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                SdkHelper.getInstance().getSession().sdcardDisabled();
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                // sdkReload returns before the 1001 event is posted, so listeners for that event
                // run after the reload.
                SdkHelper.getInstance().getSession().sdkReload();
                Message message = new Message();
                message.arg1 = 0;
                message.what = 1;
                MessageDispatcher.getInstance().post(
                        1001, 0, 0, null);
            }
        }
    }
}
