/*
 * Handles broadcasts from the push service by switching on the integer "action" extra. Action
 * 10001 carries a pass-through payload that is decoded and handed to PushHandler on the UiThread
 * handler. Action 10002 carries the client id, which is saved and registered again only when it
 * differs from the stored one.
 */
package com.quavatro.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavatro.core.feature.PushHandler;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.UiThread;

/**
 * 个推 push信息接收器
 */
public class GeTuiPushReceiver extends BroadcastReceiver {

    private final String logTag = "getui.push.receiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String msg = "onReceive() action=" + bundle.getInt("action");
        DLOG.debug();

        // Bundle.getInt returns 0 when the "action" extra is missing, so that case and any other
        // unknown action reach the default branch and are ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                String msg1 = "透传:" + bundle.getString("messageid");
                DLOG.debug();

                // A message with no payload bytes is only logged and is not passed on.
                if (payload != null) {
                    // Decoded with the platform default charset. The String is final so that the
                    // Runnable below can capture it.
                    final String data = new String(payload);
                    DLOG.debug();

                    //send to UI
                    UiThread.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PushHandler.getInstance().handleReceived(context, data);
                        }
                    });
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                DLOG.debug();

                // Only a changed client id is saved and triggers registerClient(false), so the
                // same id delivered again causes no extra registration. The save happens here,
                // before the registration runs later on the UI thread.
                String oldCid = PushHandler.getInstance().loadClientId();
                if (!oldCid.equals(cid)) {
                    PushHandler.getInstance().saveClientId(cid);
                    UiThread.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PushHandler.getInstance().registerClient(false);
                        }
                    });
                }
                break;
            default:
                break;
        }

    }
}
