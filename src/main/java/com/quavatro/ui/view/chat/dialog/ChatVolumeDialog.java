package com.quavatro.ui.view.chat.dialog;

import android.app.Dialog;

/**
 * Only subclasses can construct this, and the constructor passes a null context to Dialog.
 */
public class ChatVolumeDialog extends Dialog
{
    protected ChatVolumeDialog()
    {
        super(null);

    }
}
