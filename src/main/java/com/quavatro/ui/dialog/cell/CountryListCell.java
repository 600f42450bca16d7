/*
 * A row of the alphabetical country list that shows the country name and, on the first row of each
 * letter group, a letter header with its own separator lines. A row starts a group when the first
 * letter of its shortName differs from that of the previous item. The previous item is read from
 * the adapter given by bindModel, so bindModel must be called before bind. setAlphabetVisible
 * switches the header views and the thin bottom divider as a pair.
 */
package com.quavatro.ui.dialog.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.cell.NotifyPropertyChangedCell;
import com.quavatro.ui.dialog.model.CountryInfo;
import com.quavatro.ui.widget.CustomBaseViewLinear;

import java.util.Locale;

/**
 * 提供的国家名列表,文字显示
 */
public class CountryListCell extends CustomBaseViewLinear implements NotifyPropertyChangedCell {

	/**
	 * 偏旁首字母（A-Z）
	 */
	private TextView firstAlphaText;

	/**
	 * 国家（地区）名字
	 */
	private TextView nameText;

	/**
	 * 数据适配器
	 */
	private ReflectCellAdapter<CountryInfo> adapter;

	public CountryListCell(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.alphalistview_item;
	}

	@Override
	protected final void initViews() {

		this.firstAlphaText = (TextView) this.findViewById(R.id.tai_first_alpha);
		this.nameText = (TextView) this.findViewById(R.id.tai_name);
	}

	@Override
	public final void bind(Object obj, int position) {

		if (null == obj) {
			return;
		}

		CountryInfo country = (CountryInfo) obj;

		String name = country.name;

		// An empty name clears the text from the view's previous binding.
		if (!TextUtils.isEmpty(name)) {

			this.nameText.setText(name);
		} else {

			this.nameText.setText("");
		}

		// 获取该条item中，国家（地区）首字母为大写
		String firstWord = country.shortName.substring(0, 1).toUpperCase(Locale.ENGLISH);

		// With no previous item lastword stays as initialised, so position 0 always shows a
		// header.
		String lastword = "";

		int lastIndex = position - 1;

		CountryInfo lastItem = lastIndex < 0 ? null : adapter.getItem(lastIndex);

		// Uppercasing with Locale.ENGLISH keeps the comparison independent of the device locale.
		// E.g. a previous "b..." and a current "B..." both give "B", so the header is hidden. Both
		// shortName values must be non-empty, or substring throws.
		lastword = lastItem == null ? lastword : lastItem.shortName.substring(0, 1).toUpperCase(
				Locale.ENGLISH);

		// 如果偏旁首字母和上一个的相同，不显示偏旁，否则显示偏旁
		if (!lastword.equals(firstWord)) {

			setAlphabetVisible(true);
			this.firstAlphaText.setText(firstWord);

		} else {
			setAlphabetVisible(false);
		}
	}

	/**
	 * 设置每个item分割线显示
	 * 
	 * @param show 是否为分类的第一项
	 */
	private void setAlphabetVisible(boolean show) {

		// 当分类项目为第一个时，显示的分割线
		findViewById(R.id.line_black_top).setVisibility(show ? View.VISIBLE : View.GONE);
		// 偏旁首字母，只在分类项目为第一个时显示，否则隐藏
		firstAlphaText.setVisibility(show ? View.VISIBLE : View.GONE);
		// 字母分割线：当分类项目为第一个时显示,否则隐藏
		findViewById(R.id.line_alphabet).setVisibility(show ? View.VISIBLE : View.GONE);
		// 每个item下面的细分割线
		findViewById(R.id.line_black).setVisibility(!show ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void bindModel(ReflectCellAdapter<?> model) {

		this.adapter = (ReflectCellAdapter<CountryInfo>) model;
	}

}
