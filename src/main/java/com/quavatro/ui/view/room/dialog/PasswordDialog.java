/*
 * Modal prompt that checks a numeric entry against the password given at construction. An empty or
 * wrong entry shows a toast and leaves the dialog open. A matching entry dismisses the dialog and
 * calls onConfirm with the entry. Cancel dismisses, hides the keyboard and calls onCancel 200 ms
 * later. Each show asks for the keyboard on the edit field after 100 ms.
 */
package com.quavatro.ui.view.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;

public class PasswordDialog extends Dialog implements View.OnClickListener
{
    /**
     * Kept for hiding the keyboard on cancel. It is cast to BaseActivity there, so it must be one.
     */
    private Context context;
    private EditText editText;
    private Button confirmButton;
    private Button cancelButton;
    private String password;
    
    private PasswordListener listener;
    
    public PasswordDialog(Context context, String password)
    {
        super(context, R.style.CommonDialog);
        
        setContentView(R.layout.room_password_dialog);
        
        this.password = password;
        this.context = context;
        
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        
        editText = (EditText) findViewById(R.id.dialog_edit);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        
        // Restricts the keyboard and input to digits.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_confirm:
            {
                String _password = editText.getText().toString();
                // Empty input gets its own message before the exact string comparison with the
                // expected password.
                if (StringUtil.isEmpty(_password))
                {
                    DelayedToast.showToastDelayed(RT.getString(R.string.room_live_error_password_isempty));
                }
                else if (!password.equals(_password))
                {
                    DelayedToast.showToastDelayed(RT.getString(R.string.room_live_error_password_error));
                }
                else
                {
                    dismiss();
                    // The dialog is dismissed before the listener runs.
                    if (listener != null) listener.onConfirm(_password);
                }
                break;
            }
            
            case R.id.btn_cancel:
            {
                dismiss();
                CommonUtil.hideKeyboard((BaseActivity) context);
                // The 200 ms delay lets the dismissal and keyboard hide go ahead before onCancel
                // is called.
                UiThread.handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (listener != null) listener.onCancel();
                    }
                }, 200);
                break;
            }
        }
    }
    
    @Override
    public void show()
    {
        super.show();
        
        // The keyboard is requested 100 ms after super.show, once the dialog and its edit field
        // are on screen.
        UiThread.handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                CommonUtil.showKeyboard(getContext(), editText);
            }
        }, 100);
    }
    
    public final void setListener(PasswordListener listener)
    {
        this.listener = listener;
    }
    
    public interface PasswordListener
    {
        void onConfirm(String password);
        
        void onCancel();
    }
    
}
