/*
 * Handler that forwards messages to the VoiceRecorder singleton by their what code. Code 0
 * releases the recorder, 1 hands the whole message to onVoiceEvent, 2 aborts recording, and any
 * other code is ignored.
 */
package com.quavatro.ui.view.chat.record;

import android.os.Handler;
import android.os.Message;

import com.quavatro.core.feature.VoiceRecorder;
import com.quavatro.infrastructure.log.DLOG;

public final class ChatRecordHandler extends Handler {
    private final String tag = "chat.record.handler";
    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
     * built on a thread that has one, and every message is handled there.
     */
    public ChatRecordHandler()
    {
        super();
    }
    @Override
    public final void handleMessage(Message msg) {
        String whatText = "RecordHandler>>msg.what:" + msg.what;
        DLOG.log();
        switch (msg.what) {
            case 0 : {
                VoiceRecorder.getInstance().releaseRecorder();
                break;
            }
            case 1 : {
                VoiceRecorder.getInstance().onVoiceEvent(msg);
                break;
            }
            case 2 : {
                VoiceRecorder.getInstance().abortRecording();
                break;
            }
            default :
                break;
        }
    }
}
