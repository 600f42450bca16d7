// Stand-in for universal-image-loader's IoUtils (obfuscated name b.b): closing streams quietly.
package com.nostra13.universalimageloader.b;

import java.io.Closeable;
import java.io.IOException;

public final class b {

    private b() {
    }

    /** Closes closeable, if any, ignoring errors. */
    public static void a(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
