/*
 * Static helpers that decode bitmaps from raw resources, paths and files, scale and circle-crop
 * them, and write them out as PNG files or bytes. decodeSampledFile reads the image bounds first,
 * picks an integer sample factor with calculateInSampleSize, then decodes for real. I/O failures
 * are printed and give null or no output; decodeSampledFile rethrows OutOfMemoryError, and
 * toPngBytes consumes its input by recycling it.
 */
package com.quavatro.infrastructure.util.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.quavatro.infrastructure.log.DLOG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * bitmap操作类
 */
public final class BitmapUtils {

    /**
     * Decodes at full size in ARGB_8888; inPurgeable and inInputShareable let the platform drop
     * the pixel data and re-decode it later. A failed close is only printed.
     */
    public static Bitmap decodeRawResource(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        Resources r = context.getResources();
        InputStream is = r.openRawResource(resId);
        Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * 从资源文件读取图片
     *
     * @param context
     * @param resId   资源id
     * @param width   长
     * @param height  宽
     * @return
     */
    public static BitmapDrawable decodeScaledDrawable(Context context,
                                                      int resId, int width, int height) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 halves memory compared with ARGB_8888 but drops alpha; the result is then
        // stretched to exactly width x height by scaleBitmap.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        Resources r = context.getResources();
        InputStream is = r.openRawResource(resId);
        Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(r, scaleBitmap(bmp, width,
                height));
    }

    /**
     * @param b 原图片
     * @param w width宽
     * @param h height长
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap b, int w, int h) {
        // Each axis is scaled on its own, so aspect ratio is not kept: a 200x100 bitmap asked for
        // 100x100 gets sx = 0.5 and sy = 1.0. A null b throws NullPointerException.
        Matrix m = new Matrix();
        float sx = (float) w / b.getWidth();
        float sy = (float) h / b.getHeight();
        m.postScale(sx, sy);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
                m, true);
    }

    /**
     * 本地图片转bitmap
     *
     * @param s
     * @return
     */
    public static Bitmap decodeFilePath(String s) {
        if (TextUtils.isEmpty(s))
            return null;
        File f = new File(s);
        return decodeFile(f);
    }

    /**
     * 本地图片转bitmap
     *
     * @param f
     * @return
     */
    public static Bitmap decodeFile(File f) {
        Bitmap b = null;
        FileInputStream in = null;
        try {
            // A missing file returns early, and in is still null in finally. BitmapFactory reports
            // an undecodable file as null, which is returned as is.
            if (!f.exists()) {
                return null;
            }
            in = new FileInputStream(f);
            b = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    public static void saveBitmapToPath(String path, Bitmap b) {

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            saveBitmapToFile(file, b);
        }
    }

    /**
     * 保存bitmap
     *
     * @param file
     * @param bitmap
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap) {

        // Any existing file is deleted first, then the bitmap is written as lossless PNG, where
        // the quality value has no effect. Exceptions are printed, not rethrown, so callers cannot
        // tell whether the write worked.
        if (file.exists())
            file.delete();
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isBitmapAlive(Bitmap point) {
        if (point == null || "".equals(point) || point.isRecycled()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the bounds from a bounds-only decode. Returns 1 if either requested size is zero or
     * negative or the image already fits. Otherwise it starts from the rounded ratio of the
     * shorter side to its requested size and raises it while the sampled pixel count exceeds twice
     * the requested area: 4000x3000 at 800x600 starts at round(3000/600) = 5, and 12,000,000 / 25
     * = 480,000 is under the 960,000 cap, so 5 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (reqHeight > 0 && reqWidth > 0 && (height > reqHeight || width > reqWidth)) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
            // For 1000x3000 at 500x500 the start is 2, and 750,000 exceeds the 500,000 cap, so it
            // rises to 3 (333,333). A start of 0, such as height 3000 against reqHeight 10000,
            // makes the float division infinite, so the loop still lifts it to at least 1.
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * 本地图片转bitmap
     *
     * @param path 图片路径
     */
    public static Bitmap decodeSampledFile(String path, int width, int height)
            throws Throwable {

        Bitmap bmp = null;
        int sampleSize = 0;// 压缩的比例
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds pass fills outWidth and outHeight without allocating pixels. If it fails
            // they are -1, the sample size stays 1, and the second pass returns null.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, options);
            // Calculate inSampleSize
            sampleSize = calculateInSampleSize(options, width, height);
            // Decode bitmap with inSampleSize set
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(path, options);
        } catch (Throwable e) {
            e.printStackTrace();
            DLOG.error();
            if (e instanceof OutOfMemoryError) {
                throw e;
            }
            bmp = null;
        }
        return bmp;
    }

    /**
     * 到PNG byte数组
     *
     * @param bitmap
     * @return
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream boutput = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, boutput);
        // The source is recycled right after compressing, so callers must not draw or reuse it
        // once this returns.
        bitmap.recycle();

        byte data[] = boutput.toByteArray();
        try {
            boutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 裁剪为居中的圆形图片
     *
     * @param bitmap
     * @return Bitmap
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        // Crops a square whose side is the shorter dimension. Taller images keep their top square
        // (rows 0 to width), and wider ones a horizontally centred square: 300x200 gives left =
        // 50, right = 250, and a 200x200 output with radius 100.
        if (bitmap != null) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();

            int left = 0;
            int top = 0;
            int right = width;
            int bottom = height;

            int dstLeft = 0;
            int dstTop = 0;
            int dstRight = width;
            int dstBottom = height;

            float roundPx;
            if (width <= height) {
                // Integer division, so a 201-pixel side gets a radius of 100.
                roundPx = width / 2;
                bottom = width;
                dstLeft = 0;
                dstTop = 0;
                dstRight = width;
                dstBottom = width;
            } else {
                roundPx = height / 2;
                left = (width - height) / 2;
                right = width - left;
                top = 0;
                dstLeft = 0;
                dstTop = 0;
                dstRight = height;
                dstBottom = height;
            }
            Bitmap output = null;
            try {
                output = Bitmap.createBitmap(dstRight - dstLeft, dstBottom
                        - dstTop, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(output);

                final Paint paint = new Paint();
                final Rect src = new Rect(left, top, right, bottom);
                final Rect dst = new Rect(dstLeft, dstTop, dstRight, dstBottom);
                final RectF rectf = new RectF(dst);
                paint.setAntiAlias(true);

                // Clears to transparent and draws a black disc (a rounded rectangle with radius
                // half the side). SRC_IN then keeps bitmap pixels only inside the disc, leaving
                // the corners transparent.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(Color.BLACK);
                canvas.drawRoundRect(rectf, roundPx, roundPx, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, src, dst, paint);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                output = null;
            }
            return output;
        }
        return null;
    }


    /**
     * 按高度缩放
     *
     * @param src
     * @param height
     * @return
     */
    public static Bitmap scaleToHeight(Bitmap src, int height) {
        // Derives width from height to keep the aspect ratio, truncating: 400x300 at height 150
        // gives (int)(150 * 1.333...) = 200.
        int width = (int) (height * ((float) src.getWidth() / src.getHeight()));
        return scaleBitmap(src, width, height);
    }
}
