package com.ns.whasappstatus.utils;

import android.view.View;

/**
 * The app's Glide entry point; it hands out the AppRequestManager of the view's screen.
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static AppRequestManager with(View view) {
        return ViewGlideHelper.getRequestManager(view);
    }
}
