/*
 * Lazily created singleton holding a flag, an index and a height. The constructor replaces the
 * height's default of 230 with the chat_specialtype_height dimension in pixels.
 */
package com.quavatro.core.feature;

import com.quavatro.R;
import com.quavatro.data.config.RT;

public final class ChatSpecialConfig {

    private ChatSpecialConfig() {
        height = RT.application.getResources().getDimensionPixelSize(R.dimen.chat_specialtype_height);
    }

    public synchronized static ChatSpecialConfig getInstance() {

        if (instance == null) {
            instance = new ChatSpecialConfig();
        }

        return instance;
    }

    public boolean enabled = false;
    public int index = 0;
    public int height = 230;
    private static ChatSpecialConfig instance;
}
