// Stand-in for the native half of com.garvolio.meelivemedia.AudioSender (the room's publishing side), which can't
// be had: nothing is recorded or sent. playMusic counts the music's time and, when the music is over, reports it
// through MediaEngineImpl.postEventFromNative (3, music finished); the length of the music is taken from the size
// of its file at 128 kbit/s.
package com.quavatro.host;

import com.garvolio.meelivemedia.AudioSender;
import com.garvolio.meelivemedia.MediaEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.concurrent.TimeUnit;

@Implements(AudioSender.class)
public class ShadowAudioSender {
    private Object engineRef;
    private volatile long musicSince;
    private int music;

    @Implementation
    protected void native_setup(Object engineRef) {
        this.engineRef = engineRef;
    }

    @Implementation
    protected synchronized void playMusic(String path) {
        musicSince = System.currentTimeMillis();
        final int playing = ++music;
        long millis = new File(path).length() / 16;
        ShadowAudioPlayer.timer.schedule(() -> {
            synchronized (ShadowAudioSender.this) {
                if (music != playing || musicSince == 0) {
                    return;
                }
            }
            ShadowAudioPlayer.postEvent(engineRef, MediaEngine.MUSIC_PLAY_COMPLETE, 0);
        }, millis, TimeUnit.MILLISECONDS);
    }

    @Implementation
    protected synchronized void stopMusic() {
        musicSince = 0;
    }

    @Implementation
    protected synchronized void stopSend() {
        musicSince = 0;
    }

    @Implementation
    protected int getMusicTime() {
        long since = musicSince;
        return since == 0 ? 0 : (int) (System.currentTimeMillis() - since);
    }

    @Implementation
    protected int getPlayTime() {
        return getMusicTime();
    }
}
