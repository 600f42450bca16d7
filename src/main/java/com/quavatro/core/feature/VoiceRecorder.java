/*
 * Runs one chat voice recording at a time. startRecording ignores rapid presses, stops playback or
 * locks the player, creates a VoiceRecorder2 named after the current second, schedules a handler
 * message and starts recordLoop on a new thread. Dispatcher events 2071 and 2072 are forwarded to
 * the ChatRecordHandler as what 1 and 2. The stop paths move state to STOPPED. finishRecording
 * keeps the file only when recordLoop.progress reaches MIN_DURATION, and then posts a VoiceModel
 * under id 50070. The instance is created lazily without synchronization.
 */
package com.quavatro.core.feature;

import android.os.Message;

import com.quavatro.R;
import com.quavatro.core.b.volume.VolumeProgressTask;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.message.VoiceModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.voice.VoicePlayer;
import com.quavatro.infrastructure.voice.VoiceRecorder2;
import com.quavatro.ui.view.chat.record.ChatRecordHandler;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public final class VoiceRecorder {
    private static VoiceRecorder instance = null;
 
    /**
     * state starts at IDLE, becomes RECORDING in startRecording and STOPPED in the stop paths;
     * nothing here sets it back to IDLE.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_RECORDING = 1;
    public static int STATE_STOPPED = 2;

    public static int MAX_DURATION = 60;
    /**
     * finishRecording deletes a recording whose progress is below this value.
     */
    public static int MIN_DURATION = 1;

    private final String recordTag = "chat.record";

    /* 记录上一次按下的时间戳 */
    private long lastClickTime = 0;
    
    /* 录音机封装类 */
    private VoiceRecorder2 recorder;

    /**
     * Recreated on every start; recordStateListener drops events while it is still null.
     */
    private ChatRecordHandler handler;
    
    /* 录音状态 */
    public int state = STATE_IDLE;

    private Thread recordThread;

    /**
     * Latest finished recording; uploadCallback sets its link.
     */
    private VoiceModel voiceModel;

    public interface RecordListener {
        void onRecordFinished();

        void onRecordStopping();
    }

    /**
     * Must be set before any stop path runs, because stopRecordingInternal and pauseRecording call
     * it without a null check.
     */
    private RecordListener listener;

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    private VoiceRecorder() {
    }

    public static VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    /**
     * 录制语音
     */
    public final void startRecording() {
        long cTime = System.currentTimeMillis();
        // A press within 500 ms of the previous one is ignored, but it still moves lastClickTime.
        // Example: presses at t, t+400 and t+800 ms are separated by 400 ms each, so both later
        // presses are ignored.
        if (cTime - lastClickTime <= 500) {
            lastClickTime = cTime;
            return;
        }

        lastClickTime = cTime;

        if (state == STATE_RECORDING) {
            // 按下的时候，如果还在录音，直接返回
            return;
        }

        // Registered on every start; unregisterListeners removes them.
        MessageDispatcher.getInstance().register(2071, recordStateListener);
        MessageDispatcher.getInstance().register(2072, recordStateListener);

        MessageDispatcher.getInstance();
        MessageDispatcher.post(5001, 1, 0, null);

        // The player is locked only when it was idle; a busy player is stopped instead. The stop
        // paths unlock it in both cases.
        if (VoicePlayer.getInstance().isBusy() || VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().stop();
        } else {
            VoicePlayer.getInstance().setLocked(true);
        }

        // A recorder left from an earlier start is stopped on the shared infrastructure recorder
        // before being replaced.
        if (recorder != null) {
            try {
                com.quavatro.infrastructure.voice.VoiceRecorder.getInstance().stopRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Named by epoch seconds, so two starts within the same second pass the same name.
        recorder = new VoiceRecorder2(String.valueOf(System.currentTimeMillis() / 1000L));
        state = STATE_RECORDING;

        handler = new ChatRecordHandler();
        // First handler message (what 0) after 450 ms; removeHandlerMessages clears what 0, 1 and
        // 2.
        handler.sendEmptyMessageDelayed(0, 450);

        // recordLoop is one task object reused across recordings, so its progress field is shared.
        recordThread = new Thread(recordLoop);
        recordThread.start();
        MessageDispatcher.getInstance();
        MessageDispatcher.post(50087, 0, 0, null);
    }

    /**
     * Order: clear messages, unlock the player, post 5001 with arg1 2 and 50088, call
     * onRecordStopping, set STOPPED, call onRecordFinished, then stop the shared recorder.
     * Listeners see STOPPED only from onRecordFinished on.
     */
    private void stopRecordingInternal() {
        removeHandlerMessages();

        VoicePlayer.getInstance().setLocked(false);

        MessageDispatcher.getInstance();
        MessageDispatcher.post(5001, 2, 0, null);
        MessageDispatcher.getInstance();
        MessageDispatcher.post(50088, 0, 0, null);

        DLOG.debug();
        
        listener.onRecordStopping();
        removeHandlerMessages();
        state = STATE_STOPPED;
        listener.onRecordFinished();

        if (recorder != null) {
            try {
                com.quavatro.infrastructure.voice.VoiceRecorder.getInstance().stopRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized, and a second call returns at once because state is already STOPPED. Only a
     * file that exists and is empty is deleted here and ends the call; a missing file continues to
     * the duration check.
     */
    public synchronized void finishRecording() {

        DLOG.debug();

        if (state == STATE_STOPPED) {
            return;
        }

        stopRecordingInternal();

        boolean isRecordFileExist = true;
        if (recorder != null) {
            File file = new File(recorder.getFilePath());
            if (file.exists() && file.length() <= 0) {
                file.delete();
                isRecordFileExist = false;
            }
        }
        if (!isRecordFileExist) {
            return;
        }

        // Example: progress 0 with MIN_DURATION 1 leads to deleting the file and uploading
        // nothing.
        if (recordLoop.progress < MIN_DURATION) {
            DLOG.debug();
            deleteRecordFile();
        } else {
            if (recordLoop.progress == 0) {
                DLOG.debug();
                if (recorder != null) {
                    recordLoop.progress = VoicePlayer.getInstance().getDuration(recorder.getFilePath());
                }
            }
            if (recordLoop.progress > 0) {
                doFinishRecording();
                DLOG.debug();
            } else {
                RT.getString(R.string.comment_publisher_record_error);
                DLOG.debug();

            }
        }
    }

    /**
     * No state check: the stop steps and the delete run even when already stopped.
     */
    public void cancelRecording() {

        DLOG.debug();
        stopRecordingInternal();
        deleteRecordFile();
    }

    private void deleteRecordFile() {
        if (recorder != null) {
            File file = new File(recorder.getFilePath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void unregisterListeners() {
        MessageDispatcher.getInstance().unregister(2071, recordStateListener);
        MessageDispatcher.getInstance().unregister(2072, recordStateListener);
    }

    private void doFinishRecording() {
        if (recorder != null) {
            recorder.getFilePath();

            DLOG.debug();

            voiceModel = new VoiceModel();
            voiceModel.duration = (int) recordLoop.progress;
            voiceModel.localPath = recorder.getFilePath();
            voiceModel.format = "aac";

            /* 启动上传 */
            uploadRequestId = voiceModel.hashCode();
            // uploadRequestId was just set to this model's hash; uploadCallback applies only
            // replies that carry that id.
            uploadVoice(voiceModel.localPath);
        }
    }

    /**
     * Clears the three message kinds this class sends: 0 from startRecording, 1 and 2 from
     * recordStateListener.
     */
    private void removeHandlerMessages() {
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
    }

    /**
     * Starts capture on the current VoiceRecorder2; if that throws, the shared recorder is stopped
     * and both exceptions are printed.
     */
    public void releaseRecorder() {
        try {
            if (recorder != null) {
                // 准备录音
                recorder.startRecording();
            }
        } catch (final Exception e) {
            try {
                if (recorder != null) {
                    com.quavatro.infrastructure.voice.VoiceRecorder.getInstance().stopRecord();
                }
            } catch (final Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * A false payload with an active recorder zeroes progress before finishRecording, so the
     * recording is discarded as too short.
     */
    public void onVoiceEvent(Message msg) {
        if (msg.obj == null) {
            return;
        }

        boolean result = (Boolean) msg.obj;

        try {
            if (recorder != null) {
                if (!result) {
                    recordLoop.progress = 0;
                    finishRecording();
                }
            }
        } catch (Exception e) {
            try {
                if (recorder != null) {
                    com.quavatro.infrastructure.voice.VoiceRecorder.getInstance().stopRecord();
                }
            } catch (final Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Maps dispatcher id 2071 to handler what 1 and 2072 to what 2, passing obj along unchanged.
     */
    private MessageCallback recordStateListener = new MessageCallback() {

        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {
            DLOG.debug();
            if (handler == null) {
                return;
            }

            if (2071 == what) {
                handler.obtainMessage(1, obj).sendToTarget();
            } else if (2072 == what) {
                handler.obtainMessage(2, obj).sendToTarget();
            }
        }
    };

    private VolumeProgressTask recordLoop = new VolumeProgressTask();
    private int uploadRequestId = 0;

    /**
     * Same discard path as a false voice event: zero progress makes finishRecording delete the
     * file.
     */
    public void abortRecording() {
        if (recorder != null) {
            recordLoop.progress = 0;
            finishRecording();
        }
    }

    /**
     * This clears handler messages and the player lock but, unlike stopRecordingInternal, leaves
     * the dispatcher posts untouched. A later finishRecording returns early because state is already
     * STOPPED.
     */
    public void pauseRecording() {
        DLOG.debug();
        if (state == STATE_RECORDING) {
            removeHandlerMessages();
            VoicePlayer.getInstance().setLocked(false);
            state = STATE_STOPPED;
            listener.onRecordFinished();
            try {
                com.quavatro.infrastructure.voice.VoiceRecorder.getInstance().stopRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPlayback() {
        if (isRecording()) {
            com.quavatro.infrastructure.voice.VoiceRecorder.getInstance().getPeakLevel();
        }
    }

    public boolean isRecording() {
        return state == STATE_RECORDING;
    }

    /**
     * A missing file ends the upload silently. Otherwise the model is posted without a link;
     * uploadCallback posts it again once a link arrives.
     */
    private void uploadVoice(String path) {

        if (!new File(path).exists()) {
            return;
        }

        MessageDispatcher.getInstance();
        MessageDispatcher.post(50070, 0, 0, voiceModel);

    }

    BaseCallback uploadCallback = new BaseCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onError(int code, String msg, int status) {
            DLOG.debug();
            // Errors with code -1 produce no toast.
            if (code != -1) {
                DelayedToast.showToastDelayed(RT.getString(R.string.chat_voice_upload_failed));
            }
        }

        @Override
        public void onJson(JSONObject jsonObject, int requestId) {
            DLOG.debug();
            String url = jsonObject.optString("url");
            /* 与上传时的请求号一致 */
            if (requestId == uploadRequestId) {
                // A reply for an older recording carries a different id, so it cannot overwrite
                // the current model's link.
                voiceModel.link = url;

                MessageDispatcher.getInstance();
                MessageDispatcher.post(50070, 0, 0, voiceModel);
            }
        }
    };

}
