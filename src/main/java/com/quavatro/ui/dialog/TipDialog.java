/*
 * Two-button prompt built on CommonDialog, with a title, body text, and cancel and confirm
 * buttons. The constructor inflates the layout and registers this dialog as click listener on both
 * buttons. onClick then forwards the press to the OnTipActionListener and passes the dialog
 * itself. It never dismisses itself on either press, so closing it is left to the listener.
 */
package com.quavatro.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.R;

/**
 * 提示信息对话框
 */
public class TipDialog extends CommonDialog {

    /**
     * Static factory, equivalent to calling the constructor.
     */
    public static TipDialog create(Context context) {
        return new TipDialog(context);
    }

    protected OnTipActionListener listener;

    private TextView titleView;
    private TextView contentView;

    private Button cancelButton;
    private Button confirmButton;

    public TipDialog(Context context) {
        super(context);
        // The layout must be set before the findViewById calls, which look up views inside it.
        this.setContentView(R.layout.dialog_tip);
        titleView = (TextView) this.findViewById(R.id.txt_title);
        contentView = (TextView) this.findViewById(R.id.txt_content);
        cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) this.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 设置标题文字
     *
     * @param title
     */
    public final void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 设置内容文字
     *
     * @param content
     */
    public final void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * 设置左侧取消按钮文字
     *
     * @param text
     */
    public final void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * 设置右侧确认按钮文字
     *
     * @param text
     */
    public final void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    /**
     * 设置事件处理器
     *
     * @param listener
     */
    public final void setListener(OnTipActionListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, a press does nothing and the dialog stays open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onCancel(this);
                }
                break;
            case R.id.btn_confirm:
                if (listener != null) {
                    listener.onConfirm(this);
                }
                break;
        }
    }

    /**
     * Both callbacks receive the dialog, so the handler can dismiss or reuse it.
     */
    public interface OnTipActionListener {
        public void onConfirm(TipDialog dialog);

        public void onCancel(TipDialog dialog);
    }
}
