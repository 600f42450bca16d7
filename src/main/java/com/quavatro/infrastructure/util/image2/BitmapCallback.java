/*
 * Declares one callback that receives a ready Bitmap and an int flag.
 */
package com.quavatro.infrastructure.util.image2;

import android.graphics.Bitmap;

public interface BitmapCallback {
    public void onBitmapReady(final Bitmap bmp, final int flag);
}
