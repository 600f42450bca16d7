/*
 * One row of the country autocomplete drop-down, showing a country name and a divider that is
 * hidden on the last row. The adapter passed in through bindModel supplies the row count, so
 * bindModel must run before bind.
 */
package com.quavatro.ui.dialog.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.cell.NotifyPropertyChangedCell;
import com.quavatro.ui.dialog.model.CountryInfo;
import com.quavatro.ui.widget.CustomBaseViewLinear;

/**
 * 提供的国家名列表的自动完成,文字显示
 */
public class CountryListAutoComCell extends CustomBaseViewLinear implements NotifyPropertyChangedCell {

	private TextView nameText;

	/**
	 * 分割线
	 */
	private View divider;

	/**
	 * 数据适配器
	 */
	private ReflectCellAdapter<CountryInfo> adapter;

	public CountryListAutoComCell(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.country_autocom_drop_down;
	}

	@Override
	protected final void initViews() {

		this.nameText = (TextView) this.findViewById(R.id.tai_name);
		this.divider = findViewById(R.id.line_black);

	}

	@Override
	public final void bind(Object obj, int position) {

		// A null item returns early, and the row keeps showing whatever it was last bound to.
		if (null == obj) {

			return;
		}

		// 最后一个隐藏分割线显示
		if (position == adapter.getCount() - 1) {

			// E.g. with 5 items, the row at position 4 hides its divider and rows 0 to 3 show it.
			this.divider.setVisibility(View.GONE);
		} else
			this.divider.setVisibility(View.VISIBLE);

		CountryInfo country = (CountryInfo) obj;
		String name = country.name;

		String message = "name:" + country.name;
		DLOG.log();

		// An empty name clears whatever text this reused view last showed.
		if (!TextUtils.isEmpty(name)) {

			this.nameText.setText(name);
		} else {

			this.nameText.setText("");
		}

	}

	@Override
	public final void bindModel(ReflectCellAdapter<?> model) {
		// Unchecked cast: bind and getCount assume the adapter holds CountryInfo items.
		this.adapter = (ReflectCellAdapter<CountryInfo>) model;
	}

}
