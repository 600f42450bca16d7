/*
 * Runs while the voice recorder is recording, advancing an elapsed-time counter in roughly 50 ms
 * steps. Each time a new whole second is reached it posts a tick through MessageDispatcher, and it
 * schedules recorder calls on the UI thread through UiThread.handler. The loop ends as soon as
 * VoiceRecorder reports it is no longer recording.
 */
package com.quavatro.core.b.volume;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.core.feature.VoiceRecorder;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.UiThread;

public final class VolumeProgressTask implements Runnable {
    
    private final String tag = "VolumeProgressTask";
    public float progress = 0;
    
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void run () {
        
        // Resets the counter so each run starts from zero.
        progress = 0;
        
        while (VoiceRecorder.getInstance().isRecording()) {
            try {
                // An interrupt is only printed; the loop keeps going until recording stops.
                Thread.sleep(50);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each 50 ms sleep adds 0.05, so progress tracks elapsed seconds.
            progress += 0.05;
            
            // The first half second skips everything below, including the UI posts.
            if (progress < 0.5) {
                continue;
            }
            
            // Posts only when the integer part changes: at about progress 1.0 the cast gives 1,
            // which differs from lastSecond 0, so one tick carrying 1 is sent.
            if (lastSecond != (int) progress) {
                lastSecond = (int) progress;
                DLOG.log();
                
                MessageDispatcher.getInstance().post(50086, (int)progress, 0, null);
            }
            
            // Once the recorder's maximum duration is reached, finish and pause are queued for the
            // UI thread on every further iteration while recording continues.
            if (progress >= VoiceRecorder.MAX_DURATION) {
                UiThread.handler.post(new Runnable() {
                    
                    @Override
                    public void run () {
                        VoiceRecorder.getInstance().finishRecording();
                        VoiceRecorder.getInstance().pauseRecording();
                    }
                });
            }
            UiThread.handler.post(new Runnable() {
                
                @Override
                public void run () {
                    VoiceRecorder.getInstance().stopPlayback();
                }
            });
        }
    }
    
    /**
     * Last whole second posted; run resets progress but not this value.
     */
    int lastSecond = 0;
}
