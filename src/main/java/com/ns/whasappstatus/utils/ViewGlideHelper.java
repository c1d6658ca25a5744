package com.ns.whasappstatus.utils;

import android.view.View;

public final class ViewGlideHelper {


    public static AppRequestManager getRequestManager(View view) {
        // The cast throws ClassCastException unless the returned object is an AppRequestManager.
        AppRequestManager manger = (AppRequestManager) e.a.a.e_2.a(view);
        return manger;
    }
}
