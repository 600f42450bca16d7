/*
 * Singleton front end that owns at most one AacRecorder at a time. startAsyncRecord creates the
 * recorder on the calling thread, starts it in a background CallbackTask and posts message 2071
 * with the Boolean result. A failed start also drops the recorder and shows a delayed toast.
 * stopRecord and the background start synchronize on the instance, so a stop issued during a start
 * waits for it, and a stop that runs first leaves nothing to start.
 */
package com.quavatro.infrastructure.voice;

import com.quavatro.R;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.engine.CallbackTask;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;

import java.io.IOException;

public final class VoiceRecorder {

    private static VoiceRecorder instance = new VoiceRecorder();
    private String path;
    private AacRecorder recorder;

    private VoiceRecorder() {

    }

    public static synchronized VoiceRecorder getInstance() {
        return instance;
    }

    public final boolean stopRecord() {
        synchronized (this) {
            if (recorder != null) {
                recorder.stop();
            }
            recorder = null;
        }
        DLOG.debug();
        return true;
    }

    public final int getPeakLevel() {
        // Call this only while a recorder exists; between stopRecord and the next start, recorder
        // is null and this throws NullPointerException.
        return recorder.getPeakLevel();
    }

    /**
     * 异步录制，录制结果通过发送消息通知
     *
     * @param path 录制后音频存放的位置
     */
    public final void startAsyncRecord(String path) throws IOException {
        DLOG.debug();
        this.path = path;
        // A non-null recorder means a start is pending or a recording is running; the new path is
        // still stored, but the existing recorder keeps its own.
        if (recorder != null) {// 已经开启
            DLOG.debug();
            return;
        }
        recorder = new AacRecorder(this.path);
        // 在后台任务中启动录制
        new CallbackTask() {

            @Override
            public Object doInBackground() {
                DLOG.debug();
                synchronized (VoiceRecorder.this) {
                    AacRecorder current = recorder;
                    return current != null ? Boolean.valueOf(current.start()) : Boolean.valueOf(false);
                }
            }

            @Override
            public void onPostExecute(Object obj) {
                Boolean result = (Boolean) obj;
                String resultMessage = "startAsyncRecord>>startRecordTask>>onPostExecute>>result:"
                        + (result == null ? "null" : result);
                DLOG.debug();
                // After stopRecord the recorder is null, so no result is posted for a start that
                // was cancelled.
                if (recorder != null) {
                    // 通知录音启动结果
                    if (result == null) {
                        MessageDispatcher.getInstance().post(2071, 0, 0, Boolean.valueOf(false));
                    } else {
                        super.onPostExecute(result);
                        if (!result) {// 创建录音机失败
                            recorder = null;
                            DelayedToast.showToastDelayed(RT.getString(R.string.voice_recorder_craate_error));
                        }
                        MessageDispatcher.getInstance().post(2071, 0, 0, result);
                    }
                }
            }
        }.execute();
    }

}
