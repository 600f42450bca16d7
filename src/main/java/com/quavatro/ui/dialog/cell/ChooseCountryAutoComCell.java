/*
 * A search bar cell: an edit box with a search key on the soft keyboard, plus a clear button whose
 * visibility follows whether the box holds text. The cell watches its own edit box. After every
 * change it shows or hides the clear button and passes the trimmed text to an optional
 * OnTextChangeListener. Tapping the clear button empties the box, which runs the same after-change
 * path.
 */
package com.quavatro.ui.dialog.cell;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.quavatro.R;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.widget.CustomBaseViewLinear;
import com.quavatro.ui.widget.DMEditText;

/**
 * 搜索框
 */
public class ChooseCountryAutoComCell extends CustomBaseViewLinear implements TextWatcher, View.OnClickListener {

	/**
	 * 搜索栏输入框
	 */
	private DMEditText searchEdit;

	private ImageView clearButton;

	/**
	 * Optional; while it is null, text changes only toggle the clear button.
	 */
	private OnTextChangeListener listener;

	public ChooseCountryAutoComCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.cell_choose_country_autocom;
	}

	@Override
	protected final void initViews() {
		this.searchEdit = (DMEditText) this.findViewById(R.id.edit);
		this.searchEdit.addTextChangedListener(this);
		this.searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		this.clearButton = (ImageView) findViewById(R.id.del);
		// Hidden until the box first holds text; afterTextChanged keeps it in step from then on.
		this.clearButton.setVisibility(View.GONE);
		
		this.clearButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.del:
			// Setting empty text runs afterTextChanged, so the listener is also told about the
			// empty string.
			searchEdit.setText("");
			v.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	public final void setListener(OnTextChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {

		if (StringUtil.isEmpty(s.toString()))
			clearButton.setVisibility(View.GONE);
		else
			clearButton.setVisibility(View.VISIBLE);
		// The listener gets trimmed text, e.g. "  fr " arrives as "fr", while the clear button
		// above checks the untrimmed text.
		if (null != listener)
			listener.onTextChange(s.toString().trim());
	}

	public interface OnTextChangeListener {
		void onTextChange(String text);
	}

}
