package com.quavatro.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.data.model.share.UpgradeModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;

import java.util.ArrayList;

/**
 * Popup page for level-ups and rewards (opened by PopupManager through Navigator.openUpgrade).
 * Extras: upgrade_title (the text), upgrade_infos (ArrayList of UpgradeModel: an icon, from
 * resourceUrl when set else imgResourceId, above its value), upgrade_shareurl (a non-empty url
 * shows the share button: the card is shared as a picture through ShareActivity, share type 6,
 * with the url as the road ids). The close button ends the page.
 */
public class UpgradeActivity extends BaseActivity implements View.OnClickListener {

	private View cardView;

	private String shareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);

		Intent intent = getIntent();
		String title = intent.getStringExtra("upgrade_title");
		@SuppressWarnings("unchecked")
		ArrayList<UpgradeModel> infos = (ArrayList<UpgradeModel>) intent
				.getSerializableExtra("upgrade_infos");
		shareUrl = intent.getStringExtra("upgrade_shareurl");
		DLOG.log();

		cardView = findViewById(R.id.upgrade_container);
		TextView titleText = (TextView) findViewById(R.id.txt_upgrate_tip);
		titleText.setText(title);

		LinearLayout itemsLayout = (LinearLayout) findViewById(R.id.upgrade_items);
		if (infos != null) {
			for (UpgradeModel info : infos) {
				itemsLayout.addView(createItemView(info), new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}
		}

		findViewById(R.id.close).setOnClickListener(this);
		View shareButton = findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);
		shareButton.setVisibility(TextUtils.isEmpty(shareUrl) ? View.GONE : View.VISIBLE);
	}

	private View createItemView(UpgradeModel info) {
		LinearLayout item = new LinearLayout(this);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView icon = new ImageView(this);
		if (!TextUtils.isEmpty(info.resourceUrl)) {
			ImageRequest request = new ImageRequest(info.resourceUrl, 14, 2);
			// The drawable shows until the picture is loaded, and if it fails.
			request.setDefaultImageRes(info.imgResourceId);
			ImageHelper.display(request, icon);
		} else {
			icon.setImageResource(info.imgResourceId);
		}
		item.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView value = new TextView(this);
		value.setGravity(Gravity.CENTER);
		value.setText(info.upgradeValue);
		item.addView(value, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return item;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.btn_share:
			share();
			break;
		}
	}

	/**
	 * Hands a picture of the card to ShareActivity and closes this page.
	 */
	private void share() {
		if (cardView.getWidth() > 0 && cardView.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(cardView.getWidth(), cardView.getHeight(),
					Bitmap.Config.ARGB_8888);
			cardView.draw(new Canvas(bitmap));
			ShareActivity.shareBitmap = bitmap;
		}
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("share_type", 6);
		intent.putExtra("road_ids", shareUrl);
		startActivity(intent);
		finish();
	}
}
