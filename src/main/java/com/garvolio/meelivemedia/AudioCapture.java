/*
 * Records 16-bit mono PCM from the microphone through AudioRecord on a background thread and hands
 * each filled block of shorts to a registered AudioDataReceiver. Buffer sizes for both sample
 * rates are computed once when the class loads. enableHighBitrate picks 44100 or 16000 Hz and
 * rebuilds the recorder to match. startCapture needs a receiver and starts the reader thread.
 * stopCapture sets a quit flag and waits for the thread to notify before it stops the recorder.
 * The flag and the monitor are the same one-element array, shared by both sides.
 */
package com.garvolio.meelivemedia;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

public class AudioCapture {
    private static final String              TAG = "AudioCapture";
    
    private static final int                 AUDIO_LOW_SAMPLE_RATE = 16000;
    private static final int                 AUDIO_HIGH_SAMPLE_RATE = 44100;
    
    private static final int                 AUDIO_CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private static final int                 AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int                 SIZE_OF_SHORT = 2;
    
    public static final int                  mBitDepth = 16;
    public static final int                  mChannelCount = 1;
    
    /**
     * Both sizes are fixed at class load, so the two rates keep the sizes that were computed then
     * and never recompute them.
     */
    private static final int                 mHighBufferSize = calcuateBufferSize(AUDIO_HIGH_SAMPLE_RATE);
    private static final int                 mLowBufferSize = calcuateBufferSize(AUDIO_LOW_SAMPLE_RATE);
    private static final int                 SEND_BUFFER_COUNT = 2;
    /**
     * At the high rate this equals the byte size of each delivered array, because each array holds
     * half the recorder buffer.
     */
    public static final int                  mSendBufferSize = mHighBufferSize / SEND_BUFFER_COUNT;

    private AudioRecord                      mAudioRecord = null;
    private short[]                          mAudioDataBuffer = null;

    private Thread                           mAudioThread = null;
    /**
     * The flag is a one-element array so that it can serve as the value and as the lock for
     * wait/notify between stopCapture and the reader thread.
     */
    private boolean[]                        mAudioThreadQuitFlag = new boolean[]{false};
    private AudioDataReceiver                mAudioDataReceiver = null;
    private boolean                          mHighBitrate = true;
    
    public int                               mSampleRate = AUDIO_HIGH_SAMPLE_RATE;
    private int                              mRecordBufferSize = mHighBufferSize;

    public interface AudioDataReceiver {
        public void receiveAudioData(short[] data);
    }

    public AudioCapture() {
        resetAudioRecord();
    }
    
    /**
     * Doubles the platform minimum and rounds it up to a multiple of 4. For a minimum of 3531
     * bytes: 3531*2+3 = 7065, then /4 = 1766, then *4 = 7064.
     */
    private static int calcuateBufferSize(int sampleRate) {
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AUDIO_CHANNEL_CONFIG, AUDIO_ENCODING);
        // twice the minimum, rounded up to a multiple of 4
        bufferSize = (bufferSize * 2 + 3) / 4 * 4;
        Log.i(TAG, "audio buffer size: " + bufferSize);
        return bufferSize;
    }
    
    /**
     * Releases the previous recorder's native resources before a new one is built. The delivery
     * buffer holds half the recorder buffer, counted in shorts: 7064 bytes gives 7064/2/2 = 1766
     * shorts.
     */
    private void resetAudioRecord() {
        if (mAudioRecord != null) {
            mAudioRecord.release();
        }
        mAudioRecord = new AudioRecord(AudioSource.MIC, mSampleRate, AUDIO_CHANNEL_CONFIG, AUDIO_ENCODING, mRecordBufferSize);
        mAudioDataBuffer = new short[mRecordBufferSize / SIZE_OF_SHORT / SEND_BUFFER_COUNT];
    }
    
    /**
     * Does nothing when the setting is unchanged. Otherwise it rebuilds the recorder and its
     * buffer. The reader thread uses both fields directly, so call this only while capture is
     * stopped.
     */
    public void enableHighBitrate(boolean enable) {
        if (mHighBitrate != enable) {
            mHighBitrate = enable;
            if (enable) {
                mSampleRate = AUDIO_HIGH_SAMPLE_RATE;
                mRecordBufferSize = mHighBufferSize;
            } else {
                mSampleRate = AUDIO_LOW_SAMPLE_RATE;
                mRecordBufferSize = mLowBufferSize;
            }
            resetAudioRecord();
        }
    }

    public void setAudioDataReceiver(AudioDataReceiver receiver) {
        mAudioDataReceiver = receiver;
    }

    private boolean isQuitRequested() {
        synchronized (mAudioThreadQuitFlag) {
            return mAudioThreadQuitFlag[0];
        }
    }

    /**
     * Body of the reader thread. It starts recording, then fills and delivers the one shared
     * buffer over and over until a quit is requested.
     */
    private Runnable                         mReadAudioDataFun = new Runnable() {
        @Override
        public void run() {
            assert (mAudioDataReceiver != null);

            mAudioRecord.startRecording();

            while (!isQuitRequested()) {
                int read = 0;
                // The buffer is filled completely before it is delivered. An error result is
                // logged and the read retried at the same offset until capture is stopped.
                do {
                    int br = mAudioRecord.read(mAudioDataBuffer, read, mAudioDataBuffer.length - read);
                    if (br < 0) {
                        Log.e(TAG, "AudioRecord read error!");
                        if (isQuitRequested()) {
                            break;
                        }
                    } else {
                        read += br;
                    }
                } while (read < mAudioDataBuffer.length);
                // The buffer can only be short here when a quit arrived after a read error, so the
                // partial data is dropped rather than delivered.
                if (read < mAudioDataBuffer.length) {
                    break;
                }

                // The same array is handed over on every pass and is overwritten by the next read,
                // so the receiver must use or copy the data before it returns.
                mAudioDataReceiver.receiveAudioData(mAudioDataBuffer);
            }
            
            // Wakes stopCapture, which is blocked in wait() on this same object.
            synchronized(mAudioThreadQuitFlag) {
                mAudioThreadQuitFlag.notify();
            }
        }
    };

    public boolean startCapture() {
        // Refuses to start when a thread already exists or no receiver is set, because the loop
        // calls the receiver without checking it.
        if (mAudioThread != null || mAudioDataReceiver == null) {
            return false;
        }

        mAudioThreadQuitFlag[0] = false;
        mAudioThread = new Thread(mReadAudioDataFun);
        mAudioThread.start();

        return true;
    }

    public boolean stopCapture() {
        if (mAudioThread == null) {
            return false;
        }

        // The flag is set and wait() is entered under one lock. The reader must take that lock to
        // see the flag, so it can only notify after wait() has released the lock, and the wake-up
        // cannot be lost.
        synchronized (mAudioThreadQuitFlag) {
            mAudioThreadQuitFlag[0] = true;

            try {
                mAudioThreadQuitFlag.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The recorder is stopped only after the reader has left its read loop. The flag is then
        // cleared for the next start.
        mAudioRecord.stop();

        mAudioThread = null;
        mAudioThreadQuitFlag[0] = false;

        return true;
    }
}
