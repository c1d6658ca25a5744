package com.ns.app;

import com.whazappstatus.mage.R;

/** View ids this package's screens look up, under the names of the app's R.id. */
public final class ViewIds {
    public static final int toolbar = R.id.toolbar;
    public static final int pbProgressBar = R.id.pbProgressBar;
    public static final int llRelevant = R.id.llRelevant;
    public static final int llLessRelevant = R.id.llLessRelevant;
    public static final int btnTurnOn = R.id.btnTurnOn;

    private ViewIds() {
    }
}
