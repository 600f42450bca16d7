/*
 * Bottom-anchored dialog offering one to three buttons, whose texts come from setButtonTexts and
 * whose clicks reach a listener as a zero-based index. The constructor fixes the window layout,
 * inflates the layout and registers this dialog as click listener on all three buttons. A click
 * first dismisses the dialog, then passes 0, 1 or 2 to the listener if one is set. The buttons are
 * looked up once in the constructor, so texts and listener can be set any time after construction.
 */
package com.quavatro.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quavatro.R;

public class MulitButtonsDialog extends Dialog implements View.OnClickListener {

    private OnButtonClickListener listener;

    private Button btn1;
    private Button btn2;
    private Button btn3;

    public MulitButtonsDialog(Context context) {
        super(context);

        // The owner activity is recorded only when the context is an Activity; other contexts
        // leave it unset.
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Wrapping the height and filling the width, with bottom gravity, makes the dialog a
        // full-width sheet along the screen's lower edge.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        // Replaces the theme's window background with a plain ColorDrawable, so the inflated
        // layout supplies the visible background.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        // Changes to the attributes take effect only once they are written back with
        // setAttributes.
        window.setAttributes(lp);
        setContentView(R.layout.dialog_mulit_buttons);

        // The buttons are looked up after setContentView, because these ids only resolve once the
        // layout is inflated.
        btn1 = (Button) findViewById(R.id.dialog_btn1);
        btn2 = (Button) findViewById(R.id.dialog_btn2);
        btn3 = (Button) findViewById(R.id.dialog_btn3);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

        // 让第一个按钮的宽度铺满屏幕宽度
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // Mutates the existing layout params in place to the display width in pixels, e.g. 1080 on
        // a 1080-pixel-wide screen.
        btn1.getLayoutParams().width = width;
    }

    /**
     * 设置按钮的显示文本.可设置支持3个按钮.
     * @param buttons
     */
    public final void setButtonTexts(String[] buttons) {
        // A null array or a length other than 1 to 3 leaves every button unchanged. With one or
        // two texts, btn3 is hidden.
        if (buttons != null) {
            if (buttons.length == 1) {// 1个按钮
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.GONE);
                btn1.setText(buttons[0]);
            } else if (buttons.length == 2) {// 2个按钮
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.GONE);
                btn1.setText(buttons[0]);
                btn2.setText(buttons[1]);
            } else if (buttons.length == 3) {// 3个按钮
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.VISIBLE);
                btn1.setText(buttons[0]);
                btn2.setText(buttons[1]);
                btn3.setText(buttons[2]);
            }
        }
    }

    /**
     * 设置按钮点击事件监听
     * @param listener
     */
    public final void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means every button press closes the dialog, whether or not a listener
        // is set.
        this.dismiss();
        switch (v.getId()) {
            case R.id.dialog_btn1:
                if (listener != null) {
                    btn1.getText().toString();
                    // Indexes follow button order: btn1 reports 0, btn2 reports 1 and btn3 reports
                    // 2.
                    listener.onButtonClick(0);
                }
                break;
            case R.id.dialog_btn2:
                if (listener != null) {
                    btn2.getText().toString();
                    listener.onButtonClick(1);
                }
                break;
            case R.id.dialog_btn3:
                if (listener != null) {
                    btn3.getText().toString();
                    listener.onButtonClick(2);
                }
                break;
        }
    }

    /**
     * Receives the zero-based index of the pressed button.
     */
    public interface OnButtonClickListener {
        public void onButtonClick(int btnIndex);
    }
}
