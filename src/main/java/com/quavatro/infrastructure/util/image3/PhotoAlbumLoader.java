/*
 * Scans the device's image media store for JPEG and PNG files and groups them into albums.
 * loadAlbums calls onStart on the caller's thread, then runs a new AlbumQueryTask on a new thread,
 * which builds one album per bucket id plus a leading all-photos album holding every image. The
 * result is posted to the main thread through onLoaded; on any exception an empty list is posted
 * instead.
 */
package com.quavatro.infrastructure.util.image3;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.data.config.RT;
import com.quavatro.ui.dialog.pickimage.model.ImageTag;
import com.quavatro.ui.dialog.pickimage.model.PhotoAlbum;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * photo wall, load albums
 */
public final class PhotoAlbumLoader {
    /**
     * main handler, used to deliver results on the ui thread
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * context used to get the content resolver from.
     */
    private Context context;

    /**
     * onStart runs synchronously inside loadAlbums; onLoaded runs later on the main thread.
     */
    public interface AlbumCallback {
        void onStart();

        void onLoaded(ArrayList<PhotoAlbum> album);
    }

    /**
     * @param context used to get the content resolver from
     */
    public PhotoAlbumLoader(Context context) {
        this.context = context;
    }

    /**
     * load albums
     */
    public final void loadAlbums(AlbumCallback callback) {
        callback.onStart();
        // Each call gets its own task, so the albums list and all-photos album are not shared
        // between scans.
        new Thread(new AlbumQueryTask(callback)).start();
    }

    /**
     * load album runnable
     */
    final class AlbumQueryTask implements Runnable {
        private AlbumCallback callback = null;
        /**
         * cursor from media store
         */
        private Cursor cursor = null;
        /**
         * loaded albums
         */
        private ArrayList<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();
        PhotoAlbum allAlbum = new PhotoAlbum(RT.getString(R.string.userhome_allphotos));

        public AlbumQueryTask(AlbumCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void run() {
            final Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final ContentResolver contentresolver = context.getContentResolver();
            try {
                // Newest-modified rows come first, so each bucket's first row, which sets its
                // cover path and sortOrder, is its most recently modified image. A null cursor
                // makes moveToNext throw, which ends in the empty-list path.
                cursor = contentresolver.query(u, null,
                        MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                HashMap<String, PhotoAlbum> albummap = new HashMap<String, PhotoAlbum>();
                while (cursor.moveToNext()) {
                    String picpath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String album_nm = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                    // Keyed by bucket id, not name, so two buckets with the same display name stay
                    // separate albums.
                    if (!albummap.containsKey(album)) {
                        PhotoAlbum as = new PhotoAlbum();
                        as.title = album_nm;
                        as.imageCount++;
                        // A non-numeric id makes parseInt throw, which ends the whole scan;
                        // onLoaded then receives an empty list.
                        as.sortOrder = Integer.parseInt(id);
                        as.path = picpath;
                        ImageTag tag = new ImageTag(Integer.parseInt(id), picpath);
                        as.tags.add(tag);
                        // Every row's tag also goes into allAlbum, so it holds all scanned images
                        // in cursor order.
                        allAlbum.tags.add(tag);
                        allAlbum.imageCount++;
                        albummap.put(album, as);
                    } else {
                        PhotoAlbum as = albummap.get(album);
                        as.imageCount++;
                        ImageTag tag = new ImageTag(Integer.parseInt(id), picpath);
                        as.tags.add(tag);
                        allAlbum.tags.add(tag);
                        allAlbum.imageCount++;
                    }
                }
                // Order follows HashMap iteration, not the cursor's date order, so which album
                // comes first is not fixed.
                for (String key : albummap.keySet()) {
                    albums.add(albummap.get(key));
                }
                // the "all photos" album goes first and uses the first album's cover
                if (!CommonUtil.isListEmpty(albums)) {
                    // tags.get(0) exists because every album is created with one tag; allAlbum
                    // copies that tag's type and label.
                    allAlbum.sortOrder = albums.get(0).tags.get(0).type;
                    allAlbum.path = albums.get(0).tags.get(0).label;
                    // With no images the list stays empty and no all-photos album is added.
                    albums.add(0, allAlbum);
                }
                // callback
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(albums);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any failure, such as a query error, still calls onLoaded exactly once,
                        // with an empty list.
                        callback.onLoaded(new ArrayList<PhotoAlbum>());
                    }
                });
            } finally {
                if (cursor != null) {
                    // Closed after the result is posted; onLoaded gets only the built list, never
                    // the cursor.
                    cursor.close();
                }
            }
        }
    }
}
