/*
 * Maps a PlayerType to an IAudioPlayer: GARVOLIO gives a DmPlayer, DEVICE gives a
 * MediaPlayer-backed SystemAudioPlayer, and any other value, null included, gives null.
 */
package com.quavatro.infrastructure.voice;

import com.garvolio.jni.DmPlayer;
import com.garvolio.jni.IAudioPlayer;

public final class AudioPlayerFactory {

    public static IAudioPlayer createPlayer(PlayerType type) {
        if (type == PlayerType.GARVOLIO) {
            return new DmPlayer();
        } else if (type == PlayerType.DEVICE) {
            return new SystemAudioPlayer();
        }

        return null;

    }

    public enum PlayerType {
        DEVICE, GARVOLIO
    }

}
