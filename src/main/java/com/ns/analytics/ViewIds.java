package com.ns.analytics;

import com.whazappstatus.mage.R;

/** View ids this package's screens look up, under the names of the app's R.id. */
public final class ViewIds {
    public static final int toolbar = R.id.toolbar;

    private ViewIds() {
    }
}
