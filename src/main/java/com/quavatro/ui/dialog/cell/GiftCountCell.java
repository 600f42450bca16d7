/*
 * A row of the send-count menu that shows a GiftCountModel's count and description.
 */
package com.quavatro.ui.dialog.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.data.model.gift.GiftCountModel;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewRelative;

/**
 * I am a cell.
 * Display count and title.
 * 
 */
public class GiftCountCell extends CustomBaseViewRelative implements CellBindable {

	private TextView countText;

	private View line;

	private TextView titleText;

	public GiftCountCell(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.gift_send_count_menu_cell;
	}

	@Override
	protected final void initViews() {
		countText = (TextView) findViewById(R.id.count);
		titleText = (TextView) findViewById(R.id.title);
		line = findViewById(R.id.line);
	}

	@Override
	public final void bind(Object obj, int position) {
		final GiftCountModel model = (GiftCountModel) obj;
		// A null item is skipped, and the row keeps the text from its previous binding.
		if (model != null) { 
			// Concatenating with an empty string turns the count into text, e.g. 99 becomes "99".
			countText.setText(model.count + "");
			titleText.setText(model.desc);
		}
	}

}
