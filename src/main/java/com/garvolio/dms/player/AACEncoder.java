/*
 * Loads the dmaacenc library when the class initializes and declares static native create, encode
 * and destroy calls.
 */
package com.garvolio.dms.player;

public class AACEncoder {
	static {
		System.loadLibrary("dmaacenc");
	}

	public static native int create(int sampleRate, int nChannels, int rate);

	public static native int encode(int data, byte[] pcm, int pcmSize, byte[] aacBuf, int aacsize);

	public static native void destroy(int data);
}
