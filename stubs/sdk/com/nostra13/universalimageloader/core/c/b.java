// Stand-in for universal-image-loader's ImageViewAware (obfuscated name core.c.b): an ImageView, held weakly.
package com.nostra13.universalimageloader.core.c;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class b implements a {

    private final Reference<ImageView> viewRef;

    public b(ImageView imageView) {
        this.viewRef = new WeakReference<ImageView>(imageView);
    }

    @Override
    public boolean a(Bitmap bitmap) {
        ImageView imageView = viewRef.get();
        if (imageView == null) {
            return false;
        }
        imageView.setImageBitmap(bitmap);
        return true;
    }

    @Override
    public View b() {
        return viewRef.get();
    }
}
