/*
 * Dialog subtype that adds no behavior; ChatVoiceView dismisses its instance when a recording
 * gesture ends.
 */
package com.quavatro.ui.view.chat.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Only subclasses can construct this.
 */
public class ChatVolumeDialog extends Dialog
{
    protected ChatVolumeDialog(Context context)
    {
        super(context);

    }
}
