package mm.purchasesdk.core.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A product value in one line. It reports itself focused, so a marquee ellipsis keeps scrolling a
 * long value although the view never takes focus.
 */
public class ProductItemView extends TextView {

	public ProductItemView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
