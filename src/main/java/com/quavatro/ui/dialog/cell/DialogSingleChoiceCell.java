/*
 * A single-choice list row for a ChoiceItem: a check icon that appears only on the checked item,
 * plus a title and an optional subtitle from texts.
 */
package com.quavatro.ui.dialog.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.dialog.model.ChoiceItem;
import com.quavatro.ui.widget.CustomBaseViewLinear;

/**
 * I am a cell.
 * I work normal if my items is single-line or double-line(i.e., (text, text)).
 * 
 */
public class DialogSingleChoiceCell extends CustomBaseViewLinear implements CellBindable {

	private ImageView checkIcon;

	private TextView subtitleText;

	private TextView titleText;

	public DialogSingleChoiceCell(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.dialog_cell;
	}

	@Override
	protected final void initViews() {
		// The view with id checkbox in the dialog_cell layout is read as an ImageView here, and
		// only its visibility is changed.
		checkIcon = (ImageView) findViewById(R.id.checkbox);
		titleText = (TextView) findViewById(R.id.title);
		subtitleText = (TextView) findViewById(R.id.subtitle);
	}

	@Override
	public final void bind(Object obj, int position) {
		/*
		 * Assert obj is ChoiceItem and is one candidate.
		 */
		final ChoiceItem choice = (ChoiceItem) obj; 
		// INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not a
		// row is checked.
		checkIcon.setVisibility(choice.checked ? View.VISIBLE : View.INVISIBLE);
		final String[] texts = choice.texts; 
		titleText.setText(texts[0]);
		// Same rule as the other dialog rows: texts[0] must exist and texts[1] is optional.
		if (texts.length == 1 || StringUtil.isEmpty(texts[1]))
			subtitleText.setVisibility(View.GONE);
		else {
			subtitleText.setVisibility(View.VISIBLE);
			subtitleText.setText(texts[1]);
		}
	}

}
