// Stand-in for universal-image-loader's ImageAware (obfuscated name core.c.a): where a loaded image is shown.
package com.nostra13.universalimageloader.core.c;

import android.graphics.Bitmap;
import android.view.View;

public interface a {

    /** Shows bitmap; false when there is nowhere to show it any more. */
    boolean a(Bitmap bitmap);

    /** The view shown into, or null. */
    View b();
}
