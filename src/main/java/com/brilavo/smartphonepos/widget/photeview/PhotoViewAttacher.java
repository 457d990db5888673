/*
 * Keeps two matrices and draws their product. baseMatrix fits the drawable, centred, into the
 * view's padded area, and suppMatrix gathers the user's pinch scale and drag offset on top of it.
 * Each gesture changes only suppMatrix, then apply() pushes the product to the ImageView. update()
 * recomputes the fit and clears suppMatrix.
 */
package com.brilavo.smartphonepos.widget.photeview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch-zoom and drag for an ImageView: the picture is fitted to the view, then follows the
 * fingers; a double tap fits it again. update() refits after the drawable has changed.
 */
public class PhotoViewAttacher implements View.OnTouchListener {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final ImageView imageView;
    /**
     * This is the fit of the drawable into the view; suppMatrix holds the user's zoom and pan, and
     * drawMatrix is reused to carry their product to the view.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        // Scale stays between 1 and 4 times the fit. At scale 3.5, a factor of 1.5
                        // would give 5.25, so target is 4 and the factor applied becomes 4 / 3.5,
                        // about 1.14.
                        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                        factor = target / scale;
                        suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // dx and dy are the distance from the new touch position back to the last
                        // one, so they are negated to move the picture with the finger.
                        suppMatrix.postTranslate(-dx, -dy);
                        apply();
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        suppMatrix.reset();
                        apply();
                        return true;
                    }
                });
        update();
    }

    /**
     * Fits the current drawable into the view and drops any zoom.
     */
    public void update() {
        Drawable d = imageView.getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Before layout the view's sizes are 0, so the fit is skipped and baseMatrix stays
        // identity until update runs again.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // It is read from suppMatrix alone, so 1 means the fitted size; with no rotation applied,
        // MSCALE_X is the zoom factor.
        return values[Matrix.MSCALE_X];
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after baseMatrix, so the pinch focus and the pan are in
        // view pixels.
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // The gesture detector sits left of the ||, so it sees every event even when the scale
        // detector has already handled it.
        handled = gestureDetector.onTouchEvent(event) || handled;
        return handled;
    }
}
