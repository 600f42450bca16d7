// The device's media store, as the host provides it under Robolectric (which has no media provider): a
// content provider at the "media" authority that keeps image rows (_id, _data, bucket_id,
// bucket_display_name, mime_type, date_modified) in memory, answers the app's queries, inserts and file
// opens, and lets a test play the gallery (a picture already on the device) or the camera (a picture
// written into the row that the app inserted before starting the capture).
package com.quavatro.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class HostMediaStore extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.TITLE};
    /** The rows, oldest first; each is the values of COLUMNS. */
    private static final List<Object[]> rows = new ArrayList<Object[]>();
    private static long nextId = 1;

    /** Registers the media store with the app's content resolver (once per test). */
    public static void install() {
        synchronized (rows) {
            rows.clear();
        }
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
    }

    private static File dir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return dir;
    }

    private static Object[] newRow(String title) {
        long id = nextId++;
        File file = new File(dir(), "IMG_" + id + ".jpg");
        return new Object[]{id, file.getPath(), 1L, "Camera", "image/jpeg", System.currentTimeMillis() / 1000, title};
    }

    /** A photo of one colour, as a camera writes it (JPEG). */
    public static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A picture already in the gallery; returns its file. */
    public static File addImage(byte[] jpeg) throws Exception {
        Object[] row = newRow("");
        write(new File((String) row[1]), jpeg);
        synchronized (rows) {
            rows.add(row);
        }
        return new File((String) row[1]);
    }

    /** The camera app: writes the picture taken into the row behind uri (the app's EXTRA_OUTPUT). */
    public static void capture(Uri uri, byte[] jpeg) throws Exception {
        write(new File((String) find(ContentUris.parseId(uri))[1]), jpeg);
    }

    /** The files of all rows (the gallery, pictures that the app saved included), oldest first. */
    public static List<File> files() {
        List<File> out = new ArrayList<File>();
        synchronized (rows) {
            for (Object[] row : rows) {
                out.add(new File((String) row[1]));
            }
        }
        return out;
    }

    private static void write(File file, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    private static Object[] find(long id) {
        synchronized (rows) {
            for (Object[] row : rows) {
                if ((Long) row[0] == id) {
                    return row;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        long id = isItem(uri) ? ContentUris.parseId(uri) : -1;
        synchronized (rows) {
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (id < 0 || (Long) rows.get(i)[0] == id) {
                    cursor.addRow(rows.get(i));
                }
            }
        }
        return cursor;
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Object[] row = newRow(values == null ? "" : values.getAsString(MediaStore.Images.Media.TITLE));
        synchronized (rows) {
            rows.add(row);
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (Long) row[0]);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (rows) {
            return rows.remove(find(ContentUris.parseId(uri))) ? 1 : 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Object[] row = find(ContentUris.parseId(uri));
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.parseMode(mode));
    }
}
