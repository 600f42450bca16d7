package com.quavatro.ui.view.room.dialog;

import android.app.Dialog;
import android.content.Context;

import com.quavatro.core.nav.BaseActivity;
import com.quavatro.ui.dialog.TipDialogOneButton;

/**
 * Tells the user the room was left on the server's word (kicked or closed); the message is the
 * server's text. Confirming closes the dialog and the room page (the same step RoomView takes
 * when it only toasts), since the room has already been left.
 */
public class KickedDialog extends TipDialogOneButton {

	private final Context context;

	public KickedDialog(Context context) {
		super(context);
		this.context = context;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setListener(new OnConfirmListener() {
			@Override
			public void onConfirm(Dialog dialog) {
				dialog.dismiss();
				if (KickedDialog.this.context instanceof BaseActivity) {
					((BaseActivity) KickedDialog.this.context).restorePage();
				}
			}
		});
	}

	public final void setMessage(String message) {
		setContent(message);
	}
}
