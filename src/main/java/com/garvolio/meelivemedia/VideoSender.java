/*
 * Java handle for a native video encoder and sender. The constructor allocates a direct buffer
 * large enough for one 12-bit-per-pixel frame, creates the native object, and passes it the
 * preview and encoder settings. previewFrame copies each camera frame into that buffer and then
 * makes the native previewFrame call. release frees the native side and drops the buffer.
 */
package com.garvolio.meelivemedia;

import android.graphics.ImageFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

public class VideoSender {
	// 播放控制
	public final static String TAG = "VideoSender-java";
	public native void setServerUrl(String url);
	public native void startSend();
	public native void stopSend();
	private native void setPreviewParams(int width, int height, int x, int y, int pixelformat, int rotation);
	private native void setEncoderParams(int bitrate, int fps);
	public native void startPreview();
	public native void stopPreview();
	public native boolean isSending();
	public native boolean isRunning();
	private native void previewFrame();
	public native void setNativeSurface(Surface surface);

	/**
	 * Rewinding makes every frame start at position 0. Data longer than the capacity, for example
	 * more than 182400 bytes for 400x304, makes put throw BufferOverflowException.
	 */
	public void previewFrame(byte[] data) {
        mByteBuffer.rewind();
	    mByteBuffer.put(data, 0, data.length);
	    previewFrame();
	}
	
	/**
	 * The buffer is set to null here, so previewFrame must not be called after release.
	 */
	public void release() {
	    _release();
	    mByteBuffer = null;
	}
	
    private ByteBuffer mByteBuffer;
	private int mNativeContext;

	static {
		// 初始化回调方法
		native_init();
	}

	public VideoSender(int width, int height, int x, int y, int bitrate, int fps, int pixelformat, int rotation) {
	    // YV12 and NV21 both use 12 bits per pixel, which matches the width*height*3/2 buffer
	    // size.
	    assert ((pixelformat == ImageFormat.YV12) || (pixelformat == ImageFormat.NV21));
	    mByteBuffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
		// 构造方法里设置本地对象
		native_setup();
		setPreviewParams(width, height, x, y, pixelformat, rotation);
		setEncoderParams(bitrate, fps);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		native_finalize();
	}

	private native void _release();
	private native void native_finalize();

	// 初始化native层的回调方法
	private static native void native_init();

	// 设置native层回调的支持
	private native void native_setup();

}
