/*
 * Shows image files in ImageViews as fixed-size thumbnails decoded on one background thread.
 * display records the path each view wants, then either sets a cached bitmap at once or replaces
 * that view's queued request and wakes the loader thread, starting it on first use. The loader
 * thread takes requests from the shared queue under its monitor, decodes outside the lock, caches
 * the result, and posts it to the handler only if the view still wants that path.
 */
package com.quavatro.infrastructure.util.image3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

/**
 * image loader
 */
public final class ImageLoader {
    /**
     * singleton instance
     */
    private static ImageLoader instance;
    /**
     * memory cache, use to cache bitmap
     */
    private BitmapMemoryCache memoryCache = new BitmapMemoryCache();
    /**
     * path each view should display, views are held weakly
     */
    private Map<ImageView, String> pendingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * Uses the Looper of the thread that first calls getInstance; DisplayTask runs on that thread,
     * and Handler throws if it has no Looper.
     */
    private Handler handler = new Handler();

    RequestQueue requestQueue = new RequestQueue();

    LoaderThread loaderThread = new LoaderThread();

    private ImageLoader() {
        loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public final void display(String path, int reqWidth, int reqHeight, ImageView view) {
        // Written before the cache check so a stale result is dropped: if a view asks for A then
        // B, A's finished bitmap finds B here and is not shown.
        pendingViews.put(view, path);
        Bitmap cached = memoryCache.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
        } else {
            try {
                LoadRequest request = new LoadRequest(path, reqWidth, reqHeight, view);
                synchronized (requestQueue.requests) {
                    // Every enqueue first removes the view's earlier request, so each view has at
                    // most one queued request and removeRequests can stop at the first match.
                    requestQueue.removeRequests(view);
                    requestQueue.requests.offer(request);
                    // Wakes the loader thread if it is waiting on this same monitor.
                    requestQueue.requests.notifyAll();
                }

                // Only a thread in NEW state may be started; a second start would throw
                // IllegalThreadStateException.
                if (loaderThread.getState() == Thread.State.NEW) {
                    loaderThread.start();
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    final class DisplayTask implements Runnable {
        Bitmap bitmap;
        ImageView view;

        public DisplayTask(Bitmap bitmap, ImageView view) {
            this.bitmap = bitmap;
            this.view = view;
        }

        @Override
        public final void run() {
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }

    final class LoaderThread extends Thread {
        @Override
        public final void run() {
            try {
                while (true) {
                    synchronized (requestQueue.requests) {
                        if (requestQueue.requests.size() == 0) {
                            // Waits only when the queue is empty; notifyAll in display ends the
                            // wait.
                            requestQueue.requests.wait();
                        }
                    }

                    if (requestQueue.requests.size() != 0) {
                        LoadRequest request;
                        synchronized (requestQueue.requests) {
                            request = requestQueue.requests.poll();
                        }
                        if (request == null)
                            continue;

                        // Decoded outside the lock so display can enqueue meanwhile.
                        Bitmap bmp = decodeThumbnail(request.path, request.reqWidth, request.reqHeight);
                        // put ignores null, so a failed decode is retried on the view's next
                        // display.
                        memoryCache.put(request.path, bmp);
                        // only show the bitmap if the view still wants this path
                        String tag = pendingViews.get(request.view);
                        if (tag != null && tag.equals(request.path)) {
                            DisplayTask displayTask = new DisplayTask(bmp, request.view);
                            handler.post(displayTask);
                        }
                    }

                    // interrupted also clears the flag; an interrupt during wait instead throws
                    // and leaves through the catch.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * decode thumbnail
     * 
     * @param picpath image file path
     * @param reqWidth thumbnail width
     * @param reqHeight thumbnail height
     */
    private static Bitmap decodeThumbnail(final String picpath, int reqWidth, int reqHeight) {
        // Reads only the bounds first, then decodes downsampled and crops to exactly reqWidth by
        // reqHeight, recycling the intermediate bitmap; any Throwable yields null.
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picpath, opts);

            // calculate sampling size
            opts.inJustDecodeBounds = false;
            int imageHeight = opts.outHeight;
            int imageWidth = opts.outWidth;
            // Worked example: a 4000x3000 file for 200x200 gives min(20, 15) = 15; a file smaller
            // than the request gives 0, raised to 1 below, and a zero request size throws, so null
            // is returned.
            int sampleSize = Math.min(imageWidth / reqWidth, imageHeight / reqHeight);
            opts.inSampleSize = sampleSize > 0 ? sampleSize : 1;

            // decode file, extract thumbnail
            bmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(picpath, opts), reqWidth, reqHeight,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Clear memory cache
     */
    public final void clearCache() {
        memoryCache.clear();
    }

    final class RequestQueue {
        private Queue<LoadRequest> requests = new LinkedList<ImageLoader.LoadRequest>();

        /**
         * Callers hold the requests monitor, as display does; only the first request for the view
         * is removed.
         */
        public final void removeRequests(ImageView view) {
            if (requests.size() == 0)
                return;

            Iterator<LoadRequest> iterator = requests.iterator();
            while (iterator.hasNext()) {
                LoadRequest request = iterator.next();

                if (request.view == view) {
                    requests.remove(request);
                    break;
                }
            }
        }
    }

    private final class LoadRequest {
        public String path;
        public ImageView view;
        public int reqWidth;
        public int reqHeight;

        public LoadRequest(String path, int reqWidth, int reqHeight, ImageView view) {
            this.path = path;
            this.view = view;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }
    }
}
