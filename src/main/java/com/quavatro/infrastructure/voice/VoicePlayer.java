/*
 * A single shared wrapper around an IAudioPlayer that measures clip length and plays voice files,
 * replacing its player object on every getDuration or play call. getDuration prepares a new player
 * and blocks for up to 1.5 s on the prepared callback before reading the length. play prepares
 * asynchronously, starts playback from the prepared callback, and tells the completion listener on
 * completion, error or stop through the main-thread handler. The playing flag and the current and
 * pending completion listeners tie play, stop and setCompletionListener together.
 */
package com.quavatro.infrastructure.voice;

import android.os.Handler;
import android.os.Looper;

import com.garvolio.jni.IAudioPlayer;
import com.quavatro.R;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.UiThread;

public final class VoicePlayer {
	private IAudioPlayer player;

	private static VoicePlayer instance;

	/**
	 * Listener calls from player callbacks, errors and stop are posted through this handler, so
	 * they run on the main looper's thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	private final String tag = "voiceplayer";

	private boolean playing = false;
	private boolean busy = false;
	private boolean locked = false;
	private boolean prepared = false;

	private boolean completed = false;

	private String currentPath;

	private PlayCompletionListener completionListener;
	/**
	 * Holds the listener that setCompletionListener replaced during a playback; it is fired once,
	 * either before the current listener on completion or directly when getDuration interrupts a
	 * playback.
	 */
	private PlayCompletionListener pendingListener;

	private PreparedListener preparedListener;

	public interface PlayCompletionListener {
		void onComplete();
	}

	public interface PreparedListener {
		void onReady();
	}

	private VoicePlayer() {
	}

	public static VoicePlayer getInstance() {
		if (instance == null) {
			instance = new VoicePlayer();
		}
		return instance;
	}

	public synchronized void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * 获取时长,单位s
	 */
	public int getDuration(String path) {
		int ret = 0;
		// Cleared first, so the wait below ends early only after this new player's prepared
		// callback.
		prepared = false;
		if (player == null) {
			player = AudioPlayerFactory.createPlayer(AudioPlayerFactory.PlayerType.GARVOLIO);
		} else {
			// An active playback is stopped, which posts the current listener, and the replaced
			// listener is called right away on this thread.
			if (busy || playing) {
				this.stop();
				if (pendingListener != null) {
					pendingListener.onComplete();
					pendingListener = null;
				}
			}
			player._stop();
			player._release();
			player= AudioPlayerFactory.createPlayer(AudioPlayerFactory.PlayerType.GARVOLIO);
		}

		if (busy || playing) {
			return ret;
		}
		try {
			player.setDataSource(path);
			// Inside the callback, the parameter named player shadows the field, so the notify
			// goes to the object the callback receives.
			player.setOnPreparedListener(new IAudioPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(IAudioPlayer player) {
					prepared = true;
					synchronized (player) {
						player.notify();
					}
				}
			});
			player.prepare(0);
			synchronized (player) {
				// The flag is checked under the lock, so a callback that arrived before this point
				// is not missed. The wait is capped at 1500 ms and the duration is read even if
				// preparation has not finished.
				if (!prepared) {
					player.wait(1500);
				}
			}
			// Integer division truncates, so a raw value of 45800 yields 45.
			ret = player._getDuration() / 1000;
			DLOG.info();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Negative results and results above 90 become 15, so 120 returns 15. A 0 left by a caught
		// exception is returned unchanged.
		if (ret > 90 || ret < 0) {
			ret = 15;
		}

		return ret;
	}

	public void play(String path) {
		// When locked or given no path, the listener is called at once on the caller's thread
		// rather than posted. The error toast is shown only for a null path.
		if (locked || path == null) {
			if (completionListener != null) {
				completionListener.onComplete();
			}
			if (path == null) {
				DelayedToast.showToastDelayed(RT
						.getString(R.string.comment_publisher_voice_play_error));
			}
			return;
		}
		DLOG.debug();
		currentPath = path;
		if (player == null) {
			// Playback uses the DEVICE player type, while getDuration uses GARVOLIO.
			player = AudioPlayerFactory.createPlayer(AudioPlayerFactory.PlayerType.DEVICE);
		} else {
			player._stop();
			player._release();
			player= AudioPlayerFactory.createPlayer(AudioPlayerFactory.PlayerType.DEVICE);

		}
		try {
			player.setDataSource(path);
			// playing is set before prepare, so a listener swap made during preparation is kept as
			// pending.
			prepared = false;
			playing = true;
			player.setOnCompletionListener(new IAudioPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(IAudioPlayer player, int what, int argl) {
					DLOG.debug();
					if (playing)
						playing = false;
					// Sets completed and wakes every thread waiting on the current player field's
					// monitor.
					completed = true;
					synchronized (VoicePlayer.this.player) {
						VoicePlayer.this.player.notifyAll();
					}

					DLOG.debug();
					if (completionListener != null) {
						mainHandler.post(new UiThread() {
							@Override
							public void execute() {
								// Runs on the main thread and calls the replaced listener first,
								// then the current one.
								if (pendingListener != null) {
									pendingListener.onComplete();
									pendingListener = null;
								}
								completionListener.onComplete();
							}
						});

					}
				}
			});

			player.setOnErrorListener(new IAudioPlayer.OnErrorListener() {
				@Override
				public boolean onError(IAudioPlayer player, int what, int extra, int vendor) {
					DLOG.info();
					// On error, playback is marked over and the current listener is posted.
					// Returning false hands the error back to the player.
					if (playing)
						playing = false;

					notifyError();

					return false;
				}
			});
			player.setOnPreparedListener(new IAudioPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(IAudioPlayer player) {
					prepared = true;
					if (preparedListener != null) {
						mainHandler.post(new UiThread() {
							@Override
							public void execute() {
								preparedListener.onReady();
							}
						});
					}
					// Playback starts here, in the prepared callback, and not in play() itself.
					player.start();
					playing = true;

				}
			});
			completed = false;
			player.prepare(0);
		} catch (Exception e) {
			// A failure during setup still posts the listener, so a caller waiting for completion
			// is told.
			notifyError();
			e.printStackTrace();
		}

	}

	private void notifyError() {
		if (completionListener != null) {
			mainHandler.post(new UiThread() {
				@Override
				public void execute() {
					completionListener.onComplete();
				}
			});
		}
	}

	/**
	 * Always returns false. With no player yet it does nothing, not even notifying the listener.
	 */
	public boolean stop() {
		this.currentPath = null;

		if (player != null) {
			try {
				synchronized (this.player) {
					this.player.notifyAll();
				}

				playing = false;
				busy = false;
				player._stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listener is captured now, so a swap made before the post runs does not change
			// who is notified.
			final PlayCompletionListener listener = completionListener;
			if (listener != null) {
				mainHandler.post(new UiThread() {
					@Override
					public void execute() {
						listener.onComplete();
					}
				});
			}
		}
		return false;
	}

	public void setCompletionListener(PlayCompletionListener completionListener) {
		// Setting the same listener again is a no-op.
		if (this.completionListener != null) {
			if (this.completionListener == completionListener) {
				return;
			}
			// While playing, the old listener is saved as pending. Otherwise it is completed
			// immediately on the caller's thread and any pending listener is dropped.
			if (playing) { // 只有播放中设置才需要保留旧的
				pendingListener = this.completionListener;
			} else {
				this.completionListener.onComplete();
				this.pendingListener = null;
			}

		}
		this.completionListener = completionListener;
	}

	public void setPreparedListener(PreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isBusy() {
		return busy;
	}
}
