/*
 * Records microphone PCM and writes it as AAC to a file through a native encoder handle. start()
 * opens the output file, builds the AudioRecord and the encoder, then launches RecordThread. That
 * thread reads 16-bit PCM, optionally tracks the peak sample, encodes each buffer and appends the
 * encoded bytes. The caller and the thread share the volatile stopFlag, levelEnabled and peakLevel
 * fields, and stop() lets the thread finish before the encoder, AudioRecord and stream are torn
 * down. Read and write failures are reported by posting message 2072 through MessageDispatcher.
 */
package com.quavatro.infrastructure.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.garvolio.dms.player.AACEncoder;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AacRecorder {

    /**
     * 每次读取的采样数
     */
    private final int bufferSize = 8192;
    /**
     * Peak tracking stays off until the first getPeakLevel() call, so the reader loop skips the
     * per-sample scan when nobody polls.
     */
    private volatile boolean levelEnabled;
    private String filePath;
    private int channels, sampleRate, bitRate;
    private int minBufferSize = 0;
    private AudioRecord audioRecord = null;
    private Thread recordThread = null;
    private FileOutputStream outputStream = null;
    // AAC编码器句柄
    private int encoderHandle = 0;
    // 录制停止标志位
    private volatile int stopFlag = 0;
    /**
     * Largest absolute sample since the last poll; written by the record thread, read and cleared
     * by getPeakLevel().
     */
    private volatile int peakLevel = 0;

    /**
     * The format is fixed here: mono, 44100 Hz capture and 16000 bit/s AAC, passed both to the
     * AudioRecord and to the encoder.
     */
    public AacRecorder(String filePath) {
        this.filePath = filePath;
        this.channels = 1;
        this.sampleRate = 44100;
        this.bitRate = 16000;
    }

    /**
     * 停止录制音频
     */
    public final boolean stop() {
        DLOG.debug();
        stopFlag = 1;// 录音线程结束
        if (recordThread != null) {
            // join is retried until it returns, so an interrupt of the calling thread cannot let
            // teardown begin while RecordThread may still be reading or encoding.
            while (true) {
                try {
                    recordThread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
            recordThread = null;
        }
        // 等待线程结束之后再销毁
        if (encoderHandle != 0) {
            AACEncoder.destroy(encoderHandle);
            encoderHandle = 0;
        }

        // stop() on an AudioRecord that never started recording can throw, so the exception is
        // caught and release() still runs.
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioRecord.release();
            audioRecord = null;
        }

        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputStream = null;
        DLOG.debug();
        return true;
    }

    /**
     * The first call switches tracking on and normally returns 0. Later calls return the peak seen
     * since the previous call and reset it, so samples of -12000 and 9000 yield 12000.
     */
    public final int getPeakLevel() {
        if (!levelEnabled) {
            levelEnabled = true;
        }
        int level = peakLevel;
        peakLevel = 0;
        return level;
    }

    public boolean start() {
        DLOG.debug();
        // A non-null AudioRecord means a recording is in progress, so a second start() is refused.
        if (audioRecord != null) {// 已开启
            DLOG.debug();
            return false;
        }

        // Each failing step below closes what the earlier steps opened before returning false: the
        // stream, then the AudioRecord, then the encoder.
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so every recording starts from an empty
            // file.
            outputStream = new FileOutputStream(file);
        } catch (Exception e) {// 创建文件失败
            e.printStackTrace();
            DLOG.debug();
            return false;
        }
        // 创建AudioRecord失败
        if (!initAudioRecord()) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
            DLOG.info();
            return false;
        }
        // 创建编码器失败
        encoderHandle = AACEncoder.create(sampleRate, bitRate, channels);
        if (encoderHandle == 0) {
            audioRecord.release();
            audioRecord = null;
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
            DLOG.info();
            return false;
        }
        // The flags are reset before the thread starts, so a previous session's stop flag or peak
        // does not carry over.
        levelEnabled = false;
        peakLevel = 0;
        stopFlag = 0;
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            String message = "startRecord>>AudioRecord startRecording failed !!!!!" + e.getMessage();
            AACEncoder.destroy(encoderHandle);
            encoderHandle = 0;
            audioRecord.release();
            audioRecord = null;
            try {
                outputStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            outputStream = null;
            DLOG.info();
            return false;
        }
        recordThread = new Thread(new RecordThread());
        recordThread.start();
        DLOG.info();
        return true;

    }

    private boolean initAudioRecord() {
        assert audioRecord == null;
        int sampleChannels = (channels == 1) ? AudioFormat.CHANNEL_CONFIGURATION_MONO
                : AudioFormat.CHANNEL_CONFIGURATION_STEREO;

        // The platform minimum for this rate and format becomes the AudioRecord's internal buffer;
        // ERROR_BAD_VALUE is the only error result checked.
        this.minBufferSize = AudioRecord
                .getMinBufferSize(this.sampleRate, sampleChannels, AudioFormat.ENCODING_PCM_16BIT);
        if (this.minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            return false;
        }
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate,
                    (channels != 1) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO
                            : AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, this.minBufferSize);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        // Construction can return without throwing yet leave the recorder uninitialized, so the
        // state decides the result.
        return audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
    }

    /**
     * Runs on recordThread. It allocates its buffers once per run and loops until stopFlag becomes
     * 1 or a read, encode or write step fails.
     */
    final class RecordThread implements Runnable {

        short[] pcmBuffer = null;
        byte[] encodedBuffer = null;

        @Override
        public final void run() {
            pcmBuffer = new short[AacRecorder.this.bufferSize];
            encodedBuffer = new byte[AacRecorder.this.bufferSize * 2];
            // Because stopFlag is volatile, the value set by stop() is seen on the next iteration;
            // a read already in progress finishes first.
            while (AacRecorder.this.stopFlag != 1) {
                int readSize = AacRecorder.this.audioRecord.read(pcmBuffer, 0,
                        AacRecorder.this.bufferSize);
                int result = readSize;
                DLOG.verbose();
                // A read of zero or a negative error code ends the loop, after posting that value
                // as the message payload.
                if (result <= 0) {// 录制有误，通知录制无效
                    MessageDispatcher.getInstance().post(2072, 0, 0, Integer.valueOf(result));
                    break;
                }
                if (AacRecorder.this.levelEnabled) {
                    int i = 0;
                    // Only the readSize samples just filled are scanned. Each short is widened to
                    // int before negation, so -32768 becomes 32768 instead of overflowing.
                    for (int readCount = readSize; readCount > 0; i++) {
                        int curData = pcmBuffer[i] < 0 ? -pcmBuffer[i]
                                : pcmBuffer[i];
                        if (AacRecorder.this.peakLevel < curData) {
                            AacRecorder.this.peakLevel = curData;
                        }
                        readCount--;
                    }
                }
                // The whole buffer is converted, but only readSize * 2 bytes are handed to the
                // encoder, so samples past the current read never reach it.
                byte[] rawBuff = pcmToBytes(pcmBuffer);
                int enc_result = AACEncoder
                        .encode(AacRecorder.this.encoderHandle, rawBuff, readSize * 2, encodedBuffer, bufferSize * 2);
                try {
                    // A zero result writes nothing and the loop continues; a negative result ends
                    // the loop without posting a message.
                    if (enc_result > 0) {
                        if (AacRecorder.this.outputStream != null) {
                            AacRecorder.this.outputStream.write(encodedBuffer, 0, enc_result);
                        } else {
                            DLOG.info();
                            MessageDispatcher.getInstance().post(2072, 0, 0, Integer.valueOf(result));
                            return;
                        }
                    }
                    if (enc_result < 0) {
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    MessageDispatcher.getInstance().post(2072, 0, 0, Integer.valueOf(result));
                    break;
                }
            }
        }

        /**
         * Converts each 16-bit sample into two little-endian bytes, low byte first, so -2 (0xFFFE)
         * becomes 0xFE, 0xFF.
         */
        private byte[] pcmToBytes(short[] pcmBuffer) {
            byte[] bytes = new byte[2 * bufferSize];
            int pcmOffset = 0;
            for (int i = 0; i < bufferSize; i++) {
                bytes[pcmOffset++] = (byte) (pcmBuffer[i] & 0xFF);
                bytes[pcmOffset++] = (byte) (pcmBuffer[i] >> 8 & 0xFF);
            }
            return bytes;
        }
    }
}
