/*
 * Java handle for a native audio playback object: every control call goes straight to native code.
 * The static block registers the native callbacks once per class load. The constructor gives the
 * native side a weak reference to the engine, so events can be routed back without keeping the
 * engine alive. release frees the native object explicitly, and finalize also calls
 * native_finalize.
 */
package com.garvolio.meelivemedia;

import java.lang.ref.WeakReference;

public class AudioPlayer {
	// 播放控制
	public final static String TAG = "AudioPlayer-java";
	public native void start();
	public native void stop();
	public native void enableSingerId(int singerId);
	public native void disableSingerId(int singerId);
	public native int getPlayTime();
	public native int getMusicTime();

	public native void enableListen(int channger, boolean listen);
	public native void pauseListen(int channel);
	
	public native void resetListenParams();
	public native void collectListenInfo();

	private int mNativeContext;

	static {
		// 初始化回调方法
		native_init();
	}

	/**
	 * The weak reference is what MediaEngineImpl.postEventFromNative unwraps. That method drops
	 * events once the engine has been garbage-collected.
	 */
	public AudioPlayer(MediaEngineImpl engine) {
		// 构造方法里设置本地对象
		native_setup(new WeakReference<MediaEngineImpl>(engine));
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		native_finalize();
	}

	public void release() {
		_release();
	}
	
	private native void _release();
	private native void native_finalize();

	// 初始化native层的回调方法
	private static native void native_init();

	// 设置native层回调的支持
	private native void native_setup(Object mediaplayer_this);

};
