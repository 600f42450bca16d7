/*
 * Bottom-docked dialog with confirm and cancel buttons that can't be cancelled by back or outside
 * touches. startCountdown labels the cancel button with the remaining seconds, and a handler ticks
 * once per second, dismissing the dialog at zero without calling the listener. A tap on either
 * button stops the ticks, dismisses the dialog and reports choice 0 for confirm or 1 for cancel.
 */
package com.quavatro.ui.view.room.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quavatro.R;
import com.quavatro.data.config.RT;

public class NoticeSingDialog extends Dialog implements android.view.View.OnClickListener
{
    private Button cancelButton;
    private Button confirmButton;
    
    /**
     * Shared between startCountdown and the handler's ticks.
     */
    private int countdown;
    
    private ChoiceListener listener;
    
    public NoticeSingDialog(Context context)
    {
        super(context);
        
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        
        if (context instanceof Activity) this.setOwnerActivity((Activity) context);
        
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable());
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setAttributes(wl);
        
        setContentView(R.layout.room_notice_sing_dialog);
        
        confirmButton = (Button) findViewById(R.id.dialog_btn1);
        cancelButton = (Button) findViewById(R.id.dialog_btn2);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The confirm button is stretched to the full screen width.
        confirmButton.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels;
        
    }
    
    public final void startCountdown(int seconds)
    {
        countdown = seconds;
        cancelButton.setText(RT.getString(R.string.room_live_dialog_notice_sing_cancel) + "(" + seconds + ")");
        // The dialog travels in the message so the handler can relabel and dismiss it. The message
        // code is 0, which is the code onClick removes.
        Message msg = handler.obtainMessage(0, this);
        handler.sendMessageDelayed(msg, 1000);
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog. For
     * example, startCountdown(3) shows (3), then (2) after one second, (1) after two and (0) after
     * three, at which point the dialog is dismissed.
     */
    private Handler handler = new Handler()
                            {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    countdown--;
                                    NoticeSingDialog dialog = (NoticeSingDialog) msg.obj;
                                    dialog.refreshCancelText();
                                    // The label is refreshed before the check, so (0) is shown as
                                    // the dialog closes.
                                    if (countdown > 0)
                                    {
                                        Message m = handler.obtainMessage(0, dialog);
                                        handler.sendMessageDelayed(m, 1000);
                                    }
                                    else
                                    {
                                        // Running out the countdown closes the dialog without
                                        // calling the listener.
                                        dialog.dismiss();
                                    }
                                }
                            };
    
    public final void refreshCancelText()
    {
        cancelButton.setText(RT.getString(R.string.room_live_dialog_notice_sing_cancel) + "(" + countdown + ")");
    }
    
    public final void setListener(ChoiceListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void onClick(View v)
    {
        // Removing the pending ticks first means no tick runs after a manual dismissal.
        handler.removeMessages(0);
        dismiss();
        switch (v.getId())
        {
            case R.id.dialog_btn1:
            {
                if (listener != null)
                {
                    confirmButton.getText().toString();
                    listener.onChoice(0);
                }
                break;
            }
            
            case R.id.dialog_btn2:
            {
                if (listener != null)
                {
                    cancelButton.getText().toString();
                    listener.onChoice(1);
                }
                break;
            }
        }
    }
    
    public interface ChoiceListener
    {
        void onChoice(int index);
    }
}
