package com.ns.dailystatus.ui;

import com.ns.whasappstatus.uimodel.DailyStatusModel;

/**
 * Taps on a daily status cell, as DailyStatusAdapter reports them. DailyStatusFragment's own
 * StatusActionListener extends this and hands a tap on to onStatusOpened and a long-press to
 * onStatusLongPressed.
 */
public interface StatusActionListener {
    void onStatusClick(DailyStatusModel dailyStatusModel, int position);

    void onStatusLongClick(DailyStatusModel dailyStatusModel, int position);
}
