/*
 * ViewDragHelper drives the drag: onInterceptTouchEvent records the down point and the scrollable
 * child, and DragCallback decides whether to capture the child, clamps it to the one axis and
 * direction, and records its offset and the fraction dragged. onDraw paints the mask from that
 * fraction, onLayout reapplies the offset, and on release the helper settles the child to 0 or to
 * the full size while computeScroll steps the animation. When the helper goes idle with the page
 * fully off, the enclosing activity is finished.
 */
package com.ns.whasappstatus.gw.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.ns.whasappstatus.gw.swipeback.util.ScrollableViewHelper;
import com.whazappstatus.mage.R;

/**
 * Lets the user drag its single child away in one direction (directionMode), dimming what lies
 * behind with a mask (maskAlpha) that fades as the page goes. Let go past swipeBackFactor of the
 * size, or flung that way, the page slides out and the activity finishes; otherwise it slides back.
 * A scrollable view inside (see ScrollableViewHelper) that can still scroll against the drag keeps
 * it. With isSwipeFromEdge the drag must start at the matching edge.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * These equal ViewDragHelper's edge flags, so directionMode can go straight to
     * setEdgeTrackingEnabled and isEdgeTouched and be tested as a bit mask for the drag ranges.
     */
    public static final int FROM_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int FROM_RIGHT = ViewDragHelper.EDGE_RIGHT;
    public static final int FROM_TOP = ViewDragHelper.EDGE_TOP;
    public static final int FROM_BOTTOM = ViewDragHelper.EDGE_BOTTOM;

    private final ViewDragHelper dragHelper;
    private int directionMode;
    private float swipeBackFactor;
    private int maskAlpha;
    private boolean isSwipeFromEdge;
    private View contentView;
    private View scrollableView;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to ask whether the scrollable child can
     * scroll at that point.
     */
    private float downX;
    private float downY;
    /**
     * Last offsets the drag gave the child, reapplied after each layout.
     */
    private int leftOffset;
    private int topOffset;
    /**
     * How far the child has been dragged, from 0 at rest to 1 fully off, on whichever axis is
     * larger.
     */
    private float swipeBackFraction;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this the mask would never be painted.
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeBackLayout);
        directionMode = a.getInt(R.styleable.SwipeBackLayout_directionMode, FROM_LEFT);
        swipeBackFactor = a.getFloat(R.styleable.SwipeBackLayout_swipeBackFactor, 0.5f);
        maskAlpha = a.getInt(R.styleable.SwipeBackLayout_maskAlpha, 125);
        isSwipeFromEdge = a.getBoolean(R.styleable.SwipeBackLayout_isSwipeFromEdge, false);
        a.recycle();
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(directionMode);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child can be captured by tryCaptureView.
        contentView = getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
            // The scrollable child is looked up once per gesture, at its down event.
            scrollableView = ScrollableViewHelper.findScrollableChild(this);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the move and up events of the gesture coming here.
        return true;
    }

    @Override
    public void computeScroll() {
        // True means the settle animation is still moving, so another frame is requested; once it
        // stops, onViewDragStateChanged sees STATE_IDLE.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /** A re-layout during a drag keeps the page where the finger put it. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentView != null) {
            contentView.offsetLeftAndRight(leftOffset);
            contentView.offsetTopAndBottom(topOffset);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: maskAlpha 125 with the page dragged 0.4 of the way gives alpha 75, and a page
        // fully off gives 0.
        canvas.drawARGB((int) (maskAlpha * (1 - swipeBackFraction)), 0, 0, 0);
    }

    private boolean canChildScrollAgainstDrag() {
        switch (directionMode) {
            case FROM_RIGHT:
                return ScrollableViewHelper.canScrollForwardAt(scrollableView, downX, downY, false);
            case FROM_TOP:
                return ScrollableViewHelper.canScrollUpAt(scrollableView, downX, downY, false);
            case FROM_BOTTOM:
                return ScrollableViewHelper.canScrollDownAt(scrollableView, downX, downY, false);
            default:
                // Also covers FROM_LEFT: a rightward drag competes with content that can still
                // scroll backward.
                return ScrollableViewHelper.canScrollBackwardAt(scrollableView, downX, downY, false);
        }
    }

    private void finishActivity() {
        Context context = getContext();
        // Unwraps wrapper contexts until an Activity is found; if none is, nothing is finished.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // The child is captured only when the content under the finger cannot scroll against
            // the drag and, with isSwipeFromEdge, the matching edge was touched.
            return child == contentView && !canChildScrollAgainstDrag()
                    && (!isSwipeFromEdge || dragHelper.isEdgeTouched(directionMode, pointerId));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A zero range for the unused axis keeps ViewDragHelper from treating drags on that
            // axis as candidates for capture.
            return (directionMode & (FROM_LEFT | FROM_RIGHT)) != 0 ? getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return (directionMode & (FROM_TOP | FROM_BOTTOM)) != 0 ? getHeight() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (directionMode == FROM_LEFT) {
                // Example for width 1080: a left of -30 becomes 0 and 1200 becomes 1080, so the
                // page moves only rightward and no further than off screen.
                return Math.max(0, Math.min(left, getWidth()));
            }
            if (directionMode == FROM_RIGHT) {
                return Math.max(-getWidth(), Math.min(left, 0));
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (directionMode == FROM_TOP) {
                return Math.max(0, Math.min(top, getHeight()));
            }
            if (directionMode == FROM_BOTTOM) {
                return Math.max(-getHeight(), Math.min(top, 0));
            }
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            leftOffset = left;
            topOffset = top;
            // Example: left 540 in a layout 1080 wide gives 0.5; a zero size counts as 0 so
            // nothing divides by zero.
            swipeBackFraction = Math.max(getWidth() > 0 ? Math.abs(left) / (float) getWidth() : 0,
                    getHeight() > 0 ? Math.abs(top) / (float) getHeight() : 0);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // The sign is turned so a positive velocity always points in the dismiss direction.
            float velocity = directionMode == FROM_LEFT ? xvel : directionMode == FROM_RIGHT ? -xvel
                    : directionMode == FROM_TOP ? yvel : -yvel;
            // Example with factor 0.5: a release at 0.3 returns to 0 unless the fling exceeds
            // twenty times the helper's minimum velocity.
            boolean swipeBack = swipeBackFraction >= swipeBackFactor || velocity > dragHelper.getMinVelocity() * 20;
            int finalLeft = 0;
            int finalTop = 0;
            if (swipeBack) {
                finalLeft = directionMode == FROM_LEFT ? getWidth() : directionMode == FROM_RIGHT ? -getWidth() : 0;
                finalTop = directionMode == FROM_TOP ? getHeight() : directionMode == FROM_BOTTOM ? -getHeight() : 0;
            }
            // Only starts the settle; computeScroll carries it on frame by frame.
            dragHelper.settleCapturedViewAt(finalLeft, finalTop);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Clamping caps the fraction at 1, so this is reached only when the settle ended with
            // the page fully off.
            if (state == ViewDragHelper.STATE_IDLE && swipeBackFraction >= 1f) {
                finishActivity();
            }
        }
    }
}
