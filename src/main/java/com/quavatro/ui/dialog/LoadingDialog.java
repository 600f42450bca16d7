/*
 * Loading dialog with a settable subtitle; dismissDelayed closes it after 5 seconds if it is still
 * showing.
 */
package com.quavatro.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.quavatro.R;

public class LoadingDialog extends CommonDialog {

	private DismissListener dismissListener;

	private TextView subtitleText;

	public interface DismissListener {
	}

	public LoadingDialog(Context context) {
		super(context);

		setContentView(R.layout.dialog_loading);

		subtitleText = (TextView) findViewById(R.id.subtitle);
		handler = new Handler();

	}

	public final void setSubtitle(String s) {
		subtitleText.setText(s);
	}

	public final void dismissDelayed() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					dismiss();
				}
			}
		}, 5 * 1000);
	}

    /**
     * The null initializer runs after super(context) but before the constructor body, so the
     * Handler assigned there is kept.
     */
    private Handler handler =  null;
	@Override
	public void dismiss() {
		super.dismiss();
	}

}
