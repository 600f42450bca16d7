/*
 * Action menu for one queued sequence entry that closes on any click. "top" then sends a cut
 * request and "cancel" sends a remove request for that entry's id through SingOrderManager.
 */
package com.quavatro.ui.view.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.feature.SingOrderManager;
import com.quavatro.data.model.room.SequenceModel;

public class SequenceMenuDialog extends Dialog implements android.view.View.OnClickListener
{
    private SequenceModel sequence;
    
    @Override
    public void onClick(View v)
    {
        // Dismissing before the switch means clicks on unlisted views also close the menu.
        dismiss();
        switch (v.getId())
        {
            case R.id.top:
            {
                SingOrderManager.getInstance().sendCutSeq(sequence.id);
                break;
            }
            
            case R.id.cancel:
            {
                SingOrderManager.getInstance().sendRemoveSeq(sequence.id);
                break;
            }
        }
    }
    
    protected SequenceMenuDialog(Context context)
    {
        super(context);
    }
    
}
