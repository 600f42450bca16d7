package com.quavatro.ui.widget.gallerywidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.data.model.user.UserPhotoModel;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.BitmapCallback;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.widget.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One zoomable page per album photo: a photo's own bitmap when it has one, else its url loaded at
 * full size. The PageChangeListener hears the position of each newly shown page.
 */
public class GalleryAdapter extends PagerAdapter {

	private final Context context;

	private final List<UserPhotoModel> photos;

	private GalleryListeners.PageChangeListener pageChangeListener;

	private int primaryPosition = -1;

	public GalleryAdapter(Context context, List<UserPhotoModel> photos) {
		this.context = context;
		this.photos = photos == null ? new ArrayList<UserPhotoModel>() : photos;
	}

	public final void setPageChangeListener(GalleryListeners.PageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ZoomImageView imageView = new ZoomImageView(context, null);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		UserPhotoModel photo = photos.get(position);
		if (photo.localBitmap != null) {
			imageView.setBitmap(photo.localBitmap);
		} else {
			// Type 10 asks for the picture at its full size.
			ImageRequest request = new ImageRequest(photo.url, 10, 1);
			request.setCallback(new BitmapCallback() {
				@Override
				public void onBitmapReady(Bitmap bmp, int flag) {
					if (bmp != null) {
						imageView.setBitmap(bmp);
					}
				}
			});
			ImageHelper.loadRequest(request);
		}
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (position != primaryPosition) {
			primaryPosition = position;
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}
	}
}
