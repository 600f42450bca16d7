/*
 * Bottom dialog for picking a gender. Each of two buttons has an icon that marks the current
 * choice, and a tap reports the chosen value to an optional listener and then closes the dialog.
 * Male is 1 and female is 0, both in the value passed to the constructor and in the value
 * reported.
 */
package com.quavatro.ui.view.user.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quavatro.R;
import com.quavatro.ui.dialog.CommonDialog;

/**
 * 选择性别Dialog
 */
public class ChangeGenderDialog extends CommonDialog {
    private View      maleButton;
    private ImageView maleIcon;
    private View      femaleButton;
    private ImageView femaleIcon;

    public interface OnGenderChangedListener {
        void onGenderSelected(int gender);
    }

    private OnGenderChangedListener listener;

    public final void setOnGenderChangedListener(OnGenderChangedListener listener) {
        this.listener = listener;
    }

    public ChangeGenderDialog(Context context, int gender) {
        super(context, (byte) 0);

        // Sets the window to full width and the height of its content, anchored at the bottom,
        // with a transparent ColorDrawable as its background.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable());
        wl.width = WindowManager.LayoutParams.FILL_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);

        // Back or a touch outside closes the dialog without calling the listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.dialog_change_gender);

        maleButton = findViewById(R.id.btn_male);
        maleButton.setOnClickListener(this);
        maleIcon = (ImageView) findViewById(R.id.img_male);

        femaleButton = findViewById(R.id.btn_female);
        femaleButton.setOnClickListener(this);
        femaleIcon = (ImageView) findViewById(R.id.img_female);

        updateGender(gender);
    }

    /**
     * Shows exactly one of the two icons: 1 shows the male icon and 0 the female icon. -1 and any
     * other value leave both icons as the layout defines them.
     */
    private void updateGender(int gender) {
        switch (gender) {
            case -1:
                break;
            case 1:
                femaleIcon.setVisibility(View.GONE);
                maleIcon.setVisibility(View.VISIBLE);
                break;
            case 0:
                femaleIcon.setVisibility(View.VISIBLE);
                maleIcon.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_male:
                // Order for each button: update the icon, tell the listener if one is set, then
                // dismiss. With a null listener the dialog still closes.
                updateGender(1);

                if (null != listener) {
                    listener.onGenderSelected(1);
                }

                dismiss();
                break;

            case R.id.btn_female:
                updateGender(0);

                if (null != listener) {
                    listener.onGenderSelected(0);
                }

                dismiss();
                break;
        }
    }
}
