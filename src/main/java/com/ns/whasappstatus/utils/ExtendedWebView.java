package com.ns.whasappstatus.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public final class ExtendedWebView extends WebView {

    /**
     * A negative direction asks about scrolling up and any other value asks about scrolling down.
     * With no scrollable range the answer is false. For example, with range 500 an offset of 499
     * already counts as the bottom.
     */
    public final boolean canScrollInDirection(int direction) {
        int offset = this.computeVerticalScrollOffset();
        int range = this.computeVerticalScrollRange() - this.computeVerticalScrollExtent();
        return range != 0 && (direction < 0 ? offset > 0 : offset < range - 1);
    }

    public ExtendedWebView(Context context) {
        super(context);

    }


    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
}
