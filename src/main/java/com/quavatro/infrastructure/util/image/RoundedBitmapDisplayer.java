/*
 * Shows a bitmap in an image view as the circle crop from ImageHelper.toRoundBitmap, keyed by the
 * URL that UrlImageViewAware carries. The constructor stores the given corner radius and a border
 * width of 5.
 */
package com.quavatro.infrastructure.util.image;

import android.graphics.Bitmap;

import com.quavatro.infrastructure.log.DLOG;
import com.nostra13.universalimageloader.core.b.a;
import com.nostra13.universalimageloader.core.c.b;

/**
 * Displays bitmap with rounded corners. <br />
 */
public final class RoundedBitmapDisplayer implements a {

    protected final int cornerRadius;
    protected final int borderWidth;

    public RoundedBitmapDisplayer(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        this.borderWidth = 5;
    }

    @Override
    public final void a(Bitmap bitmap, com.nostra13.universalimageloader.core.c.a imageAware) {
        // Anything that is not a b instance gets IllegalArgumentException; a b that is not a
        // UrlImageViewAware passes the check but has no bitmap set.
        if (!(imageAware instanceof b)) {
            throw new IllegalArgumentException(
                    "ImageAware should wrap ImageView. ImageViewAware is expected." + imageAware);
        }
        String messageinfo = "imageAware instanceof ImageViewAwareWithUrl:" + (imageAware instanceof UrlImageViewAware);
        DLOG.debug();
        if (imageAware instanceof UrlImageViewAware) {
            String url = ((UrlImageViewAware) imageAware).getUrl();
            imageAware.a(ImageHelper.toRoundBitmap(url, bitmap));
        }
    }
}
