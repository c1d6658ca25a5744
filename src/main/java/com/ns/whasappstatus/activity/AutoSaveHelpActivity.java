/*
 * Help screen with a themed toolbar and a button that asks AutoStartHelper to open the device's
 * auto-start settings. When that call returns false, it shows a long toast instead. Up navigation
 * goes through onBackPressed, and views are looked up through a per-activity id cache.
 */
package com.ns.whasappstatus.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ns.whasappstatus.utils.AutoStartHelper;
import com.ns.whasappstatus.utils.CommonUtils;
import com.whazappstatus.mage.R;

import java.util.HashMap;

public final class AutoSaveHelpActivity extends AppCompatActivity {

    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate so that it applies to the views the layout
        // inflates.
        setTheme(CommonUtils.Companion.getAppTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_save_help);
        setTitle("Help");
        setSupportActionBar((Toolbar) findCachedViewById(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();

        // Non-null only because setSupportActionBar has just installed the toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((TextView) this.findCachedViewById(R.id.btnTurnOn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {

                if (!AutoStartHelper.Companion.getInstance().openAutoStartSettings(AutoSaveHelpActivity.this)) {
                    Toast.makeText(AutoSaveHelpActivity.this, "We are not able to find auto start, may be not required in your device", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
        }

        // Still passes to super after handling home, so the default handling also runs.
        return super.onOptionsItemSelected(item);
    }

    // Caches view lookups by id.
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null from findViewById is also stored, but get then returns null again, so a missing
        // view is looked up anew on each call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
