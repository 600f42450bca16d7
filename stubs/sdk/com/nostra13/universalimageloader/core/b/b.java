// Stand-in for universal-image-loader's SimpleBitmapDisplayer (obfuscated name core.b.b): shows the bitmap as it is.
package com.nostra13.universalimageloader.core.b;

import android.graphics.Bitmap;

public class b implements a {

    @Override
    public void a(Bitmap bitmap, com.nostra13.universalimageloader.core.c.a imageAware) {
        imageAware.a(bitmap);
    }
}
