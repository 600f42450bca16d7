// Stand-in for universal-image-loader's ImageLoadingProgressListener (obfuscated name core.d.b): bytes
// of an image read so far.
package com.nostra13.universalimageloader.core.d;

import android.view.View;

public interface b {

    void a(String imageUri, View view, int current, int total);
}
