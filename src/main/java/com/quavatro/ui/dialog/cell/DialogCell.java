/*
 * A list row for a ChoiceItem that shows texts[0] as the title and texts[1], when present and
 * non-empty, as a subtitle.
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

/**
 * Candidate items can be either (text, text) or (text).
 * 
 */
public class DialogCell extends CustomBaseViewLinear implements CellBindable {

	private TextView subtitleText;

	private TextView titleText;

	public DialogCell(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.dialog_cell;
	}

	@Override
	protected final void initViews() {
		titleText = (TextView) findViewById(R.id.title);
		subtitleText = (TextView) findViewById(R.id.subtitle);
	}

	@Override
	public final void bind(Object obj, int position) {
		/*
		 * Assert obj is ChoiceItem and is one candidate.
		 */
		final ChoiceItem choice = (ChoiceItem) obj;
		final String[] texts = choice.texts; 
		// texts must have at least one element; an empty array throws here.
		titleText.setText(texts[0]);
		// E.g. {"Red"} or {"Red", ""} hides the subtitle, while {"Red", "#f00"} shows it.
		// Visibility is set on both branches, so a reused row does not keep an old subtitle.
		if (texts.length == 1 || StringUtil.isEmpty(texts[1]))
			subtitleText.setVisibility(View.GONE);
		else {
			subtitleText.setVisibility(View.VISIBLE);
			subtitleText.setText(texts[1]);
		}
	}

}
