/*
 * Defines the contract for an audio playback engine: set a source, prepare with a buffer time,
 * start, seek, pause, stop and release, plus volume, position, buffer-status and download-speed
 * queries. Events reach callers through the nested listener interfaces, which receive the
 * IAudioPlayer rather than any underlying decoder object. SysPlayerListener bridges Android
 * MediaPlayer callbacks onto those listeners. AudioTool derives a clip length from start and end
 * bounds and picks an audio session id. The shared AudioVolumeHandler fades a player in on its own
 * looper thread after it receives an AUDIO_VOL_INCREASE message carrying that player.
 */
package com.garvolio.jni;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.quavatro.infrastructure.engine.LooperThread;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.DeviceSdkUtil;

public interface IAudioPlayer {

    void seekTo(int n);

    void setOnDownloadCompletionListener(OnDownloadCompletionListener onDownloadCompletionListener);

    void setOnInfoListener(OnInfoListener onInfoListener);

    void setOnPreparedListener(OnPreparedListener onPreparedListener);

    void prepare(int bufferTime);

    void start();

    void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener);

    void setOnCompletionListener(OnCompletionListener onCompletionListener);

    void setOnErrorListener(OnErrorListener onErrorListener);

    void setDataSource(String url);

    void reset();

    int getCurrentPosition();

    boolean getM_native_decoder();

    String _getServerNumber();

    int _getOfflineBufferTime();

    double _getDownloadAvgSpeed();

    int _getDuration();

    void setBeginPos(int beginPos);

    void setOnAudioSessionReadyListener(OnAudioSessionReadyListener OnAudioSessionReadyListener);

    int getAudioSessionId();

    void setOnPreStreamNextListener(OnPreStreamNextListener onPreStreamNextListener);

    double _getDownloadAverageSpeed();

    void setCurrentPosition(long l);

    void _stop();

    void _pause();

    void _release();

    boolean _isPlaying();

    boolean _isPaused();

    boolean _isStoped();

    void startVolume(boolean b);

    boolean isCallPrepareOk();

    void setCurrentBufferStatus(int bufferstatus);

    int getCurrentBufferStatus();

    void setCurrentPlayDownRate(int status_downrate);

    int getCurrentPlayDownRate();

    void setWakeMode(Context context, int mode);

    boolean isWakeLock();

    PlayState getPlayState();

    void setVolume(float f, float f2);

    interface OnPreparedListener {
        void onPrepared(IAudioPlayer mpAudioPlayer);
    }

    interface OnAudioSessionReadyListener {
        boolean OnAudioSessionReady(IAudioPlayer miplayer, int sessionId);
    }

    interface OnCompletionListener {
        /**
         * Completions forwarded by SysPlayerListener always pass 0 for both access and channels.
         */
        void onCompletion(IAudioPlayer mpAudioPlayer, int access, int channels);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IAudioPlayer mpPlayer);
    }

    interface PlayerEvent {
        int Event_decoder_not_found = 0; // did not find decoder
        int Event_open_failed = 1;
        int Event_init_decode_failed = 2;
        int Event_stoped = 3;
        int Event_fixproperty_filled = 4;
        int Event_media_read_failed = 5;
        int Event_device_open_failed = 6;
        int Event_seek_complete = 7;
        int Event_begin_buffering = 8;
        int Event_end_buffering = 9;
        int Event_play_end = 10; // end play
    }

    // Combines all player event listener interfaces in one class.
    public static abstract class IPlayerEventListener implements
            OnCompletionListener, OnDownloadCompletionListener, OnErrorListener,
            OnInfoListener, OnPreStreamNextListener, OnPreparedListener,
            OnSeekCompleteListener {
    }

    interface OnDownloadCompletionListener {
        void OnDownloadCompletion(String url, boolean success);
    }

    interface OnErrorListener {
        /**
         * Errors forwarded by SysPlayerListener pass 0 as position, and this listener's boolean
         * becomes MediaPlayer's own onError result.
         */
        boolean onError(IAudioPlayer mpAudioPlayer, int what, int extra, int position);
    }

    interface OnInfoListener {

        /**
         * SysPlayerListener only calls the three-argument overload; the url form lets a caller
         * name the stream that the info concerns.
         */
        boolean onInfo(IAudioPlayer mpAudioPlayer, int what, int extra,
                       String url);

        boolean onInfo(IAudioPlayer mpPlayer, int what, int extra);
    }

    interface OnPreStreamNextListener {
        void OnPreStreamNext();
    }

    public static class AudioTool {
        /**
         * getAudioSessionId returns this when the device is supported but the caller passes 0.
         */
        public static final int DEFAULT_SESSION_ID = 444;

        /**
         * Treats bounds[0] as a start and bounds[1] as an end, so bounds must hold at least two
         * entries. Examples: {10000, 40000} gives 30000; {10000, 0} with duration 60000 gives
         * 50000; {0, 40000} gives 40000. A negative start, {0, 0}, or a positive start with no end
         * and a duration of 0 or less all fall through and return duration unchanged.
         */
        public static int calcDuration(int[] bounds, int duration) {
            if (bounds[0] > 0) {
                if (bounds[1] > 0) {
                    return (bounds[1] - bounds[0]);
                } else if (duration > 0) {
                    return (duration - bounds[0]);
                }
            } else if (bounds[0] == 0 && bounds[1] > 0) {
                return bounds[1];
            }
            return duration;
        }

        /**
         * Returns 0 whenever DeviceSdkUtil.isSupported() is false, whatever id is passed.
         * Otherwise 0 maps to DEFAULT_SESSION_ID, and any other value, negatives included, is
         * returned as given.
         */
        public static int getAudioSessionId(int audioSessionId) {
            String msg = "android.os.Build.VERSION.SDK_INT>>"
                    + Build.VERSION.SDK_INT;
            DLOG.info();
            if (DeviceSdkUtil.isSupported()) {
                if (audioSessionId == 0) {
                    return DEFAULT_SESSION_ID;
                }
                return audioSessionId;
            }
            return 0;
        }
    }

    /**
     * Once registered with a MediaPlayer, it forwards each of the five system callbacks to the
     * matching listener set through its setters, replacing the MediaPlayer argument with the
     * player given to the constructor. Listeners start null and may be replaced at any time; a
     * callback with no listener set is dropped.
     */
    public static class SysPlayerListener implements
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnSeekCompleteListener {
        private IAudioPlayer mAudioPlayer;

        private OnSeekCompleteListener mOnSeekCompleteListener;
        private OnPreparedListener mOnPreparedListener;
        private OnCompletionListener mOnCompletionListener;
        private OnErrorListener mOnErrorListener;
        private OnInfoListener mOnInfoListener;

        public SysPlayerListener(IAudioPlayer player) {
            this.mAudioPlayer = player;
        }

        public OnInfoListener getmOnInfoListener() {
            return mOnInfoListener;
        }

        public void setmOnInfoListener(OnInfoListener mOnInfoListener) {
            this.mOnInfoListener = mOnInfoListener;
        }

        public OnSeekCompleteListener getmOnSeekCompleteListener() {
            return mOnSeekCompleteListener;
        }

        public void setmOnSeekCompleteListener(
                OnSeekCompleteListener mOnSeekCompleteListener) {
            this.mOnSeekCompleteListener = mOnSeekCompleteListener;
        }

        public OnPreparedListener getmOnPreparedListener() {
            return mOnPreparedListener;
        }

        public void setmOnPreparedListener(
                OnPreparedListener mOnPreparedListener) {
            this.mOnPreparedListener = mOnPreparedListener;
        }

        public OnCompletionListener getmOnCompletionListener() {
            return mOnCompletionListener;
        }

        public void setmOnCompletionListener(
                OnCompletionListener mOnCompletionListener) {
            this.mOnCompletionListener = mOnCompletionListener;
        }

        public OnErrorListener getmOnErrorListener() {
            return mOnErrorListener;
        }

        public void setmOnErrorListener(OnErrorListener mOnErrorListener) {
            this.mOnErrorListener = mOnErrorListener;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {

            if (mOnInfoListener != null) {
                return mOnInfoListener.onInfo(mAudioPlayer, what, extra);
            } else {
                return false;
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mAudioPlayer);
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mAudioPlayer);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mAudioPlayer, 0, 0);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mOnErrorListener != null) {
                // With no listener set, false tells MediaPlayer the error was unhandled, so it
                // goes on to call onCompletion, which this class forwards to
                // mOnCompletionListener.
                return mOnErrorListener.onError(mAudioPlayer, what, extra, 0);
            }
            return false;
        }
    }

    enum PlayState {
        EIdle, EIsPrepared, EPlaying, EPause, EStop;
    }

    interface PlayerStateListener {
        void setAverage_rate(double download_average_speed);

        void setSong_time(long duration);

        void setPlay_time(long current_position);

    }

    int CPU_TYPE_ARM = 1;
    int CPU_TYPE_MIPS = 2;
    int CPU_TYPE_X86 = 3;
    int EndTypeComplete = 0;
    int EndTypeStop = 1;
    int AUDIO_VOL_INCREASE = 1;
    int DATASOURCE_LOCAL_FILE = 0;
    int DATASOURCE_STREAM_URL = 1;
    int DATASOURCE_STREAM_DATA = 2;

    // audioPlayer errorcode
    int EDM_NO_ERR = 0;
    int LIB_NOT_FOUND = -1;
    int LIB_LOAD_ERR = -2;
    int LIB_VER_ERR = -3;
    int LIB_VER_TOO_LOW = -4;
    int LIB_NOT_SUPPORT = -5;
    int LIB_UNKOWN_ERR = -6;
    // EDM_ 前缀：表示错误码空间的前缀
    int EDM_NOT_FOUND = -1;
    /**
     * The value -1 is shared by LIB_NOT_FOUND, EDM_NOT_FOUND, EDM_MSG_RET_ERR and
     * EDM_NET_CONNECT_NOT_FOUND, so a bare -1 matches any of these names.
     */
    int EDM_MSG_RET_ERR = -1;
    int EDM_MSG_RET_OK = 0;
    int EDM_MSG_RET_UNKOWN = -2;
    int EDM_MSG_RET_IGNORE = -3;
    int EDM_MSG_CUE_COMPLETE = -4;
    int EDM_FILE_HANDLE_ERR = -252;// 文件已经损坏，无法读取
    int EDM_ERR_UNKNOWN = -1278;// 未知错误
    int EDM_IO_ERR = -1279;// io错误
    int EDM_PARAM_IS_NULL = -1280;// 参数为空
    int EDM_NET_OFFLINE = -1275;// 设备断开了网络连接
    int EDM_NET_CONNECTED_TIMEOUT = -1274;// 连接超时
    int EDM_NET_CONNECT_STATE_ERR = -1276;// 连接状态不对(不能识别的服务器类型或者其他)
    int EDM_NET_CONNECT_FAILED = -1277;// 连接一直失败
    int EDM_NET_CONNECT_NOT_FOUND = -1;// 网络存在问题
    int EDM_IO_CREATEFILE_FAILED = -1264;// 创建文件失败
    int EDM_IO_READ_WRITE_FAILED = -1263;// 读写文件失败
    int EDM_IO_SDCARD_NOT_FOUND = -1261;// sd卡未找到
    int EDM_IO_SDCARD_SPACE_LOW = -1262;// sd卡空间不足

    // 本地工具类
    int EDM_MSG_TOOL_COPYFILE = 0x001 + 0x600;

    // 播放动作
    int EDM_MSG_PLAYACTION_NET_SERVERNUM = 0x001 + 0x200;
    /**
     * Message codes sit in blocks of 0x100 by kind: 0x200 server number, 0x300 play actions, 0x400
     * play info, 0x500 download and prefetch, 0x600 local tools, 0x700 decoder hints. The low part
     * numbers messages inside a block, so PLAYSTART is 0x303.
     */
    int EDM_MSG_PLAYACTION_PREPARED = 0x000 + 0x300;// 数据准备完成，缓冲完成
    int EDM_MSG_PLAYACTION_COMPLETE = 0x001 + 0x300;// 歌曲播放完成
    int EDM_MSG_PLAYACTION_PLAYERROR = 0x002 + 0x300;// 播放中出错
    int EDM_MSG_PLAYACTION_PLAYSTART = 0x003 + 0x300;// prepared 成功 开始播放
    // 播放状态
    int EDM_MSG_PLAYINFO_TRACKTIME = 0x000 + 0x400;// 传递播放进度
    int EDM_MSG_PLAYINFO_BUFFER_PROGRESS = 0x001 + 0x400;// 缓冲进度
    int EDM_MSG_PLAYINFO_BLOCK_COUNT = 0x002 + 0x400;// 当前播放歌曲缓冲区gop个数
    /**
     * SEEK_COMPLETE and PLAYINFO_STOP both equal 0x403, so one message matches both names, and
     * they cannot be separate cases in one switch.
     */
    int EDM_MSG_PLAYINFO_SEEK_COMPLETE = 0x003 + 0x400;// seek
    int EDM_MSG_PLAYINFO_STOP = 0x003 + 0x400;// seek
    int EDM_MSG_PLAYINFO_SERVER_NUM = 0x004 + 0x400;// 服务器编号
    // 连接地址下载状态
    int EDM_MSG_DOWNLOAD_START_POS = 0x000 + 0x500;// 开始播放
    int EDM_MSG_DOWNLOAD_FINISHED = 0x001 + 0x500;// 下载完毕
    int EDM_MSG_DOWNLOAD_PROGRESS_TIME = 0x002 + 0x500;// 同步歌曲进度
    // 预取用的播放器消息
    int EDM_MSG_PRESTREAM_NEXT = 0x003 + 0x500;// 下一首歌的预取
    int EDM_MSG_FIND_DECODER_HINT = 0x000 + 0x700;// CPU 硬解判断提示

    /**
     * As an interface field this is implicitly public static final. One handler is built when
     * IAudioPlayer is first initialized, with its looper on a thread named volumehander. All
     * players share it, so fades run one after another, and every sleep below delays the next
     * queued message.
     */
    Handler AudioVolumeHandler = new Handler(
            new LooperThread("volumehander").getLooper()) {
        @Override
        public final void handleMessage(final Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case AUDIO_VOL_INCREASE:
                    // message.obj must be the IAudioPlayer to fade; a null obj makes the message
                    // do nothing.
                    IAudioPlayer audioplayer = (IAudioPlayer) message.obj;
                    if (audioplayer != null) {
                        DLOG.info();
                        SystemClock.sleep(500);
                        float volume = 0.0F;
                        // A duration under 30000 skips the fade and goes straight to full volume.
                        if (audioplayer._getDuration() < 30000) {
                            audioplayer.setVolume(1.0F, 1.0F);// 音量直接设到最大
                            return;
                        }
                        // Starting from 0, each pass adds 0.04 and waits 100 ms, so a full fade
                        // takes about 25 steps and roughly 2.5 seconds. The volume > 1 check
                        // clamps the last step to 1.0 when float rounding overshoots.
                        while (audioplayer != null && volume < 1) {
                            // The fade stops once the player is not prepared or has stopped,
                            // leaving the last volume set. If this holds on the first pass,
                            // setVolume is never called.
                            if (audioplayer.isCallPrepareOk()
                                    && !audioplayer._isStoped()) {// 准备之前不做调音量处理
                                volume = volume + 0.04f;
                                if (volume > 1) {
                                    audioplayer.setVolume(1.0F, 1.0F);// 音量直接设到最大
                                    break;
                                }
                                audioplayer.setVolume(volume, volume);
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    // An interrupt ends the fade early at the current volume.
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        break;
                    }
                    break;
                default:
                    break;
            }

        }
    };
}
