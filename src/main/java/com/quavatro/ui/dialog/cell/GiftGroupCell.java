/*
 * One page of the gift picker: eight GiftCell tiles in two rows of four, sized from the screen
 * width. bindGifts fills the tiles for a page. If the stored gift_position falls on this page, it
 * clicks that tile. A click marks only the tapped tile and reports its page, gift and absolute
 * position to the optional listener.
 */
package com.quavatro.ui.dialog.cell;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.data.model.gift.GiftModel;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.ui.widget.CustomBaseViewRelative;

/**
 * 小组单元格，每个小组有2*4共8个的礼物选项.
 */
public class GiftGroupCell extends CustomBaseViewRelative implements View.OnClickListener {

	private GiftCell cells[];

	long lastTime = 0;
	int counter = 0;
	private int page;

	private LinearLayout row1, row2;

	private OnGiftSelectedListener listener;

	public GiftGroupCell(Context context) {
		super(context);
	}

	public final void clearSelection() {
		// Clears the checked mark on all eight tiles, hidden ones included; initViews must already
		// have created them.
		for (int i = 0; i < cells.length; i++) {
			cells[i].setCheckedMarkVisible(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof GiftCell) {
			final GiftModel gift = (GiftModel) v.getTag();
			for (int i = 0; i < cells.length; i++) {
				cells[i].setCheckedMarkVisible(v == cells[i]);
				// The absolute index plus one, e.g. page 2, cell 3 gives 20 (0 stands for no gift);
				// bindGifts compares the stored gift_position against the same formula.
				if (v == cells[i] && listener != null)
					listener.onGiftSelected(page, gift, page * 8 + i + 1);
			}
		}
	}

	public final void setListener(OnGiftSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public final int getLayoutId() {
		return R.layout.gift_group_cell;
	}

	@Override
	public final void initViews() {
		row1 = (LinearLayout) findViewById(R.id.content1);
		row2 = (LinearLayout) findViewById(R.id.content2);
		// 每个单元格宽为屏幕宽度的1/4，高:宽 = 235:160
		int p = getResources().getDisplayMetrics().widthPixels / 4;
		// E.g. widthPixels 1080 gives 270 by 396 px tiles, since 270 * 235 / 160 = 396.56 is
		// truncated.
		int cp = p * 235 / 160;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(p, cp);

		
		cells = new GiftCell[8];

		for (int i = 0; i < 8; i++) {
			cells[i] = new GiftCell(getContext());
			cells[i].setOnClickListener(this);
			if (i < 4) {
				row1.addView(cells[i], params);
			} else {
				cells[i].hideTopLine();
				row2.addView(cells[i], params);
			}
		}
	}

	public final void bindGifts(GiftModel gifts[], int page) {
		this.page = page;
		final int pos = PreferenceStore.getInstance().getInt("gift_position", 0);
		for (int i = 0; i < gifts.length; i++) {
			if (gifts[i] == null)
				cells[i].setVisibility(View.GONE);
			else {
				// The tag is set before any click, because onClick reads the gift back from it.
				cells[i].setTag(gifts[i]);
				cells[i].bindData(gifts[i]);
			}
			// E.g. page 1, slot 0 matches a stored gift_position of 9.
			if (pos == page * 8 + i + 1) {
				// An empty slot or a zero-gold gift counts as invalid. It is still clicked unless
				// there is a room and that room is special.
				boolean invalid = gifts[i] == null ? true : gifts[i].gold == 0;
				if (RoomManager.getInstance().room == null || !RoomManager.getInstance().room.special || !invalid)
					cells[i].performClick();
			}
		}
	}

	public interface OnGiftSelectedListener {
		void onGiftSelected(int group, GiftModel gift, int pos);
	}
}
