/*
 * Checkable tab button. The attribute constructors inflate its layout into itself and take the
 * title from the first attribute of the tab_button styleable. The checked state is shown as the
 * title's selected state.
 */
package com.quavatro.ui.view.room;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.R;

/**
 * 直播间操作选项卡
 */
public class RoomTabButton extends RelativeLayout implements Checkable {
	/**标题**/
	private TextView title;
	/**数量**/
	private TextView count;
	/**右边相隔的线**/
	private View rightLine;

	/**按钮是否被选中**/
	private boolean checked = false;

	/**
	 * No layout is inflated here; setChecked, setTitle and hideRightLine need the child views that
	 * only the attribute constructors set up.
	 */
	public RoomTabButton(Context context) {
		super(context);
	}

	public RoomTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public RoomTabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);

	}

	/**
	 * 初始化view
	 */
	private void initViews(Context context, AttributeSet attrs) {
		// Inside the layout editor nothing is inflated, so the child views stay null there.
		if (this.isInEditMode()) {
			return;
		}
		View v = LayoutInflater.from(context).inflate(R.layout.room_tab_button,
				this);

		this.title = (TextView) v.findViewById(R.id.title);
		this.count = (TextView) v.findViewById(R.id.count);
		this.rightLine = v.findViewById(R.id.right_line);

		TypedArray typeArray = this.getResources().obtainAttributes(attrs,
				R.styleable.tab_button);
		String title = typeArray.getString(0);
		typeArray.recycle();
		this.title.setText(title);
	}

	@Override
	public void setChecked(boolean isChecked) {
		// Setting the same state again returns early without touching the title.
		if (this.checked == isChecked) {
			return;
		}

		this.checked = isChecked;

		this.title.setSelected(isChecked);
	}

	@Override
	public boolean isChecked() {

		return checked;
	}

	/***
	 * 隐藏右边相隔的线
	 */
	public final void hideRightLine() {
		this.rightLine.setVisibility(View.GONE);
	}

	@Override
	public void toggle() {
		this.setChecked(!this.checked);
	}

	/**
	 * @param text
	 *            设置标题
	 */
	public final void setTitle(String text) {
		this.title.setText(text);
	}

}
