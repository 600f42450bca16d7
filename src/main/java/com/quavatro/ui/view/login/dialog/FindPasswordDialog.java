/*
 * Shows a cancelable sheet pinned to the bottom of the screen that offers two ways to recover a
 * password, and sends each choice to a recovery screen. The constructor builds the window and
 * makes this dialog the click listener for both text options. onClick dismisses the dialog, then
 * acts on the tapped view's id: it either calls Navigator.openFindPasswordAccount with the
 * login_findpassword_phonenum string or navigates the host to FindPswByEmailView. Every tap casts
 * the stored context to BaseActivity, so the dialog must be created with a BaseActivity.
 */
package com.quavatro.ui.view.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.data.config.RT;
import com.quavatro.ui.view.login.findpsw.FindPswByEmailView;

public class FindPasswordDialog extends Dialog implements View.OnClickListener {

    private Context        context;
    private TextView       smsView;
    private TextView       emailView;

    public FindPasswordDialog(Context context) {

        super(context, R.style.IphoneDialog);
        this.context = context;
        setContentView(R.layout.dialog_login_findpsw);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // A ColorDrawable with no color set is transparent, so only the inflated layout is
        // visible.
        window.setBackgroundDrawable(new ColorDrawable());
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        // Back presses and touches outside the sheet both close it without choosing an option.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        smsView = (TextView) this.findViewById(R.id.txt_findpsw_by_sms);
        smsView.setOnClickListener(this);
        emailView = (TextView) this.findViewById(R.id.txt_findpsw_by_email);
        emailView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes before the switch, so the sheet is closed whichever option was tapped.
        this.dismiss();
        switch (view.getId()) {
            case R.id.txt_findpsw_by_sms:
                Navigator.openFindPasswordAccount( (BaseActivity) this.context, RT.getString(R.string.login_findpassword_phonenum));
                break;
            case R.id.txt_findpsw_by_email:
                ((BaseActivity) this.context).navigate(FindPswByEmailView.class, new ViewParam());
                break;
        }
    }

}
