// Stand-in for the native AAC encoder of com.garvolio.dms.player.AACEncoder, which can't be had: it encodes
// nothing and hands back the PCM it is given, so a recording holds the recorder's 16-bit PCM as it came.
package com.quavatro.host;

import com.garvolio.dms.player.AACEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AACEncoder.class)
public class ShadowAACEncoder {
    private static int nextHandle = 1;

    @Implementation
    protected static synchronized int create(int sampleRate, int nChannels, int rate) {
        return nextHandle++;
    }

    @Implementation
    protected static int encode(int data, byte[] pcm, int pcmSize, byte[] aacBuf, int aacsize) {
        int n = Math.min(Math.min(pcmSize, pcm.length), Math.min(aacsize, aacBuf.length));
        System.arraycopy(pcm, 0, aacBuf, 0, n);
        return n;
    }
}
