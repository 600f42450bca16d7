/*
 * Single-button prompt built on CommonDialog, with a title, body text and a confirm button. It can
 * also be closed with back or an outside touch. A confirm press goes to the OnConfirmListener, or
 * dismisses the dialog when no listener is set.
 */
package com.quavatro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.R;

/**
 * 提示信息对话框<br>
 * 只有一个按钮
 */
public class TipDialogOneButton extends CommonDialog implements View.OnClickListener {

    private OnConfirmListener listener;

    private TextView titleView;
    private TextView contentView;

    private Button confirmButton;

    public TipDialogOneButton(Context context) {
        super(context);
        this.setContentView(R.layout.dialog_tip_onebutton);
        // Back presses and touches outside the window both cancel the dialog, so confirm is not
        // the only way to close it.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        titleView = (TextView) this.findViewById(R.id.txt_title);
        contentView = (TextView) this.findViewById(R.id.txt_content);
        confirmButton = (Button) this.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 设置点击确认按钮之后的监听事件
     *
     * @param listener
     */
    public final void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public final void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 设置内容
     *
     * @param content
     */
    public final void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * 设置确认按钮的文字
     *
     * @param text
     */
    public final void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:// 点击确认按钮
                // With a listener set, the dialog stays open until the listener closes it through
                // the dialog it is handed.
                if (listener != null) {
                    listener.onConfirm(this);
                } else {
                    this.dismiss();
                }
                break;
        }
    }

    /**
     * 点击确认按钮之后的事件接口
     */
    public interface OnConfirmListener {// 接口回调,接收点击确认按钮之后的事件
        /**
         * Receives the dialog as a plain Dialog, so the handler can dismiss it without a cast.
         */
        public void onConfirm(Dialog dialog);
    }
}
