// Stand-in for universal-image-loader's BaseImageDecoder (obfuscated name core.a.a): decodes image bytes
// with BitmapFactory, subsampled to the target size when the options ask for IN_SAMPLE_INT.
package com.nostra13.universalimageloader.core.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class a {

    private final boolean loggingEnabled;

    public a(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    /**
     * crop: the view crops (the image must cover the target) rather than fits inside it.
     */
    public Bitmap decode(byte[] data, int targetWidth, int targetHeight, boolean crop, DisplayImageOptions options) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);

        int sampleSize = 1;
        if (options.scaleType == ImageScaleType.IN_SAMPLE_INT && bounds.outWidth > 0 && bounds.outHeight > 0
                && targetWidth > 0 && targetHeight > 0) {
            int widthScale = bounds.outWidth / targetWidth;
            int heightScale = bounds.outHeight / targetHeight;
            sampleSize = Math.max(1, crop ? Math.min(widthScale, heightScale) : Math.max(widthScale, heightScale));
        }
        if (loggingEnabled) {
            Log.d("ImageLoader", "decode " + bounds.outWidth + "x" + bounds.outHeight + " for " + targetWidth + "x"
                    + targetHeight + ", sample size " + sampleSize);
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        decodeOptions.inPreferredConfig = options.bitmapConfig;
        return BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
    }
}
