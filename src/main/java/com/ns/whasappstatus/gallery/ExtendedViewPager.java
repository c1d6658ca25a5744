/*
 * ViewPager whose paging yields to TouchImageView pages: a true result from canScroll makes the
 * pager leave the drag to the image.
 */
package com.ns.whasappstatus.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A TouchImageView decides for itself whether it can still scroll
    @Override
    protected boolean canScroll(View child, boolean checkV, int dx, int x, int y) {
        if (child instanceof TouchImageView) {

            // Direction dx and checkV are not passed on; the image alone answers.
            return ((TouchImageView) child).canScrollContent();
        }

        return super.canScroll(child, checkV, dx, x, y);

    }


}
