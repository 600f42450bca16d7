/*
 * Shows a slideshow of images given as URL strings. Each nextImage call moves to the next URL,
 * loads it at imageSize through ImageHelper and keeps the old bitmap as previousBitmap. The first
 * nextImage starts a background thread that every 100 ms counts fadeStep from 10 down to 0 and
 * invalidates, and on every 50th pass sleeps 5 s and calls nextImage again. onDraw crops both
 * bitmaps the same way, then slides or cross-fades them according to fadeStep and a randomly
 * chosen transitionType. The thread waits on lock while there are no images or RoomManager reports
 * the room not visible.
 */
package com.quavatro.ui.view.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.quavatro.core.feature.RoomManager;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.image.BitmapUtils;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.BitmapCallback;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.widget.DMImageView;

import java.util.Random;

/**
 * @category 直播间滚动显示
 */
public class PhotoShowView extends DMImageView {

	String[] images = null;

	private Bitmap currentBitmap = null;
	private Bitmap previousBitmap = null;
	private Paint currentPaint = new Paint();
	private Paint previousPaint = new Paint();

	private int index = 0;
	int fadeStep = 0;

	private int transitionType = 0;
	Object lock = new Object();
	boolean running = false;
	long tick = 0;
	private Thread rotationThread = null;
	private int width = 0;
	private int height = 0;

    private int imageSize = 0;

	/**
	 * Synchronized on the view like recyclePrevious, so the previous bitmap is not recycled in the
	 * middle of a draw.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap current = currentBitmap;
		Bitmap previous = previousBitmap;
		if (current == null && previous == null) {
			return;
		}

		if (width == 0) {
			width = this.getWidth();
		}

		if (height == 0) {
			height = this.getHeight();
		}

		Rect currentRect = null;

		canvas.save();
		canvas.drawColor(0x00ffffff);

		previousPaint.reset();
		currentPaint.reset();

		Rect previousRect = null;
		// The source rect crops toward a 100:75 shape. If the bitmap is taller than that, 30% of
		// the vertical excess is cut from the top and 70% from the bottom: 400x400 has excess 100,
		// giving rows 30 to 330. Otherwise 30% of the horizontal excess is cut from each side:
		// 800x300 has excess 800-400=400, giving columns 120 to 680.
		if (previous != null && !previous.isRecycled()) {
			int bw = previous.getWidth();
			int bh = previous.getHeight();
			if (100 * bh / bw > 75) {
				previousRect = new Rect(0,
						3 * (bh - (75 * bw / 100)) / 10, bw,
						(bh - 7 * (bh - (75 * bw / 100)) / 10));

			} else {
				previousRect = new Rect(
						3 * (bw - (100 * bh / 75)) / 10, 0,
						(bw - 3 * (bw - 100 * (bh) / 75) / 10), bh);
			}
		}

		if (current != null && !current.isRecycled()) {

			int bw = current.getWidth();
			int bh = current.getHeight();

			if (100 * bh / bw > 75) {
				currentRect = new Rect(0,
						3 * (bh - (75 * bw / 100)) / 10, bw,
						(bh - 7 * (bh - (75 * bw / 100)) / 10));
			} else {
				currentRect = new Rect(
						3 * (bw - (100 * bh / 75)) / 10, 0,
						(bw - 3 * (bw - 100 * (bh) / 75) / 10), bh);
			}
		}

		switch (transitionType) {
		// Slide: both destinations are shifted by fadeStep tenths of the width. At fadeStep 10 the
		// previous image fills the view and the current one sits just past the right edge. At 0
		// the current one fills the view and the previous one sits just past the left edge.
		case 0:
			if (previous != null && !previous.isRecycled()) {
				canvas.drawBitmap(previous, previousRect,
						new Rect(fadeStep * (width / 10) - width, 0,
								fadeStep * (width / 10), height), previousPaint);
			}

			if (current != null && !current.isRecycled()) {
				canvas.drawBitmap(current, currentRect,
						new Rect(fadeStep * (width / 10), 0, fadeStep
								* (width / 10) + width, height), currentPaint);
			}
			break;

		// Cross-fade: the previous image's alpha falls from 255 at fadeStep 10 to 0, and the
		// current one's rises from 0 to 255. At fadeStep 5 they get 127 and 128.
		case 1:
			if (previous != null && !previous.isRecycled()) {
				Rect rect = new Rect(0, 0, width, height);
				previousPaint.setAlpha(255 * fadeStep / 10);
				canvas.drawBitmap(previous, previousRect, rect, previousPaint);
			}
			if (current != null && !current.isRecycled()) {
				Rect rect = new Rect(0, 0, width, height);
				currentPaint.setAlpha(255 - 255 * fadeStep / 10);
				canvas.drawBitmap(current, currentRect, rect, currentPaint);
			}
			break;
		}
		canvas.restore();
	}

	public PhotoShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Clearing running ends the loop after its current pass. A thread parked in lock.wait()
		// is woken by wakeRotation so that it can exit.
		if (rotationThread != null) {
			running = false;
			rotationThread = null;
			wakeRotation();
		}
	}

	public final void clear() {
		setImages(null);
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
		}
		currentBitmap = null;
		postInvalidate();
	}

	/**
	 * A non-null list wakes a parked rotation thread, but only nextImage creates the thread, so
	 * nextImage must be called at least once for the images to rotate.
	 */
	public final void setImages(String[] images) {
		this.recyclePrevious();
		if (images == null) {
			this.images = new String[0];
			this.currentBitmap = null;
			previousBitmap = null;
		} else {
			this.images = images;

			wakeRotation();
		}

        ImageRequest request = new ImageRequest("", 7, 3);
        // imageSize is the smaller of the request's maximum width and the view's width, times 5/8:
        // 480 and 720 give 300. Before layout getWidth() is 0, so imageSize becomes 0.
        int _size = request.getMaxWidth();
        int _mSize = getWidth();
        this.imageSize = _size > _mSize ? this.imageSize = _mSize : _size;
        this.imageSize = this.imageSize * 5 / 8;
        for (int i = 0; i < this.images.length; i++) {
            request.setUrl(this.images[i]);
            ImageHelper.preload(request.getUrl(), this.imageSize, this.imageSize);
        }
	}

    public final void nextImage() {
        recyclePrevious();

        if (images == null || images.length <= 0) {
            currentBitmap = null;
            previousBitmap = null;
            DLOG.log();
            return;
        }

        // index starts at 0 and is incremented first, so the first call loads images[1] when there
        // are two or more URLs, and images[0] when there is one.
        index++;

        if (index >= images.length) {
            index = 0;
        }
        fadeStep = 10;

        transitionType = new Random().nextInt(2);

        // Later calls reuse the same thread, including calls made by the thread itself.
        // onDetachedFromWindow nulls the field, so the first call after a detach starts a new
        // thread.
        if (rotationThread == null) {
            running = true;
            rotationThread = new Thread() {

                @Override
                public void run() {
                    while (running && rotationThread == this) {
                        if (images == null || images.length == 0 || !RoomManager.getInstance().visible) {
                            synchronized (lock) {
                                try {
                                    DLOG.log();
                                    lock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        tick++;
                        // With a 100 ms sleep per pass, the 50th pass comes about 5 s after the
                        // previous switch, and the thread then pauses another 5 s before
                        // advancing.
                        if (tick % 50 == 0) {
                            try {
                                sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (running && rotationThread == this) {
                                nextImage();
                            }
                        }

                        if (fadeStep > 0) {
                            fadeStep--;
                            postInvalidate();
                        }
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            rotationThread.start();
        }

        previousBitmap = currentBitmap;
        currentBitmap = null;

        ImageRequest request = new ImageRequest(images[index], 7, 3);

        BitmapCallback callback = new BitmapCallback() {

            @Override
            public void onBitmapReady(Bitmap bitmap, int width) {
                boolean stat = BitmapUtils.isBitmapAlive(bitmap);
                if (stat) {
                    currentBitmap = bitmap;
                }
            }
        };
        request.setMaxWidth(imageSize);
        request.setMaxHeight(imageSize);
        request.setCallback(callback);
        ImageHelper.loadRequest(request);
    }

    public final void wakeRotation() {
        try {
            synchronized (lock) {
                DLOG.log();
                lock.notify();
            }
        } catch (Exception e) {
            DLOG.log();
        }
    }

	private synchronized void recyclePrevious() {
		if (previousBitmap != null && !previousBitmap.isRecycled()) {
			previousBitmap.recycle();
		}
		previousBitmap = null;
	}
}
