/*
 * Image view that shows a RotatableBitmap through a combined image matrix. A base matrix rotates,
 * fits and centers the bitmap in the view, and a supplementary matrix holds the user's pinch zoom
 * about the view center. setImageData defers itself until the view has a width; onLayout then
 * replays it and refits the base matrix on every layout. Two-finger moves scale the supplementary
 * matrix, limited by maxScale when zooming in and by a 0.6 floor when zooming out, and the
 * combined matrix is reapplied after each change.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.infrastructure.util.DeviceSdkUtil;
import com.quavatro.ui.widget.cropimage.RotatableBitmap;

public class ZoomImageView extends ImageView {
    /**
     * Zoom-in limit for suppMatrix, set in setImageData to ten times the larger bitmap-to-view
     * size ratio.
     */
    float maxScale;
    float scaledWidth;
    float scaledHeight;
    float lastTouchX;
    float lastTouchY;
    int touchMode;
    float lastSpacing;
    /**
     * Translation part of suppMatrix, refreshed after each zoom step and each base refit.
     */
    float translateX;
	float translateY;

    // The view's size from the most recent onLayout call.
    private int viewWidth;
    private int viewHeight;
    /**
     * Scale chosen by the last computeBaseMatrix; offsetX/Y below hold that call's centering
     * shift.
     */
    private float fitScale;
    private float offsetX;
    private float offsetY;
    // These matrices are used to move and zoom image.
    protected Matrix baseMatrix = new Matrix();
    protected Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch buffer reused by getMatrixValue, so a value read from it is only good until the next
     * call.
     */
    private final float[] matrixValues = new float[9];

    // The current bitmap being displayed.
    protected final RotatableBitmap bitmapHolder = new RotatableBitmap(null);

    /**
     * A setImageData call made before the view had a width; onLayout runs it once and clears it.
     */
    private Runnable pendingRunnable = null;
    Paint p = new Paint();

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            if (DeviceSdkUtil.hasHoneycomb()) {
                // Software layer when DeviceSdkUtil.hasHoneycomb reports true; an Error from the
                // call is printed and construction goes on.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (java.lang.Error error) {
            error.printStackTrace();
        }
        setScaleType(ScaleType.MATRIX);
    }


	private float getMatrixValue(Matrix matrix, int index) {
        matrix.getValues(matrixValues);
        return matrixValues[index];
    }

    private float getMatrixScale(Matrix matrix) {
        float scale = Math.abs(getMatrixValue(matrix, Matrix.MSCALE_X));

        // A 90-degree rotation leaves the x scale at 0, so the x skew magnitude stands in for the
        // scale.
        if (scale == 0) {
            return Math.abs(getMatrixValue(matrix, Matrix.MSKEW_X));
        }

        return scale;
    }

    private Matrix getDrawMatrix() {
        // Base first, then supplementary, so the zoom acts in view coordinates on the already
        // fitted image.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);

        return drawMatrix;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = (right - left);
        viewHeight = (bottom - top);

        if (pendingRunnable != null) {
            // Cleared before running, so if the replayed call still sees no width and queues
            // again, the new runnable is kept.
            Runnable r = pendingRunnable;
            pendingRunnable = null;
            r.run();
        }

        // Refitting on every layout recenters the image after a size change, while the zoom in
        // suppMatrix is kept.
        if (bitmapHolder.getBitmap() != null) {
            computeBaseMatrix(bitmapHolder, baseMatrix);
            setImageMatrix(getDrawMatrix());
        }
    }

    public final void setBitmap(Bitmap bitmap) {
        setImageData(new RotatableBitmap(bitmap), true);
    }

	public final void setImageData(final RotatableBitmap rotatable, final boolean resetSupp) {
        // Before the first layout the width is 0, so the call is stored and replayed from
        // onLayout.
        if (getWidth() <= 0) {
            pendingRunnable = new Runnable() {
                @Override
                public final void run() {
                    setImageData(rotatable, resetSupp);
                }
            };
        } else {
            if (rotatable.getBitmap() != null) {
                computeBaseMatrix(rotatable, baseMatrix);
                Bitmap bitmap = rotatable.getBitmap();
                int rotation = rotatable.getRotation();
                super.setImageBitmap(bitmap);

                Drawable drawable = getDrawable();
                if (drawable != null) {
                    drawable.setDither(true);
                }

                // The previous bitmap is recycled only when a different one replaces it, after the
                // view already points at the new one.
                Bitmap old = bitmapHolder.getBitmap();
                bitmapHolder.setBitmap(bitmap);
                bitmapHolder.setRotation(rotation);

                if ((old != null) && (old != bitmap)) {
                    old.recycle();
                }
            } else {
                baseMatrix.reset();
                setImageBitmap(null);
            }

            // Passing false keeps the current zoom across a bitmap change.
            if (resetSupp) {
                suppMatrix.reset();
            }
            setImageMatrix(getDrawMatrix());
            // For example, a 2000x1000 display size in a 500x500 view gives max(4, 2)*10 = 40;
            // with no bitmap the limit is 1.
            maxScale = bitmapHolder.getBitmap() == null ? 1f : Math.max((float) bitmapHolder.getDisplayWidth() / viewWidth, (float) bitmapHolder.getDisplayHeight() / viewHeight) * 10f;
        }
    }


    private void computeBaseMatrix(RotatableBitmap rotatable, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = rotatable.getDisplayWidth();
        float h = rotatable.getDisplayHeight();
        matrix.reset();
		// An axis smaller than the view is enlarged to the greater of 80% of the view or 1.25x; a
		// larger axis shrinks to fit. With a 1000 view, a 400 image gives max(2.0, 1.25)=2.0 and a
		// 1200 image gives 0.833.
		float widthScale = viewWidth > w ? Math.max(viewWidth * 0.8f / w, 1.25f) : viewWidth / w;
		float heightScale = viewHeight > h ? Math.max(viewHeight * 0.8f / h, 1.25f) : viewHeight / h;
        float scale = Math.min(widthScale, heightScale);
		fitScale = scale;
        // Rotation, then a uniform scale, then a shift that splits the leftover space evenly;
        // dw/dh go negative when the scaled image is larger than the view.
        matrix.postConcat(rotatable.getRotationMatrix());
        matrix.postScale(scale, scale);
        float dw = (viewWidth - (w * scale)) / 2f;
        float dh = (viewHeight - (h * scale)) / 2f;

        offsetX = dw;
        offsetY = dh;
        matrix.postTranslate(dw, dh);

		// Reads the current zoom's translation without changing suppMatrix.
		float[] values = new float[9];
		suppMatrix.getValues(values);
		translateX = values[Matrix.MTRANS_X];
		translateY = values[Matrix.MTRANS_Y];
		
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index, so ACTION_POINTER_DOWN matches for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch mode starts only when the second finger lands, recording the starting
                // finger spread.
                if (event.getPointerCount() == 2) {
                    touchMode = 2;
                    lastSpacing = getPointerSpacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 2) {
                    float newDist = getPointerSpacing(event);
                    // Ratio to the previous move, not to the start; for example, a spread of 300
                    // after 250 gives 1.2.
                    float scale = newDist / lastSpacing;

                    if (scale > 1) {
                        float currentScale = getMatrixScale(suppMatrix);
                        // Compares the scale from before this step with maxScale.
                        if (!(currentScale >= maxScale) && bitmapHolder.getBitmap() != null) {
                            float centerX = getWidth() / 2f;
                            float centerY = getHeight() / 2f;

							float[] values = new float[9];
							float[] newValues = new float[9];
							suppMatrix.getValues(values);
                            suppMatrix.postScale(scale, scale, centerX, centerY);
							suppMatrix.getValues(newValues);
							scaledWidth = scale * getWidth();
							scaledHeight = scale * getHeight();

							translateX = newValues[Matrix.MTRANS_X];
							translateY = newValues[Matrix.MTRANS_Y];

                            setImageMatrix(getDrawMatrix());
							invalidate();
                        }
					} else {
						// scaleR is the inverse, so 1/scaleR equals scale; the shrink is first
						// tried on a copy.
						float scaleR = 1.0f / scale;
						if (bitmapHolder.getBitmap() != null) {
							float centerX = getWidth() / 2f;
							float centerY = getHeight() / 2f;

							Matrix testMatrix = new Matrix(suppMatrix);
							testMatrix.postScale(1/scaleR, 1/scaleR, centerX, centerY);
							float[] values = new float[9];
							float[] newValues = new float[9];
							float[] newValues2 = new float[9];
							suppMatrix.getValues(values);
							testMatrix.getValues(newValues);

							// Do not shrink below the minimum scale
							float currentScale = getMatrixScale(testMatrix);
							// For example, a current zoom of 0.65 with a step of 0.9 would give
							// 0.585, so the step is dropped and the zoom stays.
							if (!(currentScale < 0.6f)) {
								suppMatrix.postScale(1/scaleR, 1/scaleR, centerX, centerY);

								setImageMatrix(getDrawMatrix());
								suppMatrix.getValues(newValues2);
								translateX = newValues2[Matrix.MTRANS_X];
								translateY = newValues2[Matrix.MTRANS_Y];
								invalidate();
							}
						}
					}
					
					
					// Updated even when a step was refused, so the next ratio is measured from the
					// current spread.
					lastSpacing = newDist;
				}
                break;
            // Any other action, including a finger lifting, ends pinch mode; zooming again needs a
            // fresh second finger.
            default:
                touchMode = 0;
                break;
        }

        lastTouchX = event.getX();
        lastTouchY = event.getY();

        // Always consumes the event so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Reads pointers 0 and 1; it is only called once pinch mode has begun with two fingers down.
     */
    private static float getPointerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

}
