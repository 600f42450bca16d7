package com.quavatro.infrastructure.util;

import java.io.File;
import java.nio.charset.Charset;

public final class StringUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static byte[] toUtf8Bytes(String str) {
        return str == null ? null : str.getBytes(UTF8);
    }

    public static byte[] toBytes(String str) {
        return toUtf8Bytes(str);
    }

    public static byte[] encode(String str) {
        return toUtf8Bytes(str);
    }

    /**
     * Replaces the placeholder {key} in template with value, e.g. ("Lv {level}", "level", "3") gives "Lv 3".
     */
    public static String replacePlaceholder(String template, String key, String value) {
        if (template == null) {
            return null;
        }
        return template.replace("{" + key + "}", value == null ? "" : value);
    }

    public static String format(String template, String key, String value) {
        return replacePlaceholder(template, key, value);
    }

    public static String replace(String template, String key, String value) {
        return replacePlaceholder(template, key, value);
    }

    public static boolean isFileExists(String path) {
        return !isEmpty(path) && new File(path).exists();
    }
}
