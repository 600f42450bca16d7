// Stand-in for universal-image-loader's BitmapDisplayer (obfuscated name core.b.a): how a loaded bitmap is shown.
package com.nostra13.universalimageloader.core.b;

import android.graphics.Bitmap;

public interface a {

    void a(Bitmap bitmap, com.nostra13.universalimageloader.core.c.a imageAware);
}
