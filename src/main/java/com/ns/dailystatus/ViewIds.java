package com.ns.dailystatus;

import com.whazappstatus.mage.R;

/** View ids this package's screens look up, under the names of the app's R.id. */
public final class ViewIds {
    public static final int tabs = R.id.tabs;
    public static final int tvNoDailyStatuses = R.id.tvNoDailyStatuses;

    private ViewIds() {
    }
}
