package com.quavatro.infrastructure.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Initial letter of a name: a Latin letter as is, a Chinese character by its pinyin. Anything
 * else gives "".
 */
public final class PinyinInitials {
    private static final PinyinInitials instance = new PinyinInitials();

    private PinyinInitials() {
    }

    public static PinyinInitials getInstance() {
        return instance;
    }

    public String getInitial(String text) {
        if (StringUtil.isEmpty(text)) {
            return "";
        }
        char c = text.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(c);
        }
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
                return pinyins[0].substring(0, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
