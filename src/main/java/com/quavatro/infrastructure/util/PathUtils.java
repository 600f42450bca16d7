package com.quavatro.infrastructure.util;

import java.io.File;

public final class PathUtils {

    public static String join(String parent, String child) {
        return new File(parent, child).getPath();
    }
}
