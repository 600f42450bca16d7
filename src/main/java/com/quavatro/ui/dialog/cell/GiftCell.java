/*
 * One tile of the gift picker, showing a gift's icon, name, gold price and a badge, plus a checked
 * mark. For the gift with id 1 it also shows a count fed by the FlowerCountdown singleton.
 * bindData fills the tile and, for that gift, registers the cell as the countdown listener, then
 * may start the 60000 ms countdown or set the count to 1 from the recorded join time. The
 * countdown then drives the icon's sweep angle through onCountDownTick and sets the count to 1 in
 * onCountDownFinished. Every count text update is posted through the handler.
 */
package com.quavatro.ui.dialog.cell;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.FlowerCountdown;
import com.quavatro.data.model.gift.GiftModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.widget.CountDownImageView;
import com.quavatro.ui.widget.CustomBaseViewRelative;
import com.quavatro.ui.widget.NumCenterTextView;

/**
 * 礼物单元格
 */
public class GiftCell extends CustomBaseViewRelative implements FlowerCountdown.CountdownListener {

	private TextView subtitleText;

	private TextView titleText;

	private View checkedMark;

	private View topLine;

	private CountDownImageView countDownImage;
	
	private ImageView authImage;
	private TextView activeLevelText;
	
	/**
	 * Created with the looper of the thread that constructs the cell; every flowerNumText update
	 * is posted through it.
	 */
	private Handler handler = new Handler();
	
	private NumCenterTextView flowerNumText;
	

	public GiftCell(Context context) {
		super(context);
	}

	public GiftCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final int getLayoutId() {
		return R.layout.gift_cell;
	}

	@Override
	public final void initViews() {
		countDownImage = (CountDownImageView) findViewById(R.id.photo_show);
		topLine = findViewById(R.id.topline);
		checkedMark = findViewById(R.id.checked_mark);
		titleText = (TextView) findViewById(R.id.title);
		subtitleText = (TextView) findViewById(R.id.subtitle);
		flowerNumText = (NumCenterTextView) findViewById(R.id.txt_flower_num);
		
		authImage = (ImageView) findViewById(R.id.img_auth);
		activeLevelText = (TextView) findViewById(R.id.txt_active_level);
		float density = getResources().getDisplayMetrics().density;
		float minsize = density * 62;
		int widthPiexl = getResources().getDisplayMetrics().widthPixels;
		// 单元格宽度与 62dp 之差的一半作为上下边距
		int imgSize = (int)(widthPiexl/4 - minsize);
		// E.g. widthPixels 1080 and density 3 give 1080/4 - 186 = 84, so the top and bottom
		// margins are 42 px each.
		int marginTopValue = imgSize / 2;
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) countDownImage.getLayoutParams();
		layoutParams.topMargin = marginTopValue;
		layoutParams.bottomMargin = marginTopValue;
	}


	/**
	 * 隐藏头部线
	 */
	public final void hideTopLine() {
		this.topLine.setVisibility(View.GONE);
	}

	/**
	 * 这个data是GiftModel
	 */
	public final void bindData(GiftModel gift) {

		if (1 == gift.id) {
			setFlowerNumVisible(true);
			// Registers this cell with the singleton so that tick and finish callbacks reach it.
			FlowerCountdown.getInstance().setListener(this);
			// The countdown state is checked only when the count is zero; any other count is just
			// shown.
			if (FlowerCountdown.getInstance().getFlowerCount() == 0) {
				String joinRoomMessage = "joinRoomTime:" + FlowerCountdown.getInstance().joinRoomTime;
				DLOG.log();
				//有进过房间
				if(-1L != FlowerCountdown.getInstance().joinRoomTime){
					// Milliseconds since joinRoomTime. E.g. 45000 is passed to startCountDown. A
					// value of 60000 or more sets the count to 1 at once, but only while
					// outRoomTime is still -1 and no countdown is running.
					long currentJoinRoomTime = System.currentTimeMillis()-FlowerCountdown.getInstance().joinRoomTime;
					DLOG.log();
					if(currentJoinRoomTime >= 60000L){
						if(-1L == FlowerCountdown.getInstance().outRoomTime && !FlowerCountdown.getInstance().isCounting){
							FlowerCountdown.getInstance().setFlowerCount(1);
						}
					}else{
						FlowerCountdown.getInstance().startCountDown(currentJoinRoomTime);
					}
				}
			}
			// Refreshes the count text even when nothing above changed it.
			onFlowerCountChanged();
		} else {
			setFlowerNumVisible(false);
		}

		this.titleText.setText(gift.name);
		this.subtitleText.setText(String.valueOf(gift.gold));

		ImageRequest request = new ImageRequest(gift.icon, 13, 2);
		ImageHelper.display(request, countDownImage);

		// Both badge views are reset first, so a rebound tile drops the previous gift's badge. The
		// branches below check vip, then activeLevel, then expLevel, then wealthLevel, and the
		// first positive one wins.
		authImage.setVisibility(View.GONE);
		activeLevelText.setVisibility(View.GONE);
		if (gift.vip > 0) {
			authImage.setVisibility(View.VISIBLE);
			switch (gift.vip) {
			case 1:
				authImage.setImageResource(R.drawable.vip_flag1);
				break;
			case 2:
				authImage.setImageResource(R.drawable.vip_flag2);
				break;
			case 3:
				authImage.setImageResource(R.drawable.vip_flag3);
				break;
			case 4:
				authImage.setImageResource(R.drawable.vip_flag4);
				break;
			case 5:
				authImage.setImageResource(R.drawable.vip_flag5);
				break;
			case 6:
				authImage.setImageResource(R.drawable.vip_flag6);
				break;
			// A vip value above 6 has no flag drawable and hides the badge again.
			default:
				authImage.setVisibility(View.GONE);
				break;
			}

		} else if(gift.activeLevel > 0){
			authImage.setVisibility(View.VISIBLE);
			authImage.setImageResource(R.drawable.home_lvicon_active);
			activeLevelText.setVisibility(View.VISIBLE);
			activeLevelText.setText(String.valueOf(gift.activeLevel));
		}else if (gift.expLevel > 0) {
			authImage.setVisibility(View.VISIBLE);
			activeLevelText.setVisibility(View.GONE);
			AppHelper.setSingLevelImage(authImage, gift.expLevel, mContext.getResources().getDimensionPixelSize(R.dimen.gift_cell_level_img_height));
		} else if (gift.wealthLevel > 0) {
			authImage.setVisibility(View.VISIBLE);
			activeLevelText.setVisibility(View.GONE);
			AppHelper.setWealthLevelImage(authImage, gift.wealthLevel, 0,mContext.getResources().getDimensionPixelSize(R.dimen.gift_cell_level_img_height));
		}
	}
	
	@Override
	public final void onFlowerCountChanged() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				flowerNumText.setText(""+FlowerCountdown.getInstance().getFlowerCount());
			}
		});
		
	}

	private void setFlowerNumVisible(boolean isVisible){
		flowerNumText.setVisibility(isVisible?VISIBLE:GONE);
		
	}
	
	public final void setCheckedMarkVisible(boolean isVisible) {
		this.checkedMark.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void onCountDownTick(long millisUntilFinished) {
		if (0L != 60000L) {
			// Dividing by a double keeps the fraction; e.g. 15000 ms left gives 360 * 0.25 = 90
			// degrees.
			countDownImage.setSweepAngle((int) (360.0 * (millisUntilFinished / 60000.0)));
		}
	}

	@Override
	public final void onCountDownFinished() {
		// While outRoomTime is set, bindData grants no further flower after the 60000 ms check.
		FlowerCountdown.getInstance().outRoomTime = System.currentTimeMillis();
		
		countDownImage.setSweepAngle(360);
		
		FlowerCountdown.getInstance().setFlowerCount(1);
		FlowerCountdown.getInstance().isCounting = false;
		
		
		// onFlowerCountChanged posts again, so the text refresh is queued on the handler after the
		// count and flag changes above.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				onFlowerCountChanged();
			}
		});
		
	}

}
