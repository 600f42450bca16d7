package mm.purchasesdk.core.ui;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Root layout of a purchase dialog. When its size changes after the first layout (the screen
 * turned), the dialog is told to fit itself again.
 */
public class IAPRelativeLayout extends RelativeLayout {
	private IAPDialog mDialog;

	public IAPRelativeLayout(Context context, IAPDialog dialog) {
		super(context);
		mDialog = dialog;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldw != 0 && oldh != 0 && mDialog != null) {
			mDialog.onLayoutCallBack();
		}
	}
}
