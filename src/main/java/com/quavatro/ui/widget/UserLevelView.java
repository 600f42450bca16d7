/*
 * Row that shows a user's nickname next to VIP, experience and wealth level badges, inflated
 * through the base class's layout hooks. The nickname and VIP badge start hidden and appear only
 * when set. The VIP flag is decoded and scaled here. The experience and wealth badges are filled
 * in by AppHelper at the level image height, and the row then asks for a new layout.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.image.BitmapUtils;

public class UserLevelView extends CustomBaseViewLinear {
	private ImageView vipLevelView;
	private ImageView expLevelView;
	private TextView nickNameView;
	private ImageView wealthLevelView;

	public UserLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.user_level;
	}

	@Override
	protected final void initViews() {
		nickNameView = (TextView) findViewById(R.id.nick_name);
		vipLevelView = (ImageView) findViewById(R.id.vip_level);
		expLevelView = (ImageView) findViewById(R.id.exp_level);
		wealthLevelView = (ImageView) findViewById(R.id.wealth_level);

		// Hidden until setNickName runs, or until setVipLevel runs with a non-zero level.
		vipLevelView.setVisibility(View.GONE);
		nickNameView.setVisibility(View.GONE);
	}

	public final void setNickName(String nickName) {
		nickNameView.setVisibility(View.VISIBLE);
		nickNameView.setText(nickName);
	}
	
	public final TextView getNickNameView() {
		return nickNameView;
	}
	
	public final void setNickNameColor(String color) {
		// Takes forms such as #RRGGBB; a string parseColor cannot read makes it throw.
		nickNameView.setTextColor(Color.parseColor(color));
	}


	public final void setVipLevel(int level) {
		// Level 0 hides the badge, and levels 2 to 6 pick their own flag. Any other value,
		// including 1 or a negative, falls back to vip_flag1.
		if (level == 0) {
			vipLevelView.setVisibility(View.GONE);
		} else {
			vipLevelView.setVisibility(View.VISIBLE);
			int levelDrawable;
			switch (level) {
			case 2:
				levelDrawable = R.drawable.vip_flag2;
				break;
			case 3:
				levelDrawable = R.drawable.vip_flag3;
				break;
			case 4:
				levelDrawable = R.drawable.vip_flag4;
				break;
			case 5:
				levelDrawable = R.drawable.vip_flag5;
				break;
			case 6:
				levelDrawable = R.drawable.vip_flag6;
				break;
			default:
				levelDrawable = R.drawable.vip_flag1;
				break;
			}
			// Decoded, then scaled to the room-level image height; for example, level 4 shows
			// vip_flag4 at that height.
			Bitmap bitmap = BitmapUtils.decodeRawResource(mContext,
					levelDrawable);
			bitmap = BitmapUtils.scaleToHeight(bitmap, mContext.getResources()
					.getDimensionPixelSize(R.dimen.cell_room_level_img_height));
			vipLevelView.setImageBitmap(bitmap);
		}
	}

	public final void setExpLevel(int level) {
		AppHelper.setSingLevelImage(expLevelView, level, mContext
				.getResources().getDimensionPixelSize(R.dimen.cell_level_img_height));
		// The new badge may have a different width, so the row is laid out again.
		this.requestLayout();
	}

	public final void setWealthLevel(int mainLevel, int minorLevel) {
		AppHelper.setWealthLevelImage(wealthLevelView, mainLevel, minorLevel, mContext.getResources().getDimensionPixelSize(R.dimen.cell_level_img_height));
		this.requestLayout();
	}
}
