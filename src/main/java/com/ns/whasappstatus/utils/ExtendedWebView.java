package com.ns.whasappstatus.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public final class ExtendedWebView extends WebView {

    /**
     * A negative direction asks about scrolling left and any other value asks about scrolling
     * right. With no scrollable range the answer is false. For example, with range 500 an offset
     * of 499 already counts as the right edge.
     */
    public final boolean canScrollInDirection(int direction) {
        int offset = this.computeHorizontalScrollOffset();
        int range = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();
        return range != 0 && (direction < 0 ? offset > 0 : offset < range - 1);
    }

    public ExtendedWebView(Context context) {
        super(context);

    }


    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
}
