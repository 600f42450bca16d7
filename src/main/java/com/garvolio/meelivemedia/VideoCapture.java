/*
 * Opens a camera, picks the smallest supported preview width that also covers 400x304, uses the
 * first supported frame-rate range, and shows the preview on a SurfaceView. Frames arrive through
 * onPreviewFrame, which only logs their size. setSurfaceView must be called before startCapture,
 * because startCapture uses the stored holder. Only one camera is held at a time, and stopCapture
 * releases it.
 */
package com.garvolio.meelivemedia;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoCapture implements Camera.PreviewCallback {
    protected final int VIDEO_CAPTURE_WIDTH = 400;
    protected final int VIDEO_CAPTURE_HEIGHT = 304;

    protected Camera              mCamera = null;
    protected SurfaceView         mSurfaceView = null;
    protected SurfaceHolder       mSurfaceHolder = null;
    
    /**
     * Push-buffer type lets the camera draw its preview straight into this surface.
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    /**
     * The optional argument is a camera id; without it, the CAMERA_FACING_BACK constant is passed
     * as the id. The method returns false if a camera is already open.
     */
    public boolean startCapture(int... args) {
        if (mCamera != null) return false;

        mCamera = Camera.open(args.length > 0 ? args[0] : Camera.CameraInfo.CAMERA_FACING_BACK);

        Camera.Parameters para = mCamera.getParameters();
        List<Camera.Size> previewSizeList = para.getSupportedPreviewSizes();
        // Sorts by width only, in ascending order. Sizes with equal widths keep their original
        // relative order because Collections.sort is stable.
        Collections.sort(previewSizeList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size s1, Camera.Size s2) {
                if (s1.width > s2.width) return 1;
                if (s1.width == s2.width) return 0;
                return -1;
            }
        });
        
        // smallest preview size that covers the capture size
        Camera.Size suitSize = null;
        // For the sorted sizes 320x240, 400x240 and 480x320: 320 is too narrow, 400x240 is too
        // short, so 480x320 is chosen.
        for (Camera.Size size : previewSizeList) {
            if (size.width >= VIDEO_CAPTURE_WIDTH && size.height >= VIDEO_CAPTURE_HEIGHT) {
                suitSize = size;
                break;
            }
        }
        // Each failure path releases the camera and clears the field, so a later startCapture can
        // open it again.
        if (suitSize == null) {
            mCamera.release();
            mCamera = null;
            return false;
        }
        para.setPreviewSize(suitSize.width, suitSize.height);

        List<int[]> fpsList = para.getSupportedPreviewFpsRange();
        if ( fpsList.size() == 0) {
            mCamera.release();
            mCamera = null;
            return false;
        }
        for (int[] fpsRange : fpsList) {
            
        }
        // Takes the first advertised range whatever its bounds.
        para.setPreviewFpsRange(fpsList.get(0)[0], fpsList.get(0)[1]);
        
        mCamera.setPreviewCallback(this);
        mCamera.setParameters(para);

        // The surface is fixed at 400x304 even when the chosen preview size is larger.
        mSurfaceHolder.setFixedSize(VIDEO_CAPTURE_WIDTH, VIDEO_CAPTURE_HEIGHT);
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            return false;
        }
        mCamera.startPreview();
        
        return true;
    }

    public boolean stopCapture() {
        if (mCamera == null) return false;

        // Preview stops and the callback is cleared before release, so no frame callback arrives
        // for a camera that has been released.
        mCamera.stopPreview();
        mCamera.setPreviewCallback(null);
        mCamera.release();
        mCamera = null;
        
        return true;
    }
    
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Log.e("LiveVideo", String.format("Video data length:%d", data.length));
    }
}
