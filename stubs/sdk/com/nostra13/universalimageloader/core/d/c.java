// Stand-in for universal-image-loader's SimpleImageLoadingListener (obfuscated name core.d.c): told on
// the main thread when an image has loaded or failed; both do nothing unless overridden.
package com.nostra13.universalimageloader.core.d;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class c {

    /** Loaded (loadedBitmap is null for an empty URI). */
    public void a(String imageUri, Bitmap loadedBitmap) {
    }

    /** Failed. */
    public void a(String imageUri, View view, FailReason failReason) {
    }
}
