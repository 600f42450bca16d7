/*
 * Adapts the Android MediaPlayer to the IAudioPlayer interface and keeps its own PlayState
 * alongside it. Callers set a data source, then call prepare(), then start(). prepare() strips an
 * optional "?offset=X&EndPos=Y" suffix into positionRange and begins asynchronous preparation.
 * Positions passed to seekTo and returned by getCurrentPosition are relative to the window start
 * in positionRange[0], and reaching the window end is reported through the info listener.
 * MediaPlayer callbacks go to the SysPlayerListener subclass built in the constructor, which
 * forwards them to the listeners registered through the setters.
 */
package com.quavatro.infrastructure.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.PowerManager;

import com.garvolio.jni.IAudioPlayer;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.DeviceSdkUtil;

import java.io.IOException;
import java.util.Locale;

public final class SystemAudioPlayer implements IAudioPlayer {

    // lock
    private final Object lock = new Object();
    private MediaPlayer mediaPlayer;
    private SysPlayerListener sysPlayerListener;
    /**
     * True once prepareAsync has been issued without throwing, not once preparation has finished;
     * prepare, _stop and _release clear it.
     */
    private boolean prepareOk;
    private String dataSource;
    private PlayState playState;
    private OnDownloadCompletionListener onDownloadCompletionListener;
    private OnPreStreamNextListener onPreStreamNextListener;
    /**
     * Last seek target relative to the window start. seekTo and setCurrentPosition set it, and
     * getCurrentPosition compares it against the window end.
     */
    private long seekPosition;
    /**
     * Playback window in milliseconds: index 0 is the start offset and index 1 the end, where -1
     * means no end.
     */
    private int[] positionRange;
    private int duration;
    private int bufferStatus;
    private int playDownRate;
    private OnAudioSessionReadyListener audioSessionReadyListener;
    private int audioSessionId;
    /**
     * One-time start position that start() applies to a prepared player and then clears.
     */
    private int beginPos;
    /**
     * Set by setDataSource so that the next _getDuration call queries the player again instead of
     * returning the cached value.
     */
    private boolean durationStale;

    public SystemAudioPlayer() {
        mediaPlayer = null;
        prepareOk = false;
        playState = PlayState.EIdle;
        positionRange = new int[]{0, -1};
        bufferStatus = 100;
        playDownRate = 100;
        duration = 0;
        seekPosition = 0;
        // Listener wiring and the effect broadcast happen under lock, so no guarded call elsewhere
        // sees a half-configured player.
        synchronized (this.lock) {
            mediaPlayer = new MediaPlayer();

            if (RT.application != null) {
                this.mediaPlayer.setWakeMode(RT.application, PowerManager.PARTIAL_WAKE_LOCK);
            }
            sysPlayerListener = new SysPlayerListener(this) {

                // Time of the last seek completion that was forwarded, used to drop repeats.
                private long lastSeekTime;

                @Override
                public void onPrepared(MediaPlayer mp) {
                    DLOG.info();
                    SystemAudioPlayer.this.playState = PlayState.EIsPrepared;
                    super.onPrepared(mp);
                    SystemAudioPlayer.this.setVolume(1f,1f);
                    // After the prepare is forwarded, the player is set back to full volume,
                    // undoing the mute applied by _stop. The info listener then receives code 771
                    // with extra 0.
                    onInfo(mp, 771, 0);
                }

                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    DLOG.info();
                    // A seek completion that arrives within 100 ms of the previously forwarded one
                    // is dropped, so rapid repeats reach the listener once.
                    if (Math.abs(System.currentTimeMillis() - this.lastSeekTime) < 100) {
                        return;
                    }
                    this.lastSeekTime = System.currentTimeMillis();
                    super.onSeekComplete(mp);
                }

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    boolean isCanProc = super.onError(mp, what, extra);

                    DLOG.info();
                    // When the base handler accepts the error, the registered completion listener
                    // is told that playback ended, with the error code as its last argument.
                    if (isCanProc && SystemAudioPlayer.this.sysPlayerListener != null
                            && SystemAudioPlayer.this.sysPlayerListener.getmOnCompletionListener() != null) {
                        SystemAudioPlayer.this.sysPlayerListener.getmOnCompletionListener()
                                .onCompletion(SystemAudioPlayer.this, 0, what);
                    }
                    // Returning true tells MediaPlayer the error was handled, so it does not also
                    // invoke its own completion callback.
                    return true;
                }
            };

            this.mediaPlayer.setOnPreparedListener(sysPlayerListener);
            this.mediaPlayer.setOnCompletionListener(sysPlayerListener);
            this.mediaPlayer.setOnErrorListener(sysPlayerListener);
            this.mediaPlayer.setOnSeekCompleteListener(sysPlayerListener);
            // The session id is captured once here and reused by prepare, _release and
            // getAudioSessionId.
            if (DeviceSdkUtil.isAudioSessionSupported()) {
                audioSessionId = mediaPlayer.getAudioSessionId();
                // When RT.UseQualcomm is set, an audio-effect control session is opened for this
                // player's session, and _release broadcasts the matching close.
                if (RT.UseQualcomm) { // 高通

                    Intent intent = new Intent(
                            AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
                    intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
                    intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, RT.application.getPackageName());
                    RT.application.sendBroadcast(intent);
                }
            }
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            try {
                // With a begin position or a window start, a prepared player seeks instead of
                // calling MediaPlayer.start. seekTo adds the window start, so beginPos 0 with
                // window [3000, -1] seeks to 3000, and beginPos is applied only once. In any other
                // state the player is simply started.
                if (beginPos > 0 || positionRange[0] > 0) {// seek
                    if (playState != PlayState.EIsPrepared) {
                        this.mediaPlayer.start();
                    } else {
                        String message = "seek[0]=" + positionRange[0] + " "
                                + positionRange[1];
                        DLOG.info();
                        seekTo(this.beginPos);
                        if (this.beginPos > 0) {
                            beginPos = 0;
                        }
                    }
                } else {
                    this.mediaPlayer.start();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            playState = PlayState.EPlaying;
        }
    }

    public boolean getM_native_decoder() {
        return false;
    }

    public boolean _isPaused() {
        return PlayState.EPause == playState;
    }

    public void _pause() {
        // Pausing works only from EPlaying; in any other state the call does nothing.
        if (this.playState == PlayState.EPlaying) {
            this.playState = PlayState.EPause;
            if (this.mediaPlayer != null) {
                try {
                    synchronized (this.lock) {
                        // isPlaying is checked again under lock because another thread may have
                        // stopped or released the player since the outer check.
                        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                            this.mediaPlayer.pause();
                        }
                    }
                } catch (Throwable e) {

                }
            }
            this.bufferStatus = 100;
        }
    }

    public void _release() {
        prepareOk = false;
        if (this.mediaPlayer != null) {
            try {
                synchronized (this.lock) {
                    if (this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.stop();
                    }
                    this.mediaPlayer.release();
                    // Once mediaPlayer is null, most methods do nothing and setDataSource no
                    // longer stores paths, so this instance cannot be reused.
                    this.mediaPlayer = null;
                    DLOG.info();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (DeviceSdkUtil.isAudioSessionSupported() && RT.UseQualcomm) {
                Intent intent = new Intent(
                        AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
                intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
                intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, RT.application.getPackageName());
                RT.application.sendBroadcast(intent);
            }
        }
        playState = PlayState.EIdle;
    }

    public boolean _isPlaying() {
        boolean isPlaying = false;
        try {
            synchronized (this.lock) {
                if (mediaPlayer != null) {
                    isPlaying = this.mediaPlayer.isPlaying();
                }
            }
        } catch (Throwable throwable) {

        }
        return isPlaying;
    }

    public void setWakeMode(Context context, int mode) {
        if (mediaPlayer != null) {
            this.mediaPlayer.setWakeMode(context, mode);
        }
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        if (this.mediaPlayer != null && this.sysPlayerListener != null) {
            this.sysPlayerListener.setmOnPreparedListener(l);
        }
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        if (this.mediaPlayer != null && this.sysPlayerListener != null) {
            this.sysPlayerListener.setmOnCompletionListener(l);
        }
    }

    public void setOnPreStreamNextListener(OnPreStreamNextListener l) {
        this.onPreStreamNextListener = l;
    }

    public void setOnDownloadCompletionListener(OnDownloadCompletionListener l) {
        this.onDownloadCompletionListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        if (this.mediaPlayer != null && this.sysPlayerListener != null) {
            this.sysPlayerListener.setmOnInfoListener(l);
        }
    }

    public void setOnErrorListener(OnErrorListener l) {
        if (this.mediaPlayer != null && this.sysPlayerListener != null) {
            this.sysPlayerListener.setmOnErrorListener(l);
        }
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        if (this.mediaPlayer != null && this.sysPlayerListener != null) {
            this.sysPlayerListener.setmOnSeekCompleteListener(l);
        }
    }

    /**
     * Returns the cached duration unless it is zero or marked stale. A refresh reads the
     * MediaPlayer only while prepared and playing, clamps a negative value to 0 and passes the
     * result through AudioTool.calcDuration with the window. An exception leaves the last value in
     * place.
     */
    public int _getDuration() {
        if (this.mediaPlayer == null || (!durationStale && this.duration > 0)) {
            return this.duration;
        }
        try {
            if (this.mediaPlayer != null && isCallPrepareOk()
                    && playState == PlayState.EPlaying) {// 播放时长
                this.duration = mediaPlayer.getDuration();
                durationStale = false;
            }
            if (this.duration < 0) {
                this.duration = 0;
            }
            this.duration = AudioTool.calcDuration(positionRange,
                    this.duration);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return this.duration;
    }

    public void setVolume(float left, float right) {
        DLOG.info();
        if (mediaPlayer != null) {
            this.mediaPlayer.setVolume(left, right);
        }
    }

    public void seekTo(int position) {
        // Converts the window-relative target to an absolute one: with window start 3000,
        // seekTo(2000) seeks the player to 5000 and stores seekPosition 2000.
        position += positionRange[0];
        if (this.mediaPlayer != null) {
            int total = 0;
            try {
                if (isCallPrepareOk()) {
                    total = mediaPlayer.getDuration();
                }
            } catch (Throwable e) {

            }
            synchronized (this.lock) {
                // Seeking needs a positive duration, which can only be read after prepare was
                // requested; otherwise the call does nothing and the state stays unchanged.
                if (total > 0) {
                    // 更新播放状态
                    playState = PlayState.EPlaying;
                    this.mediaPlayer.seekTo(position);
                    seekPosition = position - this.positionRange[0];
                }
            }
        }
    }

    public boolean isCallPrepareOk() {
        return this.prepareOk;
    }

    public boolean _isStoped() {
        return playState == PlayState.EStop;
    }

    public int getCurrentPosition() {
        int position = 0;

        if (this.mediaPlayer != null) {
            try {
                // The window end is compared with the stored seek position, not the live one: with
                // window [3000, 8000] and seekPosition 5000, the info listener receives -4 while
                // playing.
                synchronized (this.lock) {
                    /*
                     * 当前播放位置超过了限定设置的位置，通知上层
                     */
                    if (this.positionRange[1] > 0
                            && this.positionRange[1] <= this.seekPosition + this.positionRange[0]) {
                        if (this.sysPlayerListener != null
                                && this.sysPlayerListener.getmOnInfoListener() != null
                                && playState == PlayState.EPlaying) {
                            this.sysPlayerListener.getmOnInfoListener().onInfo(
                                    this, -4, 0);
                        }
                    }
                    if (this.mediaPlayer != null && isCallPrepareOk()) {
                        position = this.mediaPlayer.getCurrentPosition();
                    }
                    // The live position is made window-relative and floored at 0: a player at 4500
                    // with start 3000 gives 1500, and a player at 1000 gives 0.
                    if (position - this.positionRange[0] < 0) {
                        position = 0;
                    } else {
                        position -= this.positionRange[0];
                    }
                }
            } catch (Throwable e) {

            }
            // A result beyond a known duration is clamped to that duration.
            if (position < 0 || (this.duration > 0 && position > this.duration)) {
                position = this.duration;
            }
        }

        return position;
    }

    public int _getOfflineBufferTime() {
        return 100;
    }

    public void setCurrentPlayDownRate(int rate) {
    }

    public void setCurrentBufferStatus(int bufferStatus) {
        this.bufferStatus = bufferStatus;
    }

    public void reset() {
        // reset pauses instead of resetting the MediaPlayer, so the source and the prepared flag
        // stay until the next prepare.
        this.playState = PlayState.EIdle;
        if (this.mediaPlayer != null) {
            try {
                synchronized (this.lock) {
                    if (this.mediaPlayer != null
                            && this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.pause();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // 数据源有效时回调 info 1027
            if (this.sysPlayerListener != null
                    && this.sysPlayerListener.getmOnInfoListener() != null
                    && this.dataSource != null && this.dataSource.length() > 0 && !this.dataSource.equalsIgnoreCase("null")) {
                this.sysPlayerListener.getmOnInfoListener()
                        .onInfo(this, 1027, 0);
            }
        }
    }

    //解析url中的offset
    private static int[] parseOffset(String url) {
        // Expects text that begins at "?offset=", matched case-insensitively; the +8 offsets skip
        // the eight-character markers "?offset=" and "&endpos=". "?offset=1000&EndPos=5000" gives
        // [1000, 5000]. Without an end marker the result stays [0, -1], and if only the end value
        // fails to parse, the start is kept with end -1.
        int[] range = new int[]{0, -1};
        String lowerUrl = url.toLowerCase(Locale.US);
        int idx = lowerUrl.indexOf("?offset=");
        if (idx >= 0) {
            lowerUrl = url.substring(idx + 8);
            //StartPos&EndPos
            int end = lowerUrl.toLowerCase(Locale.US).indexOf("&endpos=");
            if (end >= 0) {
                try {
                    range[0] = Integer.parseInt(lowerUrl.substring(0, end));
                    range[1] = Integer.parseInt(lowerUrl.substring(end + 8));
                } catch (Exception e) {
                }
            }
        }
        return range;
    }

    /**
     * 数据源可为 音频地址?offset=XX&EndPos=XX，此时从中解析开始和结束位置
     */
    public void prepare(int offset) {
        // prepareOk and the window are reset before anything can fail, so a failed prepare leaves
        // no state from the previous source.
        this.prepareOk = false;
        this.positionRange = new int[]{0, -1};
        if (this.mediaPlayer != null) {
            try {
                if (DeviceSdkUtil.isAudioSessionSupported() && this.audioSessionReadyListener != null) {
                    this.audioSessionReadyListener
                            .OnAudioSessionReady(this, this.audioSessionId);
                }
                synchronized (this.lock) {
                    if (this.mediaPlayer != null) {

                        // A marker counts only after the first character (pos > 0). The suffix is
                        // cut from dataSource, so a later prepare on the same source plays the
                        // full file with window [0, -1]. A null dataSource throws here and takes
                        // the generic failure path.
                        int pos = this.dataSource.toLowerCase().indexOf(
                                "?offset=");
                        if (pos > 0) {
                            this.positionRange = parseOffset(this.dataSource
                                    .substring(pos));
                            this.dataSource = this.dataSource
                                    .substring(0, pos);
                        } else {
                            this.positionRange = new int[]{0, -1};
                        }
                        // MediaPlayer.reset() returns the player to its idle state, which
                        // setDataSource requires when the player was used before.
                        this.mediaPlayer.reset();
                        //判断路径
                        if (dataSource != null && dataSource.startsWith("content") && null != RT.application) {
                            Uri uri = Uri.parse(dataSource);
                            this.mediaPlayer.setDataSource(RT.application, uri);
                        } else {
                            this.mediaPlayer.setDataSource(this.dataSource);
                        }
                        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        this.mediaPlayer.prepareAsync();
                        // prepareAsync returns immediately; completion arrives through onPrepared,
                        // which moves playState to EIsPrepared.
                        prepareOk = true;
                    }
                }
            } catch (IllegalStateException e) {
                this.prepareOk = false;
                notifyPrepareFailed(e);
            } catch (IOException e) {
                this.prepareOk = false;
                notifyPrepareFailed(e);

            } catch (Throwable e) {
                this.prepareOk = false;
                notifyPrepareFailed(e);
            }
        }
    }

    /**
     * Prepare failures are routed through the listener's onError, so a registered completion
     * listener is told playback ended, just as for runtime errors.
     */
    private void notifyPrepareFailed(Throwable e) {
        e.printStackTrace();
        if (this.sysPlayerListener != null) {
            this.sysPlayerListener.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void _stop() {
        prepareOk = false;
        if (mediaPlayer != null) {
            try {
                // The player is muted before stop() and the thread sleeps 100 ms afterwards;
                // volume returns to full only in the next onPrepared.
                setVolume(0, 0);
                this.mediaPlayer.stop();
                Thread.sleep(100);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            playState = PlayState.EStop;
        }
        // 重置下载进度条
        bufferStatus = 100;
    }

    public void startVolume(boolean state) {
    }

    /**
     * Marks the duration stale and stops a playing or paused source before the path is stored.
     * After _release the path is ignored, and prepare does nothing.
     */
    public void setDataSource(String path) {
        this.durationStale = true;
        if (playState == PlayState.EPlaying || playState == PlayState.EPause) {
            _stop();
        }
        playState = PlayState.EIdle;
        // 当播放器释放后，停止对datasource的赋值
        if (null != mediaPlayer) {
            this.dataSource = path;
        }
    }

    public PlayState getPlayState() {
        return playState;
    }

    /**
     * Download statistics are not measured here; these accessors return fixed values.
     */
    public double _getDownloadAvgSpeed() {
        return 0;
    }

    public int getCurrentPlayDownRate() {
        return 0;
    }

    public int getCurrentBufferStatus() {
        return 100;
    }

    public void setCurrentPosition(long position) {
        seekPosition = position;
    }

    public String _getServerNumber() {
        return "";
    }

    public double _getDownloadAverageSpeed() {
        return 0;
    }

    public void setOnAudioSessionReadyListener(
            OnAudioSessionReadyListener listener) {
        this.audioSessionReadyListener = listener;
    }

    public int getAudioSessionId() {
        return AudioTool.getAudioSessionId(this.audioSessionId);
    }

    @Override
    public boolean isWakeLock() {
        // Reports true while a MediaPlayer exists; the constructor set a partial wake mode on it
        // when an application context was available.
        return this.mediaPlayer != null;
    }

    @Override
    public void setBeginPos(int pos) {
        this.beginPos = pos;
    }
}
