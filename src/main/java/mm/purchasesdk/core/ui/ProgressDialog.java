/*
 * Shows a full-screen, untitled, partly transparent dialog that holds only a centred spinner built
 * by ProgressLayout, plus a status code callers read and set. show rebuilds the content every time
 * and makes the dialog non-cancelable, and dismiss only acts while the owner activity is still the
 * constructor's context.
 */
package mm.purchasesdk.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 通用对话框
 */
public class ProgressDialog extends Dialog {
	public static final int WAITTING_DIALOG = 1000; // 等待
	public static final int ORDER_DIALOG = 1001; // 订购
	public static final int RESULT_DIALOG = 10002; // 结果
	public static final int DISMISS_DIALOG = 1003; // 关闭

	private Context mContext;
	private LinearLayout mainLayout;
	private ProgressLayout mProgressLayout; // 等待
	private int mStatus = DISMISS_DIALOG;// 当前对话框状态

	public ProgressDialog(Context context) {
		super(context, android.R.style.Theme);
		mContext = context;
		// The context must be an Activity, or this cast throws.
		setOwnerActivity((Activity) mContext);
		// The no-title feature has to be requested before any content is set, which show does
		// later.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.alpha = 0.8f; // 设置窗口的透明度，0.0全透明，1.0不透明
		getWindow().setAttributes(wl);
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	private View getLayout() {
		mainLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(p);
		mProgressLayout = new ProgressLayout(mContext);
		mainLayout.addView(mProgressLayout.getProgressLayout());

		return mainLayout;
	}

	@Override
	public void show() {
		// Content is rebuilt on each show, so a new spinner replaces the previous one.
		this.setContentView(getLayout());
		this.setCancelable(false);
		super.show();
	}

	@Override
	public void dismiss() {
		if (this.getOwnerActivity() == mContext) {
			super.dismiss();
		}
	}
}
