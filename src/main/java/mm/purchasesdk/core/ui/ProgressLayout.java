/*
 * Builds a RelativeLayout that fills its parent with a default ProgressBar centred in it; the view
 * is created once in the constructor, and the getter returns that same instance.
 */
package mm.purchasesdk.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ProgressLayout {
	private View mProgressView;
	private Context mContext;

	public ProgressLayout(Context context) {
		mContext = context;
		mProgressView = createProgressLayout();
	}

	public View getProgressLayout() {
		return mProgressView;
	}

	private View createProgressLayout() {
		RelativeLayout layout = new RelativeLayout(mContext);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-1,-1);
		layout.setLayoutParams(rlp);

		ProgressBar progress = new ProgressBar(mContext);
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(-2,-2);
		rlp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		progress.setLayoutParams(rlp1);

		layout.addView(progress);

		return layout;
	}

}
