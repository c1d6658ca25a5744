/*
 * Three matrices combine into the one drawn: baseMatrix fits the image into the padded view,
 * zoomMatrix gathers the user's pinch, double-tap and pan changes, and drawMatrix is their product
 * handed to setImageMatrix. scale tracks the zoom that zoomMatrix applies, clamped between 1 and
 * MAX_SCALE, and decides whether a drag pans the image. Every change passes through applyMatrix,
 * which folds an edge correction back into zoomMatrix so the next gesture starts from the
 * corrected place. A new drawable or a new view size resets the zoom.
 */
package com.ns.whasappstatus.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.ns.whasappstatus.gw.swipeback.SwipeBackLayout;

/**
 * An ImageView that fits its image and lets the user zoom it (pinch, or double-tap for 2x and
 * back) and pan it while zoomed. While zoomed, or during a pinch, the swipe-back layout and the
 * pager above it keep their hands off the drag.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Zoom relative to the fitted image; 1 means not zoomed, and it never leaves the range 1 to
     * MAX_SCALE.
     */
    private float scale = 1f;
    private SwipeBackLayout swipeBackLayout;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes the GestureDetector go on to report scrolls and
                // double taps for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // distanceX and distanceY are the previous point minus the current one, so
                    // they are negated to move the image with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setSwipeBackLayout(SwipeBackLayout swipeBackLayout) {
        this.swipeBackLayout = swipeBackLayout;
    }

    /** True while the image is zoomed in, so a drag pans the image instead of turning the page. */
    public boolean canScrollContent() {
        return scale > 1f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before the fields exist.
        if (zoomMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Asking the layout not to intercept also passes the request up to its parents, so the
        // pager stops taking the drag too.
        if (swipeBackLayout != null && (scale > 1f || event.getPointerCount() > 1)) {
            swipeBackLayout.requestDisallowInterceptTouchEvent(true);
        }
        // Consumes every event so this view keeps getting the rest of the gesture.
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The factor is recomputed from the clamped scale, so the matrix gets only the change
        // still allowed: at scale 3 a factor of 2 gives 6, clamped to 4, so the matrix is scaled
        // by 4/3.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = newScale / scale;
        scale = newScale;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, an image without intrinsic size, or a view not yet laid out,
        // baseMatrix stays the identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Keeps the zoomed image over the whole view, or centred where it is smaller than the view. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            // The image is measured with the uncorrected matrix first, and the correction goes
            // into zoomMatrix so later pans build on it.
            zoomMatrix.postTranslate(correction(rect.left, rect.right, width), correction(rect.top, rect.bottom, height));
        }
        // Rebuilt after the correction so the matrix set on the view includes it.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    /**
     * Example for a view 1000 wide: an image spanning 200 to 800 fits, giving (1000 - 600) / 2 -
     * 200 = 0; one spanning 100 to 2100 is wider and starts inside the view, giving -100; one
     * spanning -1500 to 500 leaves a gap on the right, giving 500.
     */
    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
