/*
 * Shows a bitmap under a fixed, centered crop frame and lets the user pan, pinch-zoom and rotate
 * it. The image matrix is baseMatrix, which fits and centers the possibly rotated bitmap and is
 * rebuilt on layout and on each new bitmap, followed by supportMatrix, which accumulates gestures
 * and rotate calls. setCropBitmap defers itself until layout while the view has no width. onDraw
 * recomputes the frame from the view size and cropRatio, darkens everything outside it, and draws
 * dashed guides and a border; the getCrop accessors report that frame as of the last draw.
 */
package com.quavatro.ui.widget.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quavatro.infrastructure.util.DeviceSdkUtil;

public class DMCropImageView extends ImageView {
    /**
     * maxScale caps zoomInBy and is set in setCropBitmap; scaledWidth and scaledHeight are written
     * only by zoomInBy.
     */
    float maxScale, scaledWidth, scaledHeight;
    float lastX;
    float lastY;
    /**
     * 0 idle, 1 one-finger drag, 2 two-finger pinch; set in onTouchEvent.
     */
    int touchMode;
    /**
     * Finger distance at the previous pinch event; each move zooms by the new distance over this
     * value.
     */
    float lastDistance;
    /**
     * 裁剪框坐标
     */
    int cropLeft, cropRight, cropTop, cropBottom;

    /**
     * translate x and y
     */
    float translateX, translateY;

    /**
     * View宽高
     */
    private int viewWidth, viewHeight;
    private float fitScale; // scale from original size to fit VIEW_WIDTH x VIEW_HEIGHT
    private float offsetX, offsetY; // offset from original point to the center of the view
    /**
     * Rebuilt from scratch each time, so it never carries user changes.
     */
    protected Matrix baseMatrix = new Matrix();
    /**
     * User pan, zoom and rotation, applied after baseMatrix; reset only when setCropBitmap is
     * called with resetSupp true.
     */
    protected Matrix supportMatrix = new Matrix();
    /**
     * Returned by getDisplayMatrix and overwritten by its next call, so its result must not be
     * kept.
     */
    private final Matrix tmpMatrix = new Matrix();
    /**
     * Scratch buffer for getMatrixValue, avoiding an allocation per read.
     */
    private final float[] matrixValues = new float[9];

    /**
     * Same instance for the view's whole life; setCropBitmap swaps its bitmap and rotation instead
     * of replacing it.
     */
    protected final RotatableBitmap cropBitmap = new RotatableBitmap(null);
    /**
     * Holds only the latest deferred setCropBitmap call; a newer call before layout overwrites it.
     */
    private Runnable pendingLayoutTask = null;

    /**
     * Crop frame height as a fraction of its width; 1 gives a square frame.
     */
    private float cropRatio = 1.0F;

    private int cropWidth = 0;
    private int cropHeight = 0;
    private int cropOffsetX = 0;
    private int cropOffsetY = 0;
    Paint maskPaint = new Paint();

    private boolean showGuides = true;

    public DMCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 使用软件绘制层
        try {
            // Switches to software rendering when DeviceSdkUtil allows; an Error raised here is
            // printed and construction continues.
            if (DeviceSdkUtil.supportsLayerType()) {
                this.setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Error e) {
            e.printStackTrace();
        }

        // 画笔
        borderPaint = new Paint();
        borderPaint.setColor(0xFFFFFFFF);
        // lineWidth is already 1 here: all field initializers run before the constructor body,
        // whatever their position in the class.
        borderPaint.setStrokeWidth(lineWidth);

        // 虚线画笔
        guidePaint = new Paint();
        guidePaint.setStyle(Paint.Style.STROKE);

        // Alternating 5 px dashes and 5 px gaps, starting 1 px into the pattern.
        DashPathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);

        guidePaint.setAntiAlias(true);

        guidePaint.setPathEffect(effect);
        guidePaint.setColor(0xFFFFFFFF);
        guidePaint.setStrokeWidth(2.5f);

        // MATRIX makes setImageMatrix control placement; with other scale types ImageView computes
        // its own.
        setScaleType(ScaleType.MATRIX);
    }

    private float getMatrixValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    /**
     * Get current scale.
     *
     * @param matrix the matrix
     * @return the scale
     */
    private float getMatrixScale(Matrix matrix) {
        float scale = Math.abs(getMatrixValue(matrix, Matrix.MSCALE_X));
        // A 90° rotation leaves MSCALE_X at 0, so the skew entry supplies the magnitude: rotation
        // 90 with scale 2 gives MSCALE_X 0 and MSKEW_X −2, returning 2.
        if (scale == 0) {
            scale = Math.abs(getMatrixValue(matrix, Matrix.MSKEW_X));
        }
        return scale;
    }

    private Matrix getDisplayMatrix() {
        // Base first, then support, so gestures act in view coordinates on the already fitted
        // image.
        tmpMatrix.set(baseMatrix);
        tmpMatrix.postConcat(supportMatrix);
        return tmpMatrix;
    }

    public final void rotate(int rotate) {
        Bitmap bmp = cropBitmap.getBitmap();
        if (bmp != null) {
            // Rotation goes into supportMatrix around the view center, so it combines with pan and
            // zoom and survives relayout; cropBitmap's rotation and display size stay unchanged.
            supportMatrix.postRotate(rotate, getWidth() / 2, getHeight() / 2);
            setImageMatrix(getDisplayMatrix());
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stored for setCropBitmap's maxScale and onDraw's mask clip.
        viewWidth = right - left;
        viewHeight = bottom - top;
        final Runnable r = pendingLayoutTask;
        if (r != null) {
            // Cleared before running so the task can queue itself again if the width is still 0.
            pendingLayoutTask = null;
            r.run();
        }
        Bitmap bmp = cropBitmap.getBitmap();
        if (bmp != null) {
            // Refitting on every layout keeps the image centered after size changes; supportMatrix
            // is left as it is.
            computeBaseMatrix(cropBitmap, baseMatrix);
            setImageMatrix(getDisplayMatrix());
        }
    }

    // setBitmap的真正实现. 因为cropView的width或height有可能是0, 不能保证在之后逻辑能正常处理, 故在此副本中, 检查是否是0, 若是0则放入pendingLayoutTask
    // runnable, 等到onLayout时调用.
    public final void setBitmap(Bitmap bitmap) {
        setCropBitmap(new RotatableBitmap(bitmap), true);
    }

    public final void setCropBitmap(final RotatableBitmap bmp, final boolean resetSupp) {
        // Fitting against a zero width would give a fit scale of 0, so the call is replayed from
        // onLayout with the same arguments.
        if (getWidth() <= 0) {
            pendingLayoutTask = new Runnable() {
                public void run() {
                    setCropBitmap(bmp, resetSupp);
                }
            };
        } else {
            if (bmp.getBitmap() != null) {
                computeBaseMatrix(bmp, baseMatrix);
                Bitmap newBitmap = bmp.getBitmap();
                int rotation = bmp.getRotation();

                // init shader
                super.setImageBitmap(newBitmap);
                Drawable d = getDrawable();
                if (d != null)
                    d.setDither(true);

                // The previous bitmap is recycled once replaced, so callers must not use a bitmap
                // after passing a different one in.
                Bitmap old = cropBitmap.getBitmap();
                cropBitmap.setBitmap(newBitmap);
                cropBitmap.setRotation(rotation);

                if (old != null && old != newBitmap) {
                    old.recycle();
                }
            } else {
                // A null bitmap clears the image and the base matrix; maxScale then falls back to
                // 1.
                baseMatrix.reset();
                setImageBitmap(null);
            }
            // false keeps the user's pan, zoom and rotation across the new bitmap.
            if (resetSupp) {
                supportMatrix.reset();
            }
            // After this, maxScale becomes ten times the larger display-to-view ratio: a 2000×1000
            // bitmap in a 1000×1000 view allows support zoom up to max(2, 1) × 10 = 20.
            setImageMatrix(getDisplayMatrix());
            // 最大缩放比例
            maxScale = (cropBitmap.getBitmap() == null) ? 1F : Math.max((float) cropBitmap.getDisplayWidth() / viewWidth,
                    (float) cropBitmap.getDisplayHeight() / viewHeight) * 10;
        }
    }

    private void computeBaseMatrix(RotatableBitmap bmp, Matrix m) {
        // Reads the live size rather than the viewWidth and viewHeight fields, which these locals
        // shadow.
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        // Display size swaps width and height for 90° and 270° rotations, so fitting uses the
        // rotated shape.
        float w = bmp.getDisplayWidth();
        // Per axis, a smaller image is enlarged by at least 1.25 and a larger one shrunk to fit,
        // and the smaller factor wins: view 1000×800 with image 500×1000 gives max(1.6, 1.25) =
        // 1.6 and 800 / 1000 = 0.8, so 0.8.
        float h = bmp.getDisplayHeight();

        // Compute base matrix. Adjust image to fit view, if necessary
        m.reset();

        // Compute fit scale
        fitScale = Math.min(viewWidth > w ? Math.max(viewWidth * 0.8F / w, 1.25F) : viewWidth / w,
                viewHeight > h ? Math.max(viewHeight * 0.8F / h, 1.25F) : viewHeight / h);

        // apply rotation
        m.postConcat(bmp.getRotationMatrix());

        // scale to fit the view size
        m.postScale(fitScale, fitScale);

        // Compute offset to put image in center of view
        offsetX = (viewWidth - fitScale * w) / 2;
        // Continuing that example, the offsets are (1000 − 400) / 2 = 300 and (800 − 800) / 2 = 0.
        offsetY = (viewHeight - fitScale * h) / 2;

        // move the image into center of view
        m.postTranslate(offsetX, offsetY);

        // Record translation of the support matrix
        float[] value = new float[9];
        // Only copies supportMatrix's current translation into translateX and translateY; the
        // support matrix itself is untouched.
        supportMatrix.getValues(value);
        translateX = value[Matrix.MTRANS_X];
        translateY = value[Matrix.MTRANS_Y];
    }

    // scale图像到指定的级别
    private void zoomInBy(float by) {
        // The cap is checked before scaling, so one step can pass maxScale: at 19 with a cap of
        // 20, a 1.25 step reaches 23.75.
        float currentScale = getMatrixScale(supportMatrix);
        if (currentScale >= maxScale) {
            return;
        }
        if (cropBitmap.getBitmap() == null)
            return;

        // Remember scale by current view center
        float centerX = getWidth() / 2F;
        float centerY = getHeight() / 2F;

        float[] v = new float[9];
        supportMatrix.getValues(v);
        // An alias, not a copy: the scale below changes supportMatrix directly.
        Matrix matrix = supportMatrix;

        // Scaling about the view center keeps the point under the center fixed.
        matrix.postScale(by, by, centerX, centerY);

        matrix.getValues(v);

        // Derived from the view size and this single step's factor, not from the accumulated zoom.
        scaledWidth = getWidth() * by;
        scaledHeight = getHeight() * by;

        translateX = v[Matrix.MTRANS_X];
        translateY = v[Matrix.MTRANS_Y];

        // handle translation
        setImageMatrix(getDisplayMatrix());

        DMCropImageView.this.invalidate();
    }

    private void zoomOutBy(float by) {

        if (cropBitmap.getBitmap() == null)
            return;


        // Remember scale by current view center
        float centerX = getWidth() / 2F;
        float centerY = getHeight() / 2F;

        // Tried on a copy so that a rejected step leaves supportMatrix unchanged.
        Matrix matrix = new Matrix(supportMatrix);
        matrix.postScale(1 / by, 1 / by, centerX, centerY);

        float[] v1, v2;
        v1 = new float[9];
        v2 = new float[9];

        supportMatrix.getValues(v1);
        matrix.getValues(v2);

        // Floor of 0.6 on the support scale: from 0.8 a 1.25 step gives 0.64 and is applied; from
        // 0.7 it would give 0.56 and is skipped.
        float scale = getMatrixScale(matrix);

        // 缩放最小时，不再缩放
        if (scale < 0.60F) {
            return;
        }

        supportMatrix.postScale(1 / by, 1 / by, centerX, centerY);

        // handle translation
        setImageMatrix(getDisplayMatrix());

        float[] v = new float[9];
        supportMatrix.getValues(v);

        translateX = v[Matrix.MTRANS_X];
        translateY = v[Matrix.MTRANS_Y];

        DMCropImageView.this.invalidate();
    }

    public final void zoomIn() {
        // Fixed 25% step; zoomOut divides by the same factor.
        zoomInBy(1.25F);
    }

    public final void zoomOut() {
        zoomOutBy(1.25F);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Local copies of MotionEvent's action codes; the 0xFF mask below strips the pointer
        // index, so a second finger's down still reads as 5.
        final int ACTION_DOWN = 0;
        final int ACTION_UP = 1;
        final int ACTION_POINTER_DOWN = 5;
        final int ACTION_MOVE = 2;

        switch (event.getAction() & 0xFF) {
            case ACTION_DOWN:
                touchMode = 1;
                break;
            case ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    touchMode = 2;
                    lastDistance = getPointerDistance(event);
                }
                break;
            // Any other action, including a second finger lifting, ends the gesture with touchMode
            // 0 until the next first-finger down.
            case ACTION_UP:
            default:
                touchMode = 0;
                break;
            case ACTION_MOVE:
                // Move as one finger
                if (touchMode == 1) {
                    float currentX = event.getX();
                    float currentY = event.getY();
                    // Deltas from the previous event's position, since lastX and lastY are updated
                    // after every event.
                    float deltaX = currentX - lastX;
                    float deltaY = currentY - lastY;

                    supportMatrix.preTranslate(0, 0);
                    supportMatrix.postTranslate(deltaX, deltaY);

                    // Values
                    float[] values = new float[9];
                    supportMatrix.getValues(values);

                    // Set values
                    translateX = values[Matrix.MTRANS_X];
                    translateY = values[Matrix.MTRANS_Y];
                    DMCropImageView.this.invalidate();

                    // handle translation
                    setImageMatrix(getDisplayMatrix());
                } else if (touchMode == 2) {
                    // Calculate the pinch scale factor
                    float newDistance = getPointerDistance(event);
                    // Ratio of finger distances between events: 200 to 250 px gives 1.25 and zooms
                    // in by it; 250 to 200 gives 0.8, zooming out by 1 / 0.8 = 1.25.
                    float pinchedScale = newDistance / lastDistance;

                    if (pinchedScale > 1) {
                        zoomInBy(pinchedScale);
                    } else {
                        zoomOutBy(1 / pinchedScale);
                    }
                    lastDistance = newDistance;
                }
                break;
        }
        // Recorded for every action, so a drag measures its first delta from the touch-down point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * Distance between pointers 0 and 1; used only while at least two pointers are down.
     */
    private static float getPointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Border offset in pixels, also used as the border paint's stroke width.
     */
    int lineWidth = 1;
    private Paint borderPaint;
    private Paint guidePaint;

    public final void setDefaultCropRatio() {
        // Frame height becomes 0.58 of its width; postInvalidate allows calling this from a non-UI
        // thread.
        cropRatio = 0.58F;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        super.onDraw(canvas);

        // Frame geometry is recomputed on every draw: a 1000×1200 view with ratio 1 gives an
        // 800×800 frame from (100, 200) to (900, 1000).
        cropWidth = (int) (getWidth() * 0.8F);

        // Max height of crop
        cropHeight = (int) (cropWidth * cropRatio);

        // 居中计算
        cropOffsetX = (getWidth() - cropWidth) / 2;
        cropOffsetY = (getHeight() - cropHeight) / 2;

        maskPaint.setColor(0xFFFFFF00);
        maskPaint.setStrokeWidth(20);

        cropLeft = cropOffsetX;
        cropTop = cropOffsetY;

        cropRight = cropLeft + cropWidth;
        cropBottom = cropTop + cropHeight;

        // 裁剪框外绘制半透明遮罩
        canvas.clipRect(cropLeft, cropTop, cropRight, cropBottom, Region.Op.DIFFERENCE);
        // With the DIFFERENCE clip above, the fill covers only the view area outside the frame;
        // restore then drops the clip, so the lines below draw anywhere.
        canvas.clipRect(0, 0, viewWidth, viewHeight);
        // Alpha 0xCF of 0xFF leaves the image faintly visible around the frame.
        canvas.drawColor(0xCF000000);
        canvas.restore();

        if (showGuides) {
            // Two dashed lines across the full width: for a frame top of 200 they fall at y 240
            // and 440.
            double ratio = 1.2;

            canvas.drawLine(0, (int) (cropTop * ratio), this.getMeasuredWidth(), (int) (cropTop * ratio), guidePaint);
            canvas.drawLine(0, (int) (cropTop * ratio) + 200, this.getMeasuredWidth(), (int) (cropTop * ratio) + 200, guidePaint);
        }

        // Draw the line to mark crop rect
        canvas.drawLine(cropLeft - lineWidth, cropTop - lineWidth, cropLeft - lineWidth, cropBottom + 0, borderPaint);
        // With the left line before it, the border sits lineWidth outside the frame on the left
        // and top but on the frame edge at the right and bottom.
        canvas.drawLine(cropLeft - lineWidth, cropTop - lineWidth, cropRight + 0, cropTop - lineWidth, borderPaint);
        canvas.drawLine(cropRight + 0, cropTop - lineWidth, cropRight + 0, cropBottom + 0, borderPaint);
        canvas.drawLine(cropRight + 0, cropBottom + 0, cropLeft - lineWidth, cropBottom + 0, borderPaint);
    }

    public final void hideGuides() {
        showGuides = false;
        // Only turns guides off; the next frame draws without them.
        this.invalidate();
    }

    public final int getCropLeft() {
        // Crop coordinates are view pixels from the last onDraw and are 0 before the first draw.
        return cropLeft;
    }

    public final int getCropRight() {
        return cropRight;
    }

    public final int getCropTop() {
        return cropTop;
    }

    public final int getCropBottom() {
        return cropBottom;
    }
}
