// Stand-in for the native decoder of com.garvolio.jni.DmPlayer, which can't be had. The app uses it only to read
// the length of a voice message (VoicePlayer.getDuration: open, then getDuration); it plays nothing. Voice
// messages are kept as AacRecorder records them through the AACEncoder stand-in: 16-bit mono PCM at 44100 Hz.
package com.quavatro.host;

import com.garvolio.jni.DmPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(DmPlayer.class)
public class ShadowDmPlayer {
    private static final int BYTES_PER_SECOND = 44100 * 2;

    private File file;

    @Implementation
    protected boolean openWithFile(String uri) {
        file = new File(uri);
        return file.isFile();
    }

    @Implementation
    protected int getDuration() {
        return file == null ? 0 : (int) (file.length() * 1000 / BYTES_PER_SECOND);
    }

    @Implementation
    protected boolean isStopped() {
        return true;
    }
}
