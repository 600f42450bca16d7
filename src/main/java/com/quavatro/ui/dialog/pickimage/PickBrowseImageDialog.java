/*
 * Shows one image group in a four-column grid and opens a tapped image in the crop dialog. The
 * first page comes from NetworkHelper2.fetchList through refreshCallback, and the list starts with
 * the group's own local paths. A "more" cell fetches later pages through loadMoreCallback, which
 * appends to the same imageUrls list. Results are cached in this instance by the group's
 * imageCount, and loadImages checks that cache first. The dialog pushes itself onto the shared
 * DialogStackHolder stack when one exists and pops on dismiss. The handler re-enables the more
 * cell 500 ms after each load-more settles.
 */
package com.quavatro.ui.dialog.pickimage;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.LoadingView;
import com.quavatro.core.feature.NetworkHelper2;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.connection.ConnectionManager;
import com.quavatro.infrastructure.util.connection.NetworkCallback;
import com.quavatro.ui.dialog.crop.CropStringDataDialog;
import com.quavatro.ui.dialog.pickimage.adapter.ImageGridAdapter;
import com.quavatro.ui.dialog.pickimage.model.ImageGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PickBrowseImageDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener, LoadingView.BalanceListener {

	/**
	 * Overlay that shows either the loading state or a message state inside the container. This
	 * dialog is passed to it as the BalanceListener, and its onRetry reloads the images.
	 */
	protected LoadingView stateHelper;
	private ImageButton backButton;
	private TextView titleView;
	private GridView gridView;
	private ImageGridAdapter imageAdapter;

	private ImageGroup browseParams;

	/**
	 * Holds the group's local paths followed by every fetched URL. It is created on the first
	 * successful page and grown by each later page. The same object is stored in cachedImages, so
	 * the cache sees every append.
	 */
	private ArrayList<String> imageUrls;

	/**
	 * Pixel sizes fixed in the constructor. showImages uses them to size the grid.
	 */
	private int gridWidth;
	private int gridHeight;
	private int horizontalSpacing;
	private int verticalSpacing;
	private int columns;
	private int itemWidth;
	private int itemHeight;
	// 文字上方内边距
	private int textPaddingTop;
	// 文字下方内边距
	private int textPaddingBottom;

	private View moreCell;
	private View loadingView;
	private RelativeLayout imageGrid;
	private ViewGroup.MarginLayoutParams gridLayoutParams;
	private View moreTitleView;

	/**
	 * First visible grid position at the moment an image was tapped. A cache reload uses it to
	 * restore the scroll.
	 */
	private int savedPosition;
	/**
	 * Total reported by the server in "total". It is compared with imageUrls.size() to decide
	 * hasMore.
	 */
	private int totalCount = 0;
	/**
	 * Keyed by browseParams.imageCount. The map belongs to this instance, so it only saves a
	 * request when loadImages runs again in the same dialog, for example on retry.
	 */
	private SparseArray<ArrayList<String>> cachedImages = new SparseArray<ArrayList<String>>();

	/**
	 * Taken just before a load-more request. It lets the grid scroll back near the same place once
	 * the new page is shown.
	 */
	private int lastVisiblePosition;
	private View divider;
	private boolean hasMore = false;

	protected boolean loading = false;

	public PickBrowseImageDialog(Activity activity, ImageGroup browseParams) {
		super(activity, R.style.IphoneDialog);
		this.browseParams = browseParams;
		// The stack exists only after a PickLocalImageDialog has created it. Without it, this
		// dialog is not tracked.
		if (DialogStackHolder.dialogStack != null) {
			DialogStackHolder.dialogStack.push(this);
		}
		setOwnerActivity(activity);

		setCancelable(true);
		setCanceledOnTouchOutside(true);

		setContentView(R.layout.dialog_pickbrowse_image);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);

		titleView.setText(this.browseParams.name);
		divider = (View) findViewById(R.id.line);
		gridView = (GridView) findViewById(R.id.grid);
		imageAdapter = new ImageGridAdapter(getOwnerActivity());
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(this);
		moreCell = findViewById(R.id.getMoreCell);
		loadingView = findViewById(R.id.loading_llay);
		moreTitleView = moreCell.findViewById(R.id.title);
		moreCell.setVisibility(View.GONE);
		moreCell.setOnClickListener(this);
		imageGrid = (RelativeLayout) findViewById(R.id.imagegrid);

		int screenWidth = getOwnerActivity().getResources()
				.getDisplayMetrics().widthPixels;
		gridLayoutParams = (ViewGroup.MarginLayoutParams) gridView
				.getLayoutParams();
		// Usable width is the screen width minus the container padding, the grid's side margins
		// and 2px. For example, 1080 - 16 - 16 - 8 - 8 - 2 = 1030.
		gridWidth = screenWidth
				- imageGrid.getPaddingLeft()
				- imageGrid.getPaddingRight()
				- gridLayoutParams.leftMargin
				- gridLayoutParams.rightMargin
				- 2;// 2px for the color stripes on the two sides

		horizontalSpacing = this.getOwnerActivity().getResources()
				.getDimensionPixelSize(R.dimen.cell_grid_horizontal_spacing);
		verticalSpacing = this.getOwnerActivity().getResources()
				.getDimensionPixelSize(R.dimen.cell_grid_vertical_spacing);
		columns = 4;
		// The width is split over 4 columns after removing the 3 gaps between them. For example,
		// gridWidth 1030 and spacing 10 give (1030 - 30) / 4 = 250.
		itemWidth = (int) ((gridWidth - horizontalSpacing * (columns - 1))
				* 1.0f / columns);
		// 文字字体大小
		int textSize = this.getOwnerActivity().getResources()
				.getDimensionPixelSize(R.dimen.cell_grid_item_text_size);
		textPaddingTop = this.getOwnerActivity().getResources()
				.getDimensionPixelSize(R.dimen.cell_grid_item_text_padding_top);
		textPaddingBottom = this
				.getOwnerActivity()
				.getResources()
				.getDimensionPixelSize(R.dimen.cell_grid_item_text_padding_bottom);
		itemHeight = itemWidth + textSize + textPaddingBottom + textPaddingTop
				+ verticalSpacing;
		// Each row is one image width plus one vertical gap, for example 250 + 10 = 260.
		// showImages multiplies this by the row count to get the grid height.
		itemHeight = itemWidth + verticalSpacing;
		imageAdapter.setItemHeight(itemHeight);
		imageAdapter.disableSelection();
		imageAdapter.setItemSize(itemWidth, itemHeight);

		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		// Must exist before loadImages, because loadImages shows the loading state through it
		// first.
		stateHelper = new LoadingView(getContext(), container, this);
		loadImages();
	}

	@Override
	public void dismiss() {
		// Pops whatever is on top of the shared stack. That is this dialog when the dialogs are
		// closed in the reverse of the order they opened.
		super.dismiss();
		if (DialogStackHolder.dialogStack != null) {
			DialogStackHolder.dialogStack.pop();
		}
	}

	@Override
	public final void onRetry() {
		loadImages();
	}

	/**
	 * Shows the loading state, then either replays the cached list for this group or requests 20
	 * entries from offset 0. totalCount is reset to 0 first. In the cache branch nothing sets it
	 * again, so hasMore comes out false there.
	 */
	private void loadImages() {
		stateHelper.showLoading();
		totalCount = 0;

		if (cachedImages.get(browseParams.imageCount) != null) {
			ArrayList<String> images = cachedImages.get(browseParams.imageCount);
			// The selection falls back to 0 when no position was saved or the saved one is past
			// the end. For example, savedPosition 12 with 10 cached images gives 0.
			showImages(
					images,
					(savedPosition <= 0 || images == null || images.size() <= savedPosition) ? 0
							: savedPosition);

			DLOG.debug();
			if (images != null && totalCount > images.size()) {
				hasMore = true;
			} else {
				hasMore = false;
			}

		} else {
			NetworkHelper2.getInstance();
			NetworkHelper2.fetchList(
					String.valueOf(browseParams.imageCount), 0, 20, refreshCallback);
		}

	}

	/**
	 * Makes the grid tall enough for every row: rows = ceil(size / columns). For example, 10
	 * images in 4 columns give 3 rows, so the height is 3 * itemHeight. An empty list gives a
	 * height of 0.
	 */
	private void showImages(ArrayList<String> images, int selection) {
		imageAdapter.setItems(images);

		int size = images.size();
		int itemRows = 0;

		if (size > 0) {
			itemRows = size % columns == 0 ? size / columns : size / columns
					+ 1;
		}

		gridView.getLayoutParams().width = gridWidth;
		gridHeight = itemRows * itemHeight;
		gridView.getLayoutParams().height = gridHeight;
		// The side divider is stretched to the grid height plus the grid's top and bottom margins,
		// so it spans the whole block.
		divider.getLayoutParams().height = gridHeight
				+ gridLayoutParams.bottomMargin + gridLayoutParams.topMargin;
		imageGrid.requestLayout();
		imageAdapter.notifyDataSetChanged();

		// A selection of 0 leaves the scroll alone. Otherwise the grid moves one past the
		// selection unless that would pass the last item. For example, selection 5 of 10 selects
		// 6, and selection 9 of 10 selects 9.
		if (selection > 0) {
			if (selection < images.size() - 1) {
				gridView.setSelection(selection + 1);
			} else {
				gridView.setSelection(selection);
			}
		}

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.back:
			dismiss();
			break;
		case R.id.getMoreCell:
			// The next request asks for 24 entries starting at the current list size. That size
			// includes the local paths at the front, so 3 local paths plus 20 fetched gives offset
			// 23.
			lastVisiblePosition = gridView.getLastVisiblePosition();
			NetworkHelper2.getInstance();
			NetworkHelper2.fetchList(
					String.valueOf(browseParams.imageCount), imageUrls.size(), 24,
					loadMoreCallback);

			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (gridView != null && gridView.getCount() > 0) {
			// Saved so that a later cache reload in loadImages can restore roughly this scroll.
			savedPosition = gridView.getFirstVisiblePosition();
		}
		showLargePic(parent.getAdapter().getItem(position).toString());
	}

	private void showLargePic(String object) {
		CropStringDataDialog dialog = new CropStringDataDialog(getContext());
		// The crop dialog is put into source type 2 before the URL is given to it and entered.
		// Only then is it shown.
		dialog.showLoading();

		dialog.showData(object);
		dialog.show();
	}

	// 以下数据接口访问相关回调函数定义
	/**
	 * 展示列表数据回调
	 */
	private BaseCallback refreshCallback = new BaseCallback() {

		@Override
		public final void onStart() {
		}

		// A null response only hides the overlay and leaves the grid as it was. A missing or empty
		// "images" array shows state 1 with the no-content text and returns before hideLoading.
		@Override
		public final void onJson(JSONObject o, int status) {

			if (o != null) {

				totalCount = o.optInt("total");
				JSONArray array = o.optJSONArray("images");

				if (array == null || array.length() == 0) {
					stateHelper.showState(1,
							RT.getString(R.string.response_no_content_refresh));
					return;
				}
				String msg = " total:"+totalCount+ " loading..." + o.toString();
				DLOG.debug();
				// Rebuilt from scratch on every first-page load: the group's local paths come
				// first, then each "imgurl" in response order.
				imageUrls = new ArrayList<String>();
				imageUrls.addAll(browseParams.paths);

				for (int i = 0; i < array.length(); i++) {
					JSONObject imgobj = array.optJSONObject(i);
					imageUrls.add(imgobj.optString("imgurl"));
					msg = " imgurl:"+imgobj.optString("imgurl");
					DLOG.debug();
				}

				// More pages remain while the server total exceeds what is held. For example,
				// total 50 against 3 local plus 20 fetched (23) sets hasMore.
				if (totalCount > imageUrls.size()) {
					hasMore = true;
				} else {
					hasMore = false;
				}

				showImages(imageUrls, 0);

				// Cached after it is shown, so a retry in this dialog can reuse it without a
				// request.
				cachedImages.put(browseParams.imageCount, imageUrls);
				loadingView.setVisibility(View.GONE);
				if (hasMore == true) {
					moreCell.setVisibility(View.VISIBLE);
					moreTitleView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
				} else {
					moreCell.setVisibility(View.GONE);
				}
				// The handler re-enables the more cell after 500 ms.
				handler.sendMessageDelayed(new Message(), 500);
			}
			stateHelper.hideLoading();

		}

		@Override
		public final void onError(int status, String msg, int action) {
			// Any request failure for the first page shows state 1 in the overlay with the
			// no-network text.
			stateHelper.showState(1,
					RT.getString(R.string.network_no_avaliable_fresh));
		}

	};

	/**
	 * Handles each follow-up page. It appends to imageUrls and keeps the more cell's title,
	 * spinner and enabled state in step.
	 */
	private BaseCallback loadMoreCallback = new BaseCallback() {

		@Override
		public final void onStart() {
			// Swaps the title for the spinner and disables the cell. A second tap cannot start
			// another request until the handler enables it again.
			moreTitleView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			moreCell.setEnabled(false);
		}

		@Override
		public final void onJson(JSONObject o, int status) {
			// A null response is passed to ConnectionManager with request 0. Only its onBlocked
			// branch shows a toast and restores the more cell. The other two branches have empty
			// bodies.
			if (o == null) {
				ConnectionManager connectionManager = ConnectionManager.getInstance();
				PickBrowseImageDialog.this.getContext();
				connectionManager.handleRequest(0,
						new NetworkCallback() {

							@Override
							public final void onNetworkUsable() {
							}

							@Override
							public final void onNoNetwork() {
							}

							@Override
							public final void onBlocked() {
								DelayedToast
										.showToastDelayed(RT
												.getString(R.string.network_no_avaliable));
								loadingView.setVisibility(View.GONE);
								if (hasMore == true) {
									moreCell.setVisibility(View.VISIBLE);
									moreTitleView.setVisibility(View.VISIBLE);
									loadingView
											.setVisibility(View.GONE);
								} else {
									moreCell.setVisibility(View.GONE);
								}
								handler.sendMessageDelayed(new Message(), 500);
							}
						});

			} else {

				totalCount = o.optInt("total");
				JSONArray array = o.optJSONArray("images");

				// An empty page brings back the title and re-enables the cell after 500 ms. It
				// leaves hasMore and the grid unchanged.
				if (array == null || array.length() == 0) {
					loadingView.setVisibility(View.GONE);
					moreTitleView.setVisibility(View.VISIBLE);
					handler.sendMessageDelayed(new Message(), 500);
					return;
				}

				for (int i = 0; i < array.length(); i++) {
					JSONObject imgobj = array.optJSONObject(i);
					// Appends to the same list object that is already in cachedImages, so the
					// cache grows too. The put below stores that same object again.
					imageUrls.add(imgobj.optString("imgurl"));
				}

				if (totalCount > imageUrls.size()) {
					hasMore = true;
				} else {
					hasMore = false;
				}

				// Scrolls back around the position saved when "more" was tapped.
				showImages(imageUrls, lastVisiblePosition);

				cachedImages.put(browseParams.imageCount, imageUrls);
				loadingView.setVisibility(View.GONE);
				if (hasMore == true) {
					moreCell.setVisibility(View.VISIBLE);
					moreTitleView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
				} else {
					moreCell.setVisibility(View.GONE);
				}
				handler.sendMessageDelayed(new Message(), 500);
			}
		}

		@Override
		public final void onError(int status, String msg, int action) {
			// A failed load-more goes through ConnectionManager in the same way as a null
			// response. The toast and the restore of the more cell happen only in onBlocked.
			ConnectionManager connectionManager = ConnectionManager.getInstance();
			PickBrowseImageDialog.this.getContext();
			connectionManager.handleRequest(0,
					new NetworkCallback() {

						@Override
						public final void onNetworkUsable() {
						}

						@Override
						public final void onNoNetwork() {
						}

						@Override
						public final void onBlocked() {
							DelayedToast.showToastDelayed(RT
									.getString(R.string.network_no_avaliable));
							loadingView.setVisibility(View.GONE);
							if (hasMore == true) {
								moreCell.setVisibility(View.VISIBLE);
								moreTitleView.setVisibility(View.VISIBLE);
								loadingView.setVisibility(View.GONE);
							} else {
								moreCell.setVisibility(View.GONE);
							}
							handler.sendMessageDelayed(new Message(), 500);
						}
					});
		}

	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the dialog. Every
	 * message, whatever its content, only re-enables the more cell.
	 */
	public Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			moreCell.setEnabled(true);
		}
	};
}
