/*
 * Java handle for the native publishing side. It starts and stops sending, plays an accompaniment
 * track, reads playback and track times, and applies voice effects, gains and pitch. It uses the
 * same pattern as AudioPlayer: native callbacks are registered in the static block, a weak engine
 * reference is passed at construction, and native state is freed through release or finalize.
 */
package com.garvolio.meelivemedia;

import java.lang.ref.WeakReference;

public class AudioSender {
	// 播放控制
	public final static String TAG = "AudioSender-java";
	public native void startSend(int type);
	public native void stopSend();
	public native void playMusic(String path);
	public native void stopMusic();
	public native int getPlayTime();
	public native int getMusicTime();
	/**
	 * MediaEngineImpl.startSend calls this before startSend, passing 16 bits, 1 channel and 44100
	 * or 16000 Hz depending on the role.
	 */
	public native void setAudioParams(int bitdepth, int channel, int samplerate);
	
	public native void resetPublishParams();
	public native void collectPublishInfo();
	//设置环境
	public native void setEnvironment(int env);
	public native void setHeadphone(boolean on);
	//设置原声音量
	public native void setVoiceGain(float gain);
	//设置伴奏音量
	public native void setMusicGain(float gain);
	public native void setMusicTone(int tone);
	private int mNativeContext;

	/**
	 * These values are the same numbers as MediaEngine's Env constants, which setVoiceEnvironment
	 * passes through unchanged. The numeric values do not follow the order in which they are
	 * declared.
	 */
	public static final int env_none			= 0;
	public static final int env_vacant		= 10;
	public static final int env_low			= 5;
	public static final int env_round		= 6;
	public static final int env_high			= 7;
	public static final int env_holl			= 9;
	public static final int env_pop			= 8;

	/**
	 * Pitch steps run from 0 (four steps down) through 4 (no shift) to 8 (four steps up). They
	 * match MediaEngine's Tone constants.
	 */
	public static final int tone_lower_four	= 0;
	public static final int tone_lower_three	= 1;
	public static final int tone_lower_two	= 2;
	public static final int tone_lower_one	= 3;
	public static final int tone_no			= 4;
	public static final int tone_higher_one	= 5;
	public static final int tone_higher_two	= 6;
	public static final int tone_higer_three	= 7;
	public static final int tone_higer_four	= 8;

	static {
		// 初始化回调方法
		native_init();
	}

	public AudioSender(MediaEngineImpl engine) {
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
