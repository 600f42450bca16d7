/*
 * Pairs a bitmap with a rotation in degrees and derives the matrix and the width and height that
 * the rotated image occupies, which DMCropImageView uses to fit it. The derived methods read the
 * bitmap, so it must be non-null when they run, except getRotationMatrix at rotation 0.
 */
package com.quavatro.ui.widget.cropimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * <p/> Wrapper for bitmap to make rotation easy.
 */
public final class RotatableBitmap {

    private Bitmap bitmap;
    private int rotation;

    public RotatableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rotation = 0;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final int getRotation() {
        return rotation;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            // Rotate around the bitmap center, then move it into the display area
            int cx = bitmap.getWidth() / 2;
            int cy = bitmap.getHeight() / 2;
            matrix.preTranslate(-cx, -cy);
            matrix.postRotate(rotation);
            // Moves the rotated center to the display center, putting the image's corner at the
            // origin: a 400×200 bitmap at 90° ends up covering 0–200 by 0–400.
            matrix.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
        }
        return matrix;
    }

    private boolean isRotatedQuarter() {
        // True for odd multiples of 90 such as 90, 270 or −90, which swap the displayed width and
        // height.
        return (rotation / 90) % 2 != 0;
    }

    public final int getDisplayHeight() {
        return isRotatedQuarter() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public final int getDisplayWidth() {
        return isRotatedQuarter() ? bitmap.getHeight() : bitmap.getWidth();
    }
}
