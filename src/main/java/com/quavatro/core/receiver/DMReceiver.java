/*
 * Turns phone-call and connectivity broadcasts into MessageDispatcher events. An outgoing call and
 * the ringing and off-hook call states post code 3023, and the idle state posts 3024. Ringing and
 * off-hook also stop any VoicePlayer audio that is playing. A connectivity change is handled on
 * the UiThread handler: it detects the network type again, stores it in PhoneInfo.netType, posts
 * 2048 and passes the type to the SdkHelper session.
 */
package com.quavatro.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.quavatro.core.feature.SdkHelper;
import com.quavatro.data.config.PhoneInfo;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.infrastructure.util.connection.Network;
import com.quavatro.infrastructure.voice.VoicePlayer;

public class DMReceiver extends BroadcastReceiver {

    private final String logTag = "DMReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A null intent is ignored, and the code below assumes the action is not null; anything it
        // throws is caught at the end of the method.
        if (intent == null) {
            return;
        }
        try {
            final String action = intent.getAction();
            DLOG.debug();

            if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) // 去电
            {
                MessageDispatcher.getInstance().post(3023, 0,
                        0, null);
            } else if (action.equals("android.intent.action.PHONE_STATE"))// 来电
            {
                // The call state comes from the "state" extra and is compared with the
                // TelephonyManager state strings; a value that matches none of them posts nothing.
                String state = intent.getStringExtra("state");

                DLOG.debug();
                if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE))// 空闲
                {
                    MessageDispatcher.getInstance().post(3024, 0,
                            0, null);
                } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))// 振铃
                {
                    MessageDispatcher.getInstance().post(3023, 0,
                            0, null);
                    resumeVoice();

                } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))// 接听
                {
                    MessageDispatcher.getInstance().post(3023, 0,
                            0, null);
                    resumeVoice();
                }
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) //网络状态变化广播
            {
                // Detection, the shared field update, the event and the session update all run
                // later on the UiThread handler instead of inside onReceive, and in this order.
                UiThread.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Written before the 2048 event is posted, so code that reacts to that
                        // event and reads PhoneInfo.netType gets the new value.
                        PhoneInfo.netType = Network.detectNetType(context);
                        String msg = "PhoneInfo.netType:" + PhoneInfo.netType;
                        DLOG.debug();
                        MessageDispatcher.getInstance().post(
                                2048, 0, 0,
                                null);
                        SdkHelper.getInstance().getSession().setnetworktype(
                                PhoneInfo.netType);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception, for example one from a null action or a null state, only prints a
            // stack trace, and the broadcast then produces no event.
            e.printStackTrace();
        }
    }


    /**
     * Stops VoicePlayer if it is playing. The check and the stop are posted together to the
     * UiThread handler, so both run in one step on that thread.
     */
    private void resumeVoice() {
        UiThread.handler.post(new Runnable() {
            @Override
            public void run() {
                if (VoicePlayer.getInstance().isPlaying()) {
                    VoicePlayer.getInstance().stop();
                }
            }
        });
    }
}
