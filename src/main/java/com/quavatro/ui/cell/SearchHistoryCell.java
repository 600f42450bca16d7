/*
 * A cell that shows one search-history word, bound from any model by its string form.
 */
package com.quavatro.ui.cell;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.ui.widget.CustomBaseViewRelative;

/**用于显示搜索历史词的cell*/
public class SearchHistoryCell extends CustomBaseViewRelative
		implements CellBindable {

    public SearchHistoryCell(Context context) {
        super(context);
    }

    @Override
	protected final int getLayoutId() {
		return R.layout.search_history_cell;
	}

	private TextView wordView;

	@Override
	protected final void initViews() {
		wordView = (TextView) findViewById(R.id.word);
	}

	@Override
	public final void bind(Object model, int position) {
		// String.valueOf turns a null model into the text "null" instead of throwing.
		String word = String.valueOf(model);
		wordView.setText(word);
	}
}
