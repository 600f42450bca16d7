package com.quavatro.infrastructure.util;

import android.content.Context;

public final class DensityUtil {

    /** Rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
