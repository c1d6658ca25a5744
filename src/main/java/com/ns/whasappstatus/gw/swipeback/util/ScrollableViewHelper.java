/*
 * Decides whether a touch point lies on a scrollable view and whether that view can still move in
 * a given direction, so that gesture handling can leave the touch to the inner view.
 * findScrollableChild searches a view tree for the first visible view of a known scrollable type.
 * Each canScroll*At method first checks the touch against that view's global visible rectangle and
 * only then asks ViewCompat about the scroll direction. When the view is null or the touch falls
 * outside it, the method returns the caller's default.
 */
package com.ns.whasappstatus.gw.swipeback.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * 获取可滑动的View，判断可滑动View是否可滚动
 */
public class ScrollableViewHelper {

    /**
     * 是否可以向下滚动
     *
     * @param touchX 手指x轴坐标
     * @param touchY 手指y轴坐标
     */
    public static boolean canScrollDownAt(View scrollableView, float touchX, float touchY, boolean defValue) {
        // The view's scroll state counts only when the touch lands on its visible area. Direction
        // 1 asks whether content remains below, so a list already scrolled to its bottom returns
        // false.
        if (scrollableView != null && isPointInView(scrollableView, touchX, touchY)) {
            return ViewCompat.canScrollVertically(scrollableView, 1);
        }

        return defValue;
    }

    /**
     * 水平方向是否可以向前(左)滚动
     *
     * @param touchX 手指x轴坐标
     * @param touchY 手指y轴坐标
     */
    public static boolean canScrollForwardAt(View scrollableView, float touchX, float touchY, boolean defValue) {
        if (scrollableView != null && isPointInView(scrollableView, touchX, touchY)) {
            // A positive horizontal direction asks whether content remains beyond the right edge.
            return ViewCompat.canScrollHorizontally(scrollableView, 1);
        }

        return defValue;
    }

    /**
     * 水平方向是否可以向后(右)滚动
     *
     * @param touchX 手指x轴坐标
     * @param touchY 手指y轴坐标
     */
    public static boolean canScrollBackwardAt(View scrollableView, float touchX, float touchY, boolean defValue) {
        if (scrollableView != null && isPointInView(scrollableView, touchX, touchY)) {
            // A negative horizontal direction asks whether content remains beyond the left edge,
            // so a view scrolled fully to the start returns false.
            return ViewCompat.canScrollHorizontally(scrollableView, -1);
        }

        return defValue;
    }

    /**
     * 是否可以向上滚动
     *
     * @param touchX 手指x轴坐标
     * @param touchY 手指y轴坐标
     */
    public static boolean canScrollUpAt(View scrollableView, float touchX, float touchY, boolean defValue) {
        if (scrollableView != null && isPointInView(scrollableView, touchX, touchY)) {
            // Direction -1 returns false once the view is at its top.
            return ViewCompat.canScrollVertically(scrollableView, -1);
        }

        return defValue;
    }

    /**
     * 遍历ViewGroup中含有可以滑动的View
     *
     * @param parent 父View
     */
    public static View findScrollableChild(ViewGroup parent) {
        // Depth-first, pre-order search in which the first match ends it. A scrollable parent
        // therefore wins over any scrollable view nested inside it. INVISIBLE or GONE children are
        // skipped along with their whole subtrees, and null comes back when nothing matches.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if (child.getVisibility() == View.VISIBLE) {
                // list is a kind of scrollable views
                if (isScrollableView(child)) {
                    return child;
                }

                // check children
                if (child instanceof ViewGroup) {
                    View scrollable = findScrollableChild((ViewGroup) child);
                    if (scrollable != null) {
                        return scrollable;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 判断给出的View是否可以滑动
     *
     * @param view 判断的view
     */
    public static boolean isScrollableView(View view) {

        // This is a type test only, and subclasses also match, e.g. ListView and GridView through
        // AbsListView. A matched view may still have nothing to scroll, which the canScroll*At
        // methods check separately.
        return view instanceof ScrollView
                || view instanceof HorizontalScrollView
                || view instanceof NestedScrollView
                || view instanceof AbsListView
                || view instanceof RecyclerView
                || view instanceof ViewPager
                || view instanceof WebView;

    }

    /**
     * 判断手指的坐标是否在给出的View上
     *
     * @param touchX 手指x轴坐标
     * @param touchY 手指y轴坐标
     * @param view   预判的View
     */
    public static boolean isPointInView(View view, float touchX, float touchY) {
        // The touch coordinates must be in the same global frame that getGlobalVisibleRect fills,
        // not local to some child view.
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // The casts truncate, so 99.7 becomes 99. Rect.contains includes left and top but excludes
        // right and bottom, so for a rectangle from 0 to 100 the x value 100 is outside.
        return rect.contains((int) touchX, (int) touchY);
    }

}
