package com.ns.whasappstatus.utils;

import android.view.View;

import com.bumptech.glide.Glide;

public final class ViewGlideHelper {


    public static AppRequestManager getRequestManager(View view) {
        // GeneratedAppGlideModuleImpl makes Glide build every request manager as an
        // AppRequestManager, so the cast holds.
        return (AppRequestManager) Glide.with(view);
    }
}
