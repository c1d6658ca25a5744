/*
 * ImageView that lays itself out as a square, taking its side from whatever width the parent's
 * width spec yields.
 */
package com.ns.whasappstatus.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class DynamicImageView extends ImageView {

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Keeps the view square: the height always follows the measured width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring through super first fills getMeasuredWidth; the height it computed is then
        // discarded in favour of the width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
