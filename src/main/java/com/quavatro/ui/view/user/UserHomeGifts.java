/*
 * Shows up to three portraits from a user's gift preview and opens that user's gift panel when any
 * of them is tapped. setUid stores the id and, if it is non-zero, requests the preview.
 * giftListener parses the reply into gifts, hides and resets all three slots, then fills them in
 * list order. Each filled slot becomes visible at once, but its portrait starts loading one second
 * later.
 */
package com.quavatro.ui.view.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.parse.gift.UserListParser;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.ui.widget.CustomBaseViewRelative;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserHomeGifts extends CustomBaseViewRelative implements View.OnClickListener {

	private ImageView firstGiftView;
	private ImageView secondGiftView;
	private ImageView thirdGiftView;

	/**
	 * Replaced on each reply, and set to null when the reply is absent or yields no users.
	 */
	public ArrayList<UserModel> gifts = new ArrayList<UserModel>();

	public UserHomeGifts(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.user_home_gifts;
	}

	@Override
	protected final void initViews() {
		firstGiftView = (ImageView) findViewById(R.id.img1);
		firstGiftView.setOnClickListener(this);
		firstGiftView.setVisibility(View.GONE);
		secondGiftView = (ImageView) findViewById(R.id.img2);
		secondGiftView.setOnClickListener(this);
		secondGiftView.setVisibility(View.GONE);
		thirdGiftView = (ImageView) findViewById(R.id.img3);
		thirdGiftView.setOnClickListener(this);
		thirdGiftView.setVisibility(View.GONE);
	}

	/**
	 * Read by onClick, so taps open the panel for the id passed to the last setUid call, even 0.
	 */
	private int userId = 0;

	public final void setUid(int uid) {
		userId = uid;
		DLOG.log();
		// A zero id returns before any request, leaving the slots as they were.
		if (uid == 0) return;
		Params params = new Params();
		params.put("id", uid);
		String paramMsg = "getUserGiftpreview:param:" + params.toUrlString();
		DLOG.log();
		HttpClient2.getInstance().getLongconn(2018, params.toUrlString(), giftListener, 0, true, 0);
	}

	private BaseCallback giftListener = new BaseCallback() {

		@Override
		public void onStart() {
		}

		@Override
		public void onJson(JSONObject data, int action) {
			DLOG.log();

			// A null body clears every slot; with gifts null, the fill steps below return at once.
			if (data == null) {
				gifts = null;
				clearGifts();
				if (gifts == null || gifts.size() == 0) return;
				if (gifts.size() > 0) {
					UserModel user = gifts.get(0);
					loadGiftImage(firstGiftView, user);
				}
				if (gifts.size() >= 2) {
					UserModel user = gifts.get(1);
					loadGiftImage(secondGiftView, user);
				}
				if (gifts.size() >= 3) {
					UserModel user = gifts.get(2);
					loadGiftImage(thirdGiftView, user);
				}
			} else {
				gifts = new ArrayList<UserModel>();

				// A null parsed list leaves gifts empty, which ends in the same cleared state as a
				// null body.
				ArrayList<UserModel> dataList = new UserListParser().parseList(data);
				if (dataList != null) {
					gifts.addAll(dataList);
				}

				String sizeMsg = "giftPreviewList:dataList.size:" + gifts.size();
				DLOG.log();
				if (CommonUtil.isListEmpty(gifts)) {
					gifts = null;
					clearGifts();
					if (gifts == null || gifts.size() == 0) return;
					if (gifts.size() > 0) {
						UserModel user = gifts.get(0);
						loadGiftImage(firstGiftView, user);
					}
					if (gifts.size() >= 2) {
						UserModel user = gifts.get(1);
						loadGiftImage(secondGiftView, user);
					}
					if (gifts.size() >= 3) {
						UserModel user = gifts.get(2);
						loadGiftImage(thirdGiftView, user);
					}
				} else {
					// Slots are hidden and reset first so a shorter list does not keep portraits
					// from an earlier reply; two users, for example, leave the third slot hidden.
					clearGifts();
					if (gifts == null || gifts.size() == 0) return;
					// Slots fill in list order: index 0 goes to the first view, 1 to the second
					// and 2 to the third, and entries past three are ignored.
					if (gifts.size() > 0) {
						UserModel user = gifts.get(0);
						loadGiftImage(firstGiftView, user);
					}
					if (gifts.size() >= 2) {
						UserModel user = gifts.get(1);
						loadGiftImage(secondGiftView, user);
					}
					if (gifts.size() >= 3) {
						UserModel user = gifts.get(2);
						loadGiftImage(thirdGiftView, user);
					}
				}
			}
		}

		@Override
		public void onError(int errcode, String errmsg, int action) {
			DLOG.log();
		}
	};

	/**
	 * Hides each slot and restores the default head image, so the next fill starts from a blank
	 * state.
	 */
	public final void clearGifts() {
		firstGiftView.setVisibility(View.GONE);
		firstGiftView.setImageResource(R.drawable.default_head_m);

		secondGiftView.setVisibility(View.GONE);
		secondGiftView.setImageResource(R.drawable.default_head_m);

		thirdGiftView.setVisibility(View.GONE);
		thirdGiftView.setImageResource(R.drawable.default_head_m);
	}

	private void loadGiftImage(final ImageView imageView, final UserModel user) {
		imageView.setVisibility(View.VISIBLE);
		
		// The load is posted to run one second later on this view; in the meantime the slot is
		// already visible and shows the image it holds, which is the default head after
		// clearGifts.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
		        // A null user requests an empty url, so the default head image is what stays
		        // visible.
		        ImageRequest request = new ImageRequest(user == null ? "" : user.portrait, 1, 2, true);
		        request.setDefaultImageRes(R.drawable.default_head_m);
		        ImageHelper.display(request, imageView);
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img1:
		case R.id.img2:
		case R.id.img3:
			Navigator.openGiftPanel((BaseActivity) getContext(), userId);
		break;
		default:
			// Clicks from any other view fall through to this view's own click handling.
			performClick();
		break;
		}
	}
}
