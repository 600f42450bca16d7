/*
 * Wraps a native audio decoder behind the IAudioPlayer interface, keeping Java-side state (open
 * flag, play state, offsets, buffer status) next to the native session. setDataSource classifies
 * the source as a local path or an http(s) URL, and prepare then strips any
 * "?offset=...&endpos=..." suffix and opens either the file or the URL with a cache file path.
 * start then plays or seeks, and createTrack builds the AudioTrack whose playback head drives
 * getCurrentPosition. Every native call runs under lockPlayer and only while isOpen is true. _stop
 * can block for up to two seconds in lock() until unLock signals.
 */
package com.garvolio.jni;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.AudioEffect;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;

import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.Base64Util;
import com.quavatro.infrastructure.util.DeviceSdkUtil;
import com.quavatro.infrastructure.util.StringUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DmPlayer extends INativeClass implements IAudioPlayer {

	/**
	 * Public and mutable; getSupportDecoders returns whatever it holds at call time, as a
	 * colon-separated list of format tags.
	 */
	public static String Decoders = "DM3:MP3:AAC:M4A:FLAC:APE:WAV";
	private static final String TAG = "musicplayer";

	/* The player key except paramId for notice player status and message */
	private static final int MEDIA_PLAYBACK_COMPLETE = 2;
	private static final int MEDIA_SEEK_COMPLETE = 4;
	private static final int MEDIA_ERROR = 100;
	private static final int MEDIA_INFO = 200;
	private ActionListener listener = null;
	private boolean isOpen = false;
	private String m_uri;
	// diff source's uri's offset = [...,...]
	private int[] offsetInfo = { 0, -1 };

    /**
     * Cleared at the start of prepare and set at its end whether or not the open succeeded; _stop
     * and _release clear it again.
     */
    private boolean isPreparedOk = false;

	/**
	 * lockPlayer is a plain monitor and therefore reentrant, so this can be called from code that
	 * already holds it, as most methods here do.
	 */
	public boolean isOpen() {
		synchronized (lockPlayer) {
			return isOpen;
		}
	}

	public void setOpen(boolean isopen) {
		synchronized (lockPlayer) {
			isOpen = isopen;
		}
	}

	/**
	 * open a local file source
	 */
	public boolean open(final String uri) {
		// If the native open throws, setOpen is skipped and isOpen keeps its previous value. The
		// pre-next flag is cleared before its callback, so each time the flag is set it yields at
		// most one OnPreStreamNext.
		synchronized (lockPlayer) {
			try {
				setOpen(openWithFile(uri));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String message = "openFile...." + isOpen();
			DLOG.debug();
			if (mOnPreStreamNextListener != null && isNotifyPreNext) {
				isNotifyPreNext = false;
				mOnPreStreamNextListener.OnPreStreamNext();
			}
		}
		return isOpen();
	}

	public boolean openUrl(final String uri, final int bufferTimes,
			final String storepath) {
		// An empty storepath opens nothing and returns the current open state. If a file already
		// exists at storepath, it is opened as a local file instead of the URL, so a completed
		// cache replaces the network source.
		synchronized (lockPlayer) {
			if (!StringUtil.isEmpty(storepath)) {
				File f = new File(storepath);
				if (f.exists()) {
					setOpen(open(storepath));
				} else {
					try {
						setOpen(openWithURL(uri, storepath, bufferTimes));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		String message = "openUrl...." + isOpen();
		DLOG.debug();
		return isOpen();
	}

	public interface ActionListener {
		public void onEvent(DmPlayer mp, int what, int arg1, Object obj);
	}
	public void setActionListener(ActionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isWakeLock() {
		if (mWakeLock != null) {
			return mWakeLock.isHeld();
		}

		return false;
	}

	/** native for open uri file */
	private native boolean openWithFile(String uri) throws Exception;

	/** native for open uri url with buffer */
	private native boolean openWithURL(String uri, String storepath,
			int bufferTimes) throws Exception;

	/** native to set play pos */
	private native void seek(int msec) throws Exception;

	/** native to start player */
	private native void play() throws Exception;

	/** native to stop player */
	private native void stop() throws Exception;

	/** native to pause player */
	private native void pause() throws Exception;

	private native void setMinBufSize(int minbufSize) throws Exception;

	/**
	 * @param millisec
	 */
	public native void updateTime(int millisec) throws Exception;

	/** native */
	public native int getErrorCode() throws Exception;

	/** native current play time */
	private native int getCurrentTime() throws Exception;

	/** native get duration */
	private native int getDuration() throws Exception;

	/** native */
	private native int getOfflineBufferTime() throws Exception;

	/** native */
	private native int getDownloadAvgSpeed() throws Exception;

	/** native */
	private native String getServerNumber() throws Exception;

	/** native */
	private native boolean isPlaying() throws Exception;

	/** native */
	private native boolean isStopped() throws Exception;

	private native boolean isPaused() throws Exception;

	private native boolean isBuffering() throws Exception;

	/**
	 * Added to the track-derived time in getCurrentPosition; prepare, _stop and _release reset it
	 * to 0.
	 */
	private int mPosOffSet;
	/** native release */
	@Override
	protected native void release();

	/**
	 * Records the last stayAwake request, whether or not a wake lock exists.
	 */
	private boolean mStayAwake;

	private PowerManager.WakeLock mWakeLock;

	/** Called from native code to deliver player events. */
	private static void PlayerEventResponse(Object mediaplayer_ref, int what,
			int arg1, Object player_data) {
		// The event is handed to mEventHandler by a direct handleMessage call on the calling
		// thread, not posted to a queue. Once _release has set mEventHandler to null, events are
		// ignored.
		DmPlayer mp = (DmPlayer) mediaplayer_ref;

		if (mp != null) {

			if (mp.mEventHandler != null) {
				Message m = new Message();

				m.what = what;
				m.arg1 = arg1;
				m.obj = player_data;

				mp.mEventHandler.handleMessage(m);
			}

		}
	}

	private static class EventHandler {
		private DmPlayer mMediaPlayer;

		public EventHandler(DmPlayer mp) {
			mMediaPlayer = mp;
		}

		public void handleMessage(Message msg) {
		}
	}

	private EventHandler mEventHandler = new EventHandler(this);

	private Class<AudioTrack> clz;
	private Constructor<AudioTrack> clzUnder9;
	private Constructor<AudioTrack> clzOver9;

	private int mAudioSessionId;

	/** Called from native code to create the output track. */
	private Object createTrack(int format, int channel, int sample_rate) {
		// Raises the calling thread to urgent-audio priority before building the track; output is
		// always 16-bit PCM, and the channel count picks stereo only for exactly 2.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

		int channelConfig = (channel == 2 ? AudioFormat.CHANNEL_OUT_STEREO
				: AudioFormat.CHANNEL_OUT_MONO);
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

		int minBufSize = AudioTrack.getMinBufferSize(sample_rate, channelConfig,
				audioFormat);


		// Starts from 100 ms of audio in bytes: frames per 100 ms times 4 bytes per stereo frame
		// or 2 per mono frame. Example: 44100 Hz stereo gives 44100*100*4/1000 = 17640.
		int bufLen = (sample_rate * 100 * (channel == 2 ? 4 : 2)) / 1000;

		DLOG.debug();

		DLOG.debug();

		// getMinBufferSize reports errors as negative values, so only a non-negative minimum can
		// enlarge the buffer.
		if (minBufSize >= 0)
			bufLen = Math.max(bufLen, minBufSize);

		// round the buffer up to a multiple of 4800 bytes, then double it
		if (bufLen >= 4800 * 1) {
			// Tracing 17640 at 44100 Hz: the 48 kHz branch is skipped, and 17640 lies between 9600
			// and 19200, so it becomes 19200 and then 38400 after doubling. Values of 19200 or
			// more, and exactly 9600 or 4800, keep their size before doubling. 48000 Hz mono
			// (9600) is lifted to 19200 by the first branch.
			if (bufLen < (4800 * 4) && sample_rate >= 48000) {
				bufLen = 4800 * 4;
			} else if (bufLen > (4800 * 2) && bufLen < (4800 * 4)) {
				bufLen = 4800 * 4;
			} else if (bufLen < (4800 * 2) && bufLen > (4800 * 1)) {
				bufLen = 4800 * 2;
			}
		} else {
			bufLen = 4800;
		}
		bufLen = bufLen * 2;


		DLOG.debug();

		if (bufLen <= 0) {

			sysAudioTrack = null;

		} else {
			sysAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					sample_rate, channelConfig, audioFormat, bufLen,
					AudioTrack.MODE_STREAM);

			// The session id is read only where the SDK helper reports session support. On
			// Qualcomm channels, the standard open-effect-control-session broadcast tells effect
			// panels which session and package to attach to.
			if (sysAudioTrack != null && DeviceSdkUtil.hasAudioSessionSupport()) {
				mAudioSessionId = sysAudioTrack.getAudioSessionId();
				if (RT.ChannelFunc.isQualcomm()) {
					Intent i = new Intent(
							"android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
					i.putExtra(
							AudioEffect.EXTRA_AUDIO_SESSION,
							mAudioSessionId);
					i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME,
							RT.application.getPackageName());
					RT.application.sendBroadcast(i);
				}
			}

			// The listener is called even without session support, in which case it receives the
			// previously stored id, 0 before any track.
			if (mOnAudioSessionReady != null)
				mOnAudioSessionReady.OnAudioSessionReady(this, mAudioSessionId);

		}

		// Status 100 marks the stream as not buffering before info code 771 is delivered.
		setCurrentBufferStatus(100);
		
		if (mOnInfoListener != null)
			mOnInfoListener.onInfo(this, 771, 0);

		// The new track is muted after a 50 ms pause. Any pending message 1 is removed before a
		// new one is queued, so at most one is waiting; the track, or null, goes back to the
		// caller.
		SystemClock.sleep(50);
		setVolume(0, 0);
		if (AudioVolumeHandler.hasMessages(1)) {
			AudioVolumeHandler.removeMessages(1);
		}
		AudioVolumeHandler.obtainMessage(1, this).sendToTarget();
		return sysAudioTrack;
	}

	/**
	 * Returns the native error code only while open; a closed player or a failed native query
	 * yields 0.
	 */
	public int getSdkErrorCode() {

		int sdkErrorCode = 0;

		try {

			synchronized (lockPlayer) {
				if (isOpen()) {
					return getErrorCode();
				}
			}
		} catch (Exception e) {
			e.getMessage();
			DLOG.debug();
		}

		return sdkErrorCode;

	}

	// wait
	private Lock lock = new ReentrantLock();

	// sync
	private Condition condition = null;

	/**
	 * Counts lock calls minus unLock calls. A negative value means an unLock arrived first, so the
	 * next lock returns at once without waiting; _stop resets it to 0.
	 */
	private int callLock = 0;

	/**
	 * @return the supported decoder list
	 */
	public static String getSupportDecoders() {
		return Decoders;
	}

	private boolean isBuffering = false;

	private int currentBufferStatus = 100;

	private int currentPlayDownRate = 100;

	@Override
	public int getCurrentBufferStatus() {
		return currentBufferStatus;

	}

	/**
	 * Any status below 100 marks the player as buffering; 100 or above clears the flag.
	 */
	@Override
	public void setCurrentBufferStatus(int currentBufferStatus) {
		if (currentBufferStatus < 100)
			isBuffering = true;
		else
			isBuffering = false;
		this.currentBufferStatus = currentBufferStatus;
	}

	@Override
	public int getCurrentPlayDownRate() {
		return currentPlayDownRate;
	}

	@Override
	public void setCurrentPlayDownRate(int currentPlayDownRate) {
		this.currentPlayDownRate = currentPlayDownRate;
	}

	/**
	 * Every native path checks this flag; setDecodeStrategy can only set it to true.
	 */
	private boolean m_native_decoder = true;

	@Override
	public boolean getM_native_decoder() {
		return m_native_decoder;
	}

	private PlayState playState = PlayState.EIdle;
    /**
     * Guards isOpen and every native call; sysAudioTrack reads in getCurrentPlayTimes and
     * setVolume also take it.
     */
    private Object lockPlayer = new Object();


	@Override
	public PlayState getPlayState() {
		return playState;
	}

	/**
	 * Sets the play state to EPlaying even when nothing is open.
	 */
	@Override
	public void seekTo(int msec) {
		String message = "seekto >" + msec + " " + offsetInfo[0];
		DLOG.debug();


		// Callers pass positions relative to the start offset. Example: offset 30000 and
		// seekTo(5000) give native seek(35000).
		msec = offsetInfo[0] + msec;
		playState = PlayState.EPlaying;
		if (getM_native_decoder()) {
			synchronized (lockPlayer) {
				if (isOpen()) {
					// The target is stored and isSeeking set under lockSeek, so getCurrentPosition
					// reports the target instead of the track time while the seek is in progress.
					synchronized (lockSeek) {

						mCurrentPosition = msec;
						isSeeking = true;
					}
					try {
						seek(msec);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		}

	}

	@Override
	public boolean isCallPrepareOk() {
		return isPreparedOk;
	}

	/**
	 * When open, the native answer is used and a native failure counts as not stopped. When
	 * closed, the result is true only after _stop set EStop.
	 */
	@Override
	public boolean _isStoped() {
		if (getM_native_decoder()) {
			synchronized (lockPlayer) {
				if (isOpen()) {
					try {
						return isStopped();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (playState == PlayState.EStop) {
					return true;
				}
			}

		}

		return false;
	}

	private boolean isSeeking = false;

	/**
	 * Returns the position relative to the start offset, or 0 when closed. Time is taken from the
	 * track plus mPosOffSet, or from the recorded position while seeking, without a track, or when
	 * reading fails.
	 */
	@Override
	public int getCurrentPosition() {
		int toPos = 0;


		if (getM_native_decoder()) {
			synchronized (lockPlayer) {
				if (isOpen()) {
					synchronized (lockSeek) {

						if (isSeeking || sysAudioTrack == null) {
							toPos = mCurrentPosition;
						} else {
							try {
								toPos = getCurrentPlayTimes() + mPosOffSet;

							} catch (Exception e) {
								toPos = mCurrentPosition;

							}
						}

					}
					// Restores the default pair if offsetInfo was replaced by something shorter,
					// so the index reads below cannot fail.
					if (offsetInfo == null || offsetInfo.length < 2) {
						offsetInfo = new int[] { 0, -1 };
					}
					synchronized (lockApeStop) {
						// reached the end position given in the uri
						if (offsetInfo[1] > 0 && offsetInfo[1] <= toPos
								&& toPos > 0 && mOnInfoListener != null && playState == PlayState.EPlaying) {
							mOnInfoListener.onInfo(this, -4, 0);
						}
					}

					// The start offset is subtracted and negatives clamp to 0. Example: offsets
					// {30000, 90000} and track time 65000 give 35000; at track time 90000 while
					// playing, the block above reports info -4.
					int curPos = (toPos - offsetInfo[0]) >= 0 ? toPos
							- offsetInfo[0] : 0;
					synchronized (lockSeek) {
						if (!isSeeking)
							mCurrentPosition = curPos;
					}

					return curPos;

				}
			}

		}
		return toPos;
	}

	/**
	 * Converts the playback head from frames to milliseconds: 88200 frames at 44100 Hz give 2000.
	 * Without an initialized track, or on any throwable, it gives 0.
	 */
	private int getCurrentPlayTimes() {

		synchronized (lockPlayer) {
			try {
				if (sysAudioTrack != null && sysAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
					double currentPos = (sysAudioTrack
							.getPlaybackHeadPosition()) / (double)sysAudioTrack.getSampleRate() * 1000;

					if(currentPos < 0)
						currentPos = 0;
					return (int)currentPos;
				}
			} catch (Throwable e) {
				// track state unusable, report position 0
			}
		}

		return 0;
	}

	/**
	 * 0 for a local path and 1 for an http(s) URL, as set by setDataSource; it selects the open
	 * branch in prepare and the buffering check in start.
	 */
	private int m_DataSourceType = 0;

	private static native void loadClass(Object clz,String[] func,int initFunc);

	private IAudioPlayer.OnPreparedListener mOnPreparedListener;

	private IAudioPlayer.OnCompletionListener mOnCompletionListener;

	private IAudioPlayer.OnPreStreamNextListener mOnPreStreamNextListener;

	private IAudioPlayer.OnDownloadCompletionListener mOnDownloadCompletionListener;

	private IAudioPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

	private IAudioPlayer.OnErrorListener mOnErrorListener;

	private IAudioPlayer.OnInfoListener mOnInfoListener;

	private int mDuration = 0;

	/**
	 * Guarded by lockSeek; written by seekTo and by getCurrentPosition whenever no seek is in
	 * progress.
	 */
	private int mCurrentPosition;

	/**
	 * Set by setBeginPos and consumed once by start, which resets it to 0 after seeking.
	 */
	private int mBeginPos;

	/**
	 * Last native offline buffer time; countOffTime below throttles how often it is refreshed.
	 */
	private int lastOffTime;

	private int countOffTime;

	/**
	 * One-shot flag for OnPreStreamNext: open and _getOfflineBufferTime clear it before calling
	 * the listener.
	 */
	private boolean isNotifyPreNext = false;

	protected void clearMessage() {
	}

	/**
	 * Releases the wake lock and returns to EIdle before the native stop. The buffer status and
	 * info 1027 are updated whenever the native decoder is in use, even if nothing was open.
	 */
	@Override
	public void reset() {
		stayAwake(false);
		clearMessage();
		playState = PlayState.EIdle;
		if (getM_native_decoder()) {
			setCurrentBufferStatus(100);
			synchronized (lockPlayer) {
				if (isOpen()) {
					new Exception("stop");
					DLOG.trace();
					try {
						stop();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			if (mOnInfoListener != null)
				mOnInfoListener.onInfo(this, 1027, 0);
		}
	}

	/**
	 * Ignores all of its arguments.
	 */
	public void setDecodeStrategy(boolean decodeStrategy, boolean bp2p,
			Object provider) {
		 m_native_decoder = true;
	}

	/**
	 * setDataSource must run first, since m_uri is dereferenced here. Duration, offsets and
	 * mPosOffSet are cleared so nothing carries over from the previous source.
	 */
	@Override
	public void prepare(int m_preProcessorType) {
		isPreparedOk = false;
		mPosOffSet = 0;
		mDuration = 0;
		offsetInfo = new int[] { 0, -1 };

		if (m_native_decoder) {

			switch (m_DataSourceType) {
			case 0:
				// Only a marker after at least one character counts. Example:
				// "a.ape?offset=30000&endpos=90000" yields offsets {30000, 90000} and the uri
				// "a.ape".
				int idx = m_uri.toLowerCase().indexOf("?offset=");
				if (idx > 0) {

					offsetInfo = getPosParam(m_uri.substring(idx));

					// m_uri is overwritten with the stripped path, so a later prepare on the same
					// source finds no marker and uses the default offsets.
					String newUri = m_uri.substring(0, idx);
					m_uri = newUri;
				} else {
					offsetInfo = new int[] { 0, -1 };
				}
				if (open(m_uri))
					prepareCompletion();
				break;
			case 1:
				// The cache file is named by the Base64 of the URL bytes under the default cache
				// directory, so the same URL maps to the same file and a completed cache is opened
				// as a local file.
				String storepath = RT.defaultCache.concat("/").concat(
						Base64Util.encode(m_uri.getBytes()));
				String cacheuri = m_uri;

				DLOG.debug();

				if (openUrl(cacheuri, 0, storepath))
					prepareCompletion();
				break;
			default:
				break;
			}
		}
		// The prepared callback fires only after a successful open, but this flag is set either
		// way.
		isPreparedOk = true;

	}

	@Override
	public void startVolume(boolean istartvolume) {

	}

	int toSeek = 0;

	/**
	 * Only records the source and its type; opening happens in prepare.
	 */
	@Override
	public void setDataSource(String pathOrKey) {
		playState = PlayState.EIdle;
		if (m_native_decoder) {

			if (StringUtil.isEmpty(pathOrKey))
				pathOrKey = "";
			m_uri = pathOrKey;
			// The scheme test trims and ignores case, but m_uri keeps the string exactly as given.
			if (pathOrKey.trim().toLowerCase().startsWith("http://")
					|| pathOrKey.trim().toLowerCase().startsWith("https://")) {// is http:// or https:// request

				m_DataSourceType = 1;
			} else {
				m_DataSourceType = 0;
			}

		}
	}



	private int mMinbufSize;

	/**
	 * Serializes the end-position check in getCurrentPosition.
	 */
	private Object lockApeStop = new Object();

	/**
	 * Returns false when closed and true in EPause without asking native code. If the native query
	 * throws, control falls through to true.
	 */
	@Override
	public boolean _isPaused(){
		synchronized (lockPlayer) {
			if (isOpen()) {
				if (playState == PlayState.EPause) {
					return true;
				} else {
					try {
						return isPaused();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else {

				return false;
			}
		}
		return true;

	}

	/**
	 * The state changes to EPause only when a source is open; the wake lock and buffer status are
	 * reset either way.
	 */
	@Override
	public void _pause() {
		stayAwake(false);
		synchronized (lockPlayer) {
			if (isOpen()) {
				playState = PlayState.EPause;
				try {
					pause();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		setCurrentBufferStatus(100);

	}

	/**
	 * The open flag is cleared before the native release, under the same lock, so no other guarded
	 * call can reach the released session.
	 */
	@Override
	public void _release() {

		isPreparedOk = false;
		stayAwake(false);
		mPosOffSet = 0;
		synchronized (lockPlayer) {
			if (isOpen()) {
				setOpen(false);

				release();
			}
		}
		// Clearing the handler makes later native events be dropped.
		mEventHandler = null;
	}



	/**
	 * Uses Java state only, without querying native code.
	 */
	@Override
	public boolean _isPlaying() {
		return isOpen()  && playState == PlayState.EPlaying;

	}

	@Override
	public int _getDuration() {

		synchronized (lockPlayer) {

			if (isOpen()) {
				// A positive duration is cached until the next prepare. 0 or a failed query
				// triggers another query.
				if(mDuration > 0)
					return mDuration;
				try {
					mDuration = getDuration();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The native duration is adjusted for the offset pair; if the query threw,
				// mDuration is still 0 when passed in.
				mDuration = AudioTool.calcDuration(offsetInfo, mDuration);
				return mDuration;
			} else {
				return 0;

			}
		}

	}

	/**
	 * Sets EStop before the native stop, so _isStoped reports true once the source is closed.
	 */
	@Override
	public void _stop() {

		isPreparedOk = false;

		stayAwake(false);
		mPosOffSet = 0;
		playState = PlayState.EStop;
		if (isOpen()) {

			setVolume(0, 0);
			synchronized (this) {
				callLock = 0;
			}
			try {
				stop();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If native code does not yet report stopped, this blocks in lock() for up to two
			// seconds or until unLock signals.
			if (!_isStoped()) {
				try {
					DLOG.debug();
					lock();
					DLOG.debug();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		setCurrentBufferStatus(100);

	}

	/**
	 * Returns the native integer speed widened to double, or 0 when closed or on failure.
	 */
	@Override
	public double _getDownloadAvgSpeed() {
		synchronized (lockPlayer) {
			if (isOpen()) {
				try {
					return getDownloadAvgSpeed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

	private Object lockSeek = new Object();

	/**
	 * The parameter named arg0 goes to msg.arg1 and arg1 goes to msg.arg2.
	 */
	public Message createMessage(int msgID, final int arg0, final int arg1, final Object obj) {
		Message msg = new Message();
		msg.what = msgID;
		msg.arg1 = arg0;
		msg.arg2 = arg1;
		msg.obj = obj;
		return msg;
	}


	
	/**
	 * The EIsPrepared state set here is what makes start seek to the begin position instead of
	 * calling play.
	 */
	private void prepareCompletion() {
		playState = PlayState.EIsPrepared;
		if (mOnPreparedListener != null)
			mOnPreparedListener.onPrepared(this);

	}

	/**
	 * Parses "?offset=A&endpos=B" into {A, B}, where -1 means no end limit. If "&endpos=" is
	 * missing, the result stays {0, -1}.
	 */
	private int[] getPosParam(String posUri) {
		int[] posp = new int[] { 0, -1 };// 默认播放到结尾
		int idx = posUri.toLowerCase().indexOf("?offset=");
		if (idx >= 0) {
			posUri = posUri.substring(idx + 8);
			idx = posUri.toLowerCase().indexOf("&endpos=");
			if (idx >= 0) {
				try {
					posp[0] = Integer.parseInt(posUri.substring(0, idx));
					// If the offset parses but the end position does not, the offset is kept:
					// "?offset=30000&endpos=x" gives {30000, -1}.
					posp[1] = Integer.parseInt(posUri.substring(idx + 8));

				} catch (Exception e) {

				}
			}
		}

		return posp;
	}


	@Override
	public void setCurrentPosition(long msec) {

	}

	/**
	 * Returns an empty string when closed or when the native query fails.
	 */
	@Override
	public String _getServerNumber() {
		synchronized (lockPlayer) {
			if (isOpen()) {
				try {
					return getServerNumber();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return "";

	}

	@Override
	public double _getDownloadAverageSpeed() {
		synchronized (lockPlayer) {
			if (isOpen()) {
				try {
					return Double.parseDouble(String
							.valueOf(getDownloadAvgSpeed()));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return 0;
	}

	/**
	 * Replaces any existing lock and re-acquires the new one only if the old one was held, so a
	 * mode change keeps the wake state.
	 */
	@Override
	public void setWakeMode(final Context context, int mode) {
		boolean washeld = false;
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				washeld = true;
				mWakeLock.release();
			}
			mWakeLock = null;
		}

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE,
				DmPlayer.class.getName());
		// Without reference counting, one release undoes any number of acquires, which lets
		// stayAwake toggle the lock freely.
		mWakeLock.setReferenceCounted(false);
		if (washeld) {
			mWakeLock.acquire();
		}

	}

	@Override
	public void setOnPreparedListener(
			IAudioPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(
			IAudioPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnPreStreamNextListener(
			IAudioPlayer.OnPreStreamNextListener listener) {
		mOnPreStreamNextListener = listener;
	}

	@Override
	public void setOnDownloadCompletionListener(
			IAudioPlayer.OnDownloadCompletionListener listener) {
		mOnDownloadCompletionListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(
			IAudioPlayer.OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	@Override
	public void setOnErrorListener(IAudioPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(IAudioPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	/**
	 * Checks isHeld first, so repeated calls with the same value do nothing.
	 */
	private void stayAwake(boolean awake) {
		if (mWakeLock != null) {
			if (awake && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
			} else if (!awake && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
		mStayAwake = awake;
	}

	/**
	 * Holds the wake lock from here on. EPlaying is set at the end even when nothing is open,
	 * which _isPlaying still rejects because it also checks isOpen.
	 */
	@Override
	public void start() {
		stayAwake(true);
		if (getM_native_decoder()) {
			synchronized (lockPlayer) {
				if (isOpen())
					if (mBeginPos > 0
							|| (offsetInfo != null && offsetInfo.length > 0 && offsetInfo[0] > 0)) {
						// Right after prepare, a begin position or start offset is applied by
						// seekTo instead of play. Example: offset 30000 with mBeginPos 0 leads to
						// native seek(30000).
						if(playState == PlayState.EIsPrepared){
							seekTo(mBeginPos);
							if (mBeginPos > 0)
								mBeginPos = 0;
						}
						else{

							try {

								play();

							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								if (m_DataSourceType != 0) {


									// For URL sources, status 0 is set while native code is still
									// filling its buffer.
									if (isBuffering())
										setCurrentBufferStatus(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						try {

							play();

						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (m_DataSourceType != 0) {


								if (isBuffering())
									setCurrentBufferStatus(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

			}

		}
		playState = PlayState.EPlaying;
	}

	private boolean _isBuffering() {
		return isBuffering;
	}

	/**
	 * Refreshes the native value on calls 1, 11, 21 and so on, returning the cached value in
	 * between. Once the buffered time reaches the duration, querying stops and the pre-next
	 * listener may fire; the value is 0 when closed.
	 */
	@Override
	public int _getOfflineBufferTime() {
		int ret = 0;// 0,-1
		if (getM_native_decoder()) {

			synchronized (lockPlayer) {
				if (isOpen()) {
					// query the native buffer time only every 10th call
					if (countOffTime % 10 == 0) {
						countOffTime = 0;

						// Native code is queried only while playing; in any other state the cached
						// value stays unchanged.
						if (lastOffTime > 0 && lastOffTime >= mDuration) {
							if (isNotifyPreNext
									&& mOnPreStreamNextListener != null) {
								isNotifyPreNext = false;
								mOnPreStreamNextListener.OnPreStreamNext();
							}
						} else if (getPlayState() == PlayState.EPlaying) {
							try {
								lastOffTime = getOfflineBufferTime();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					countOffTime++;

					ret = lastOffTime;
				}
			}

		} else {
			ret = 0;
		}

		return ret;
	}

	/**
	 * Forwarded only while open; when closed the value is dropped, not kept for later.
	 */
	public void _setMinBufSize(int minbufSize) {
		synchronized (lockPlayer) {
			if (isOpen()) {
				try {
					setMinBufSize(minbufSize);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * The counter is decremented before the lock is taken. If no lock() has waited yet, the
	 * counter goes negative and the next lock() returns immediately.
	 */
	@Override
	public void unLock() {
		synchronized (this) {
			callLock--;
		}

		try {
			lock.lock();
			if (condition != null)
				condition.signalAll();
		} finally {
			if (lock != null)
				lock.unlock();
		}
	}

	/**
	 * The lock is held from the counter check until await releases it. An unLock arriving after
	 * the check therefore can only signal once this call is waiting.
	 */
	@Override
	public void lock() {

		lock.lock();
		try {
			synchronized (this) {
				if (callLock < 0) {
					callLock++;
					return;
				}
				callLock++;
			}

			// A fresh condition is created per wait, and unLock signals whichever one is current.
			condition = lock.newCondition();

			long start = System.currentTimeMillis();
			// A timeout after two seconds or an interrupt both end the wait normally, without an
			// error.
			if (condition.await(2, TimeUnit.SECONDS)) {
				long resume = (System.currentTimeMillis() - start);
				if (resume >= 120 * 1000) {

					DLOG.debug();
				}

			}

		} catch (InterruptedException e) {
			return;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void setOnAudioSessionReadyListener(
			IAudioPlayer.OnAudioSessionReadyListener listener) {
		mOnAudioSessionReady = listener;
	}

    private IAudioPlayer.OnAudioSessionReadyListener mOnAudioSessionReady;

    /**
     * The session id stored by createTrack, passed through AudioTool.
     */
    @Override
	public int getAudioSessionId() {
		return AudioTool.getAudioSessionId(mAudioSessionId);
	}

	/**
	 * Milliseconds relative to the start offset, applied once by start right after prepare.
	 */
	@Override
	public void setBeginPos(int beginPos) {
		mBeginPos = beginPos;
	}

	/**
	 * Set by createTrack and read under lockPlayer by getCurrentPlayTimes and setVolume.
	 */
	private AudioTrack sysAudioTrack = null;

	/**
	 * Applies only to an initialized track that is not reported stopped; any throwable is caught,
	 * so a volume change never fails the caller.
	 */
	@Override
	public void setVolume(float left, float right) {
		if (m_native_decoder) {
			synchronized (lockPlayer) {
				try {
						if (sysAudioTrack != null) {
							if(!_isStoped() && sysAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)
							{
								DLOG.debug();
							

							
								sysAudioTrack.setStereoVolume(left, right);
				
							}
							
						}
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
		}
	}

}
