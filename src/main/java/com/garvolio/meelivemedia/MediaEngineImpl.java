/*
 * Concrete engine that ties the native network engine to one AudioPlayer for listening and one
 * AudioSender for publishing. A room session follows a state machine: enterRoom starts listening,
 * startSend and playMusic move forward, and stopMusic, stopSend and leaveRoom move back. Native
 * code posts events through postEventFromNative into a Handler. The Handler either pauses a listen
 * channel or forwards the event to the registered listener. Loading the native library in the
 * static block comes first, because every other part of the class depends on it.
 */
package com.garvolio.meelivemedia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class MediaEngineImpl extends MediaEngine {
	private static final int AUDIO_LOW_SAMPLE_RATE = 16000;
	private static final int AUDIO_HIGH_SAMPLE_RATE = 44100;
	/**
	 * Native message codes for pausing a listen channel. Subtracting 100 gives the channel index.
	 */
	private static final int PAUSE_AUDIO_PLAYER_0 = 100;
	private static final int PAUSE_AUDIO_PLAYER_1 = 101;
	
	/**
	 * The states are ordered, and leaveRoom and stopSend rely on that order: comparisons such as
	 * >= SdjStateSending treat PlayingMusic as a kind of sending.
	 */
	private static final int SdjStateNone = 0;
	private static final int SdjStateListening = 1;
	private static final int SdjStateSending = 2;
	private static final int SdjStatePlayingMusic = 3;

    // 共用对象
	private AudioPlayer mAudioPlayer;
	private AudioSender mAudioSender;
	private String      mMusicPath = null;
    private MediaEventListener mEventListener = null;
	private EventHandler mEventHandler;
    private Object      mSurface = null;
    
    // 状态相关
    private int         mCurState;
    private int         mSdjRole = Listener;
    
	private boolean     mEnablePreview = true;

    /**
     * The handler is bound to the calling thread's looper when it has one, otherwise to the main
     * looper. If neither exists, native events are dropped.
     */
    protected MediaEngineImpl() {
        native_setup();

        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        
        // 初始化接口对象
    	mAudioPlayer = new AudioPlayer(this);
    	mAudioSender = new AudioSender(this);

    	// 初始化状态
    	mCurState = SdjStateNone;
    }
    
    /**
     * Pending messages are removed first, so no queued event reaches a listener after teardown.
     * Both native helpers are released before the engine's own native state, and s_instance is
     * cleared so that GetInstance will create a new engine.
     */
    public void release() {
        if (mEventHandler != null) {
            mEventHandler.removeCallbacksAndMessages(null);
        }
        mAudioPlayer.release();
        mAudioPlayer = null;

        mAudioSender.release();
        mAudioSender = null;
        
        mEventListener = null;
        mSurface = null;
        mCurState = SdjStateNone;

        _release();

        MediaEngine.s_instance = null;
    }
	
	/**
	 * The asserts state preconditions but are checked only when assertions are enabled. Both
	 * channels are muted before playback starts, so the caller must unmute them with enableListen.
	 */
	public boolean enterRoom(String url, int uid, String token, int role) {
		assert (mCurState == SdjStateNone);
		setRoomInfo(url, uid, token, role);

		startNetworkEngine();
		
		mAudioPlayer.enableListen(SingerChannel, false);
		mAudioPlayer.enableListen(SpeakerChannel, false);
		mAudioPlayer.start();
		
		mSdjRole = Listener;
		mCurState = SdjStateListening;

		return true;
	}

	/**
	 * Tears down in reverse order. stopSend also stops any music, then the player stops, then the
	 * network stops.
	 */
	public void leaveRoom() {
		assert (mCurState > SdjStateNone);
		if (mCurState >= SdjStateSending) {
			stopSend();
		}
		mAudioPlayer.stop();
		stopNetworkEngine();
		mCurState = SdjStateNone;
	}

	public int getCurrentRole() {
		return mSdjRole;
	}
	
	public void enableListen(int channel, boolean listen) {
		mAudioPlayer.enableListen(channel, listen);
	}
	
	public void enableSingerId(int singerId) {
		mAudioPlayer.enableSingerId(singerId);
	}
	
	public void disableSingerId(int singerId) {
		mAudioPlayer.disableSingerId(singerId);
	}
	
	public void startSend(int role) {
		assert (mCurState == SdjStateListening);
		assert (mSdjRole == Listener);
		assert (role != Listener);

		// Singer sends at 44100 Hz; any other non-listener role, such as Speaker, sends at 16000
		// Hz.
		int sampleRate = (role == Singer ? AUDIO_HIGH_SAMPLE_RATE : AUDIO_LOW_SAMPLE_RATE);
		mAudioSender.setAudioParams(16, 1, sampleRate);
		mAudioSender.startSend(role);
		
		mSdjRole = role;
		mCurState = SdjStateSending;
	}

	public void stopSend() {
		assert (mCurState >= SdjStateSending);
		assert (mSdjRole != Listener);
		
		// Music is stopped first, so the state passes back through Sending before it returns to
		// Listening.
		if (mCurState == SdjStatePlayingMusic) {
			stopMusic();
		}

		mAudioSender.stopSend();

		mSdjRole = Listener;
		mCurState = SdjStateListening;
	}

	public void playMusic(String path) {
		assert (mCurState == SdjStateSending);

		mMusicPath = path;
		mAudioSender.playMusic(mMusicPath);
		mCurState = SdjStatePlayingMusic;
	}
	
	public String getCurrentMusic() {
		return mMusicPath;
	}
	
	public void stopMusic() {
		assert (mCurState == SdjStatePlayingMusic);
		assert (mMusicPath != null);
		
		mAudioSender.stopMusic();
		
		mCurState = SdjStateSending;
		mMusicPath = null;
	}

	private long lastMusicTimeLog = 0;
	/**
	 * While local music is playing, the time comes from the sender; otherwise it comes from the
	 * player. Logging is limited to once per 1500 ms, and the first call always logs because the
	 * timestamp starts at 0.
	 */
	public int getMusicTime() {
		int ret = 0;
		if (mCurState == SdjStatePlayingMusic) {
			ret = mAudioSender.getMusicTime();
		} else {
			ret = mAudioPlayer.getMusicTime();
		}
		
		long now = System.currentTimeMillis();
		if (now - lastMusicTimeLog > 1500) {
			lastMusicTimeLog = now;
			
			Log.i("DebugTime", "getMusicTime:" + ret);
		}
	    
		return ret;
	}
	
	private long lastPlayTimeLog = 0;
	public int getPlayTime() {
		int ret = 0;
		// The source is chosen by role rather than by state: only a Singer reads the sender's
		// clock.
		if (mSdjRole == Singer) {
			ret = mAudioSender.getPlayTime();
		} else {
			ret = mAudioPlayer.getPlayTime();
		}
		
		long now = System.currentTimeMillis();
		if (now - lastPlayTimeLog > 1500) {
			lastPlayTimeLog = now;
			
			Log.i("DebugTime", "getPlayTime:" + ret);
		}
		
		return ret;
	}
	
	public void setHeadphone(boolean val) {
		mAudioSender.setHeadphone(val);
	}
	
	public void setVoiceEnvironment(int env) {
		mAudioSender.setEnvironment(env);
	}
	
	/**
	 * The int gain is widened to the float that the native setter takes.
	 */
	public void setVoiceGain(int val) {
		mAudioSender.setVoiceGain(val);
	}
	
	public void setMusicTone(int val) {
		mAudioSender.setMusicTone(val);
	}
	
	public void setMusicGain(int val) {
		mAudioSender.setMusicGain(val);
	}
	
	public void enableSendVideo(boolean enable) {
	}
	
	public void enablePlayVideo(boolean enable) {
	}
	
	public void enablePreview(boolean enable) {
		mEnablePreview = enable;
	}
	
	public void setVideoSize(int cx, int cy) {
	}
	
	public void setVideoSource(int cameraFacing) {
	}
	
	public void setVideoSurface(Object surface) {
		mSurface = surface;
	}

	public void setEventListener(MediaEventListener listener) {
	    mEventListener = listener;
	}
	
	/**
	 * Native code calls this with the WeakReference that AudioPlayer or AudioSender received. It
	 * returns without doing anything if the engine has been collected or no handler exists.
	 * Otherwise it queues the event so that it is handled on the handler's looper thread.
	 */
	private static void postEventFromNative(Object mediaPlayer_ref,
	    int what, int arg1, int arg2, Object obj) {
		MediaEngineImpl mediaPlayer = (MediaEngineImpl) ((WeakReference<?>) mediaPlayer_ref).get();
		if (mediaPlayer == null) {
			return;
		}

		if (mediaPlayer.mEventHandler != null) {
			Message m = mediaPlayer.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			mediaPlayer.mEventHandler.sendMessage(m);
		}
	}
	
	/**
	 * Zeroes the Java-side listen counters, then asks the player to reset its own.
	 */
	public void resetListenParams() {
		listen_duration = 0;
		listen_recv_data_size = 0;
		listen_interrupt_times = 0;
		listen_reconnect_times = 0;

		mAudioPlayer.resetListenParams();
	}
	
	public void collectListenInfo() {
		mAudioPlayer.collectListenInfo();
	}
	
	public void resetPublishParams() {
		publish_duration = 0;
		publish_upload_data_size = 0;
		publish_clear_packets_times = 0;
		publish_reconnect_times = 0;

		mAudioSender.resetPublishParams();
	}
	
	public void collectPublishInfo() {
		mAudioSender.collectPublishInfo();
	}

	/**
	 * Runs on the engine's looper thread, so pausing a channel and listener callbacks happen in
	 * message order.
	 */
	private class EventHandler extends Handler {
	    private MediaEngineImpl mMediaEngine;

	    public EventHandler(MediaEngineImpl mp, Looper looper) {
	        super(looper);
	        mMediaEngine = mp;
	    }

	    @Override
	    public void handleMessage(Message msg) {
	        switch(msg.what) {
            case PAUSE_AUDIO_PLAYER_0:
            case PAUSE_AUDIO_PLAYER_1:
                // For example, 101 - 100 = 1, which is SpeakerChannel.
                mAudioPlayer.pauseListen(msg.what - PAUSE_AUDIO_PLAYER_0);
                break;
            default:
                if (mEventListener != null) {
                    mEventListener.onMediaEvent(mMediaEngine, msg.what);
                }
	        }
	    }
	};
	
	// private method(s)
	private native void startNetworkEngine();
	private native void stopNetworkEngine();
	private native void setRoomInfo(String httpUrl, int uid, String accessToken, int role);

	// 初始化native层的回调方法
    private static native void native_init();

    // 设置native层回调的支持
    private native void native_setup();
    private native void native_finalize();
    private native void _release();
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        this.native_finalize();
    }

	static {
		// AudioPlayer and AudioSender are created inside this class's constructor, so the library
		// is already loaded when their static blocks call native_init.
		System.loadLibrary("meelivemedia");

		native_init();
	}
}
