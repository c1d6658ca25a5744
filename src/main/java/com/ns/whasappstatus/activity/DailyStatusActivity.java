package com.ns.whasappstatus.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.ns.dailystatus.ui.DailyStatusFragment;
import com.ns.whasappstatus.uimodel.DailyStatusModel;
import com.ns.whasappstatus.utils.CommonUtils;
import com.whazappstatus.mage.R;

import java.util.HashMap;

/**
 * Hosts DailyStatusFragment and handles its tap and long-press callbacks.
 */
public final class DailyStatusActivity extends ConfigActivity implements DailyStatusFragment.StatusActionListener {

    private HashMap viewCache;

    /**
     * Null until onCreate places or finds the fragment. Both callbacks dereference it without a check.
     */
    public DailyStatusFragment dailyStatusFragment;

    // Places a new daily status fragment in the container.
    private final void showDailyStatusFragment() {
        this.dailyStatusFragment = DailyStatusFragment.companion.newInstance();
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, this.dailyStatusFragment);
        transaction.commit();
    }

    @Override
    public void onStatusLongPressed(DailyStatusModel dailyStatusModel, int position) {

        // The tap is handled only when both fragment checks pass. Otherwise it is dropped.
        if (this.dailyStatusFragment.isAdded()) {
            if (!this.dailyStatusFragment.isRemoving()) {
                // A long press always goes to selection, whether or not action mode is active.
                this.dailyStatusFragment.onStatusSelected(dailyStatusModel, position);
            }
        }

    }

    @Override
    public void onStatusOpened(DailyStatusModel dailyStatusModel, int position) {

        if (this.dailyStatusFragment.isAdded()) {
            if (!this.dailyStatusFragment.isRemoving()) {
                // While action mode is active, a tap changes the selection instead of
                // opening media.
                if (this.dailyStatusFragment.isActionModeActive()) {
                    this.dailyStatusFragment.onStatusSelected(dailyStatusModel, position);
                } else if (dailyStatusModel.getStatusUrl() != null) {
                    // Media type 1 opens as an image and 2 plays as a video. Other values and a
                    // null URL do nothing.
                    if (dailyStatusModel.getMediaType() == 1) {
                        CommonUtils.Companion.openImage(dailyStatusModel.getStatusUrl(), this);
                    } else if (dailyStatusModel.getMediaType() == 2) {
                        CommonUtils.Companion.playVideo(dailyStatusModel.getStatusUrl(), this);
                    }
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the layout picks it up.
        setTheme(CommonUtils.Companion.getAppTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_status);
        setTitle("Daily Statuses");
        setSupportActionBar((Toolbar) findCachedViewById(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        // Runs after the toolbar is set up, so the fragment goes into an already inflated
        // container. After a rotation the restored fragment stays, with its list.
        if (savedInstanceState == null) {
            this.showDailyStatusFragment();
        } else {
            this.dailyStatusFragment = (DailyStatusFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    // Caches view lookups by id.
    public View findCachedViewById(int id) {
        // A missing view is stored as null and looked up again on each call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
