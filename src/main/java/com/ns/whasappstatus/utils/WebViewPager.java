/*
 * A ViewPager that lets an ExtendedWebView child decide whether a sideways drag scrolls the web
 * view or changes the page.
 */
package com.ns.whasappstatus.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class WebViewPager extends ViewPager {
    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    // Lets an embedded web view scroll horizontally before the pager takes over.
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ExtendedWebView) {
            // dx is the drag distance, positive when the finger moves right, so -dx asks about
            // scrolling left; checkV is not consulted here.
            return ((ExtendedWebView) v).canScrollInDirection(-dx);
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
}
