// Stand-in for the native half of com.garvolio.meelivemedia.AudioPlayer (the room's listening side), which can't
// be had: no audio is received. When a singer is chosen it reports buffering as the engine did, through
// MediaEngineImpl.postEventFromNative (1 buffering begins, 2 buffering ends), and it counts the singer's play
// time from that moment.
package com.quavatro.host;

import com.garvolio.meelivemedia.MediaEngine;
import com.garvolio.meelivemedia.MediaEngineImpl;
import com.garvolio.meelivemedia.AudioPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@Implements(AudioPlayer.class)
public class ShadowAudioPlayer {
    /** The engine's callback thread, shared with ShadowAudioSender. */
    static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "media engine stand-in");
        t.setDaemon(true);
        return t;
    });
    private static final long BUFFERING_MS = 500;

    private Object engineRef;
    private volatile long singerSince;

    /** Posts an engine event as the library did, from its own thread. */
    static void postEvent(final Object engineRef, final int what, long delayMs) {
        timer.schedule(() -> ReflectionHelpers.callStaticMethod(MediaEngineImpl.class, "postEventFromNative",
                ClassParameter.from(Object.class, engineRef), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, null)), delayMs, TimeUnit.MILLISECONDS);
    }

    @Implementation
    protected void native_setup(Object engineRef) {
        this.engineRef = engineRef;
    }

    @Implementation
    protected void enableSingerId(int singerId) {
        singerSince = System.currentTimeMillis();
        postEvent(engineRef, MediaEngine.AUDIO_PLAY_BUFFERING_BEGIN, 0);
        postEvent(engineRef, MediaEngine.AUDIO_PLAY_BUFFERING_END, BUFFERING_MS);
    }

    @Implementation
    protected void disableSingerId(int singerId) {
        singerSince = 0;
    }

    @Implementation
    protected void stop() {
        singerSince = 0;
    }

    @Implementation
    protected int getPlayTime() {
        long since = singerSince;
        return since == 0 ? 0 : (int) (System.currentTimeMillis() - since);
    }

    @Implementation
    protected int getMusicTime() {
        return getPlayTime();
    }
}
