/*
 * Public API of the live room audio engine, together with the role, listen channel, voice
 * environment, pitch, camera facing and event constants that callers pass in. GetInstance lazily
 * builds a single MediaEngineImpl. The implementation's release clears s_instance, so the next
 * call builds a fresh engine. The publish and listen counter fields are zeroed by the matching
 * reset methods. Native events arrive on a MediaEventListener.
 */
package com.garvolio.meelivemedia;

public abstract class MediaEngine {
	/**
	 * Every session starts as Listener after entering a room. startSend moves to Singer or
	 * Speaker, and stopSend moves back to Listener.
	 */
	public static final int Listener = 1;
	public static final int Singer = 2;
	public static final int Speaker = 3;
	
	/**
	 * Indices for enableListen. Native pause messages 100 and 101 map onto channel 0
	 * (SingerChannel) and channel 1 (SpeakerChannel).
	 */
	public static final int SpeakerChannel = 1;
    public static final int SingerChannel = 0;
	
	public static final int EnvNone = 0;
	public static final int EnvVacant = 10;
	public static final int EnvLow = 5;
	public static final int EnvRound = 6;
	public static final int EnvHigh = 7;
	public static final int EnvRap = 9;
	public static final int EnvPop = 8;
	
	public static final int ToneLower4 = 0;
	public static final int ToneLower3 = 1;
	public static final int ToneLower2 = 2;
	public static final int ToneLower1 = 3;
	public static final int ToneNone = 4;
	public static final int ToneHigher1 = 5;
	public static final int ToneHigher2 = 6;
	public static final int ToneHigher3 = 7;
	public static final int ToneHigher4 = 8;
	
	public static final int CameraFacingBack = 0;
	public static final int CameraFacingFront = 1;

	protected static MediaEngine s_instance = null;
	/**
	 * Synchronized on the class, so concurrent first calls cannot create two engines.
	 */
	public static synchronized MediaEngine GetInstance() {
		if (s_instance == null) {
			s_instance = new MediaEngineImpl();
		}
		return s_instance;
	}
	
	public abstract void release();
	public abstract boolean enterRoom(String url, int uid, String token, int role);
	public abstract void leaveRoom();
	public abstract int getCurrentRole();
	public abstract void enableListen(int channel, boolean listen);
	public abstract void enableSingerId(int singerId);
	public abstract void disableSingerId(int singerId);
	
	public abstract void startSend(int role);
	public abstract void stopSend();
	public abstract void playMusic(String path);
	public abstract void stopMusic();
	public abstract String getCurrentMusic();
	public abstract int getPlayTime();
	public abstract int getMusicTime();
	
	public abstract void setVoiceEnvironment(int env);
	// 设置原声音量
	public abstract void setVoiceGain(int val);
	// 设置伴奏音量
	public abstract void setMusicGain(int val);
	public abstract void setMusicTone(int val);
	public abstract void setHeadphone(boolean val);
	
	public abstract void enableSendVideo(boolean enable);
	public abstract void enablePlayVideo(boolean enable);
	public abstract void enablePreview(boolean enable);
	public abstract void setVideoSize(int cx, int cy);
	public abstract void setVideoSource(int cameraFacing);
	public abstract void setVideoSurface(Object surface);
	
	public abstract void resetListenParams();
	public abstract void collectListenInfo();
	public abstract void resetPublishParams();
	public abstract void collectPublishInfo();
	/**
	 * Publish and listen statistics. resetPublishParams and resetListenParams zero them on the
	 * Java side before they reset the native counters.
	 */
	public int publish_duration = 0;
	public int publish_upload_data_size = 0;
	public int publish_clear_packets_times = 0;
	public int publish_reconnect_times = 0;
	
	public int listen_duration = 0;
	public int listen_recv_data_size = 0;
	public int listen_interrupt_times = 0;
	public int listen_reconnect_times = 0;

	/**
	 * Event codes delivered to onMediaEvent. Native messages 100 and 101 are handled inside the
	 * engine and never reach the listener.
	 */
	public static final int AUDIO_PLAY_BUFFERING_BEGIN = 1;
	public static final int AUDIO_PLAY_BUFFERING_END = 2;
	public static final int MUSIC_PLAY_COMPLETE = 3;
	public static final int FORBIDDEN_PUBLISH = 4;
	public static final int NETWORK_BROKEN_DOWN = 5;
	
	/**
	 * Called on the thread of the looper that the engine's handler was bound to when the engine
	 * was created.
	 */
	public interface MediaEventListener {
		public void onMediaEvent(MediaEngine engine, int event);
	}
	
	public abstract void setEventListener(MediaEventListener listener);

}
