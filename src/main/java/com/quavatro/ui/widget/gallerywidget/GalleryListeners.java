package com.quavatro.ui.widget.gallerywidget;

/**
 * Listeners of the photo gallery.
 */
public class GalleryListeners {

	/**
	 * Told when another photo becomes the shown one.
	 */
	public interface PageChangeListener {
		void onPageSelected(int position);
	}
}
