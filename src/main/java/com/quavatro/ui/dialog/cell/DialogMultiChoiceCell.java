/*
 * A multi-choice list row for a ChoiceItem: a check box that mirrors choice.checked, plus a title
 * and an optional subtitle taken from texts, laid out like the plain dialog row.
 */
package com.quavatro.ui.dialog.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.dialog.model.ChoiceItem;
import com.quavatro.ui.widget.CustomBaseViewLinear;
import com.quavatro.ui.widget.DMCheckBox;

/**
 * Candidate items can be either (text, text) or (text).
 * 
 */
public class DialogMultiChoiceCell extends CustomBaseViewLinear implements CellBindable {

	private DMCheckBox checkBox;

	private TextView subtitleText;

	private TextView titleText;

	public DialogMultiChoiceCell(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.dialog_cell_multiple;
	}

	@Override
	protected final void initViews() {
		checkBox = (DMCheckBox) findViewById(R.id.checkbox);
		// The box is not clickable, so it does not handle taps itself; its state changes only when
		// bind copies choice.checked into it.
		checkBox.setClickable(false);
		titleText = (TextView) findViewById(R.id.title);
		subtitleText = (TextView) findViewById(R.id.subtitle);
	}

	@Override
	public final void bind(Object obj, int position) {
		/*
		 * Assert obj is ChoiceItem and is one candidate.
		 */
		final ChoiceItem choice = (ChoiceItem) obj; 
		checkBox.setChecked(choice.checked);
		final String[] texts = choice.texts; 
		titleText.setText(texts[0]);
		// The subtitle is hidden for a one-element texts array or an empty second string, and
		// shown again otherwise, so reused rows stay correct.
		if (texts.length == 1 || StringUtil.isEmpty(texts[1]))
			subtitleText.setVisibility(View.GONE);
		else {
			subtitleText.setVisibility(View.VISIBLE);
			subtitleText.setText(texts[1]);
		}
	}

}
