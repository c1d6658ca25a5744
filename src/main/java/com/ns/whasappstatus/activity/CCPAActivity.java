/*
 * Lets the user choose between relevant and less relevant ads, kept as one boolean preference.
 * Each option writes its value, shows a toast and closes the screen. On open, updateConsentButtons
 * reads that preference and gives the chosen option the thick background and the other the plain
 * one. The theme, toolbar, up navigation and view cache work as in the other activities.
 */
package com.ns.whasappstatus.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ns.whasappstatus.utils.CommonUtils;
import com.ns.whasappstatus.utils.PreferenceHelper;
import com.whazappstatus.mage.R;

import java.util.HashMap;

public final class CCPAActivity extends AppCompatActivity {

    /**
     * Keyed by the boxed view id and created on first lookup.
     */
    private HashMap viewCache;

    // Highlights the option matching the saved consent.
    private final void updateConsentButtons() {
        // The default of true means that, before any choice is saved, the relevant-ads option
        // shows as selected.
        if(PreferenceHelper.Companion.getBoolean("SHOULD_SHOW_RELEVANT_AD_TO_CCPA_USER",true)) {


            ((LinearLayout) this.findCachedViewById(R.id.llRelevant)).setBackgroundResource(R.drawable.save_button_background_thick);
            ((LinearLayout) this.findCachedViewById(R.id.llLessRelevant)).setBackgroundResource(R.drawable.save_button_background);

        }
        else{

            ((LinearLayout) this.findCachedViewById(R.id.llRelevant)).setBackgroundResource(R.drawable.save_button_background);
            ((LinearLayout) this.findCachedViewById(R.id.llLessRelevant)).setBackgroundResource(R.drawable.save_button_background_thick);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(CommonUtils.Companion.getAppTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccpa);
        setTitle("California Consumer Privacy");
        // The toolbar must be installed before getSupportActionBar, or the next call would get
        // null.
        setSupportActionBar((Toolbar) findCachedViewById(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        ((LinearLayout) this.findCachedViewById(R.id.llRelevant)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {

                // The key here, in the other listener and in updateConsentButtons must match
                // exactly, or the saved choice and the highlight would disagree.
                PreferenceHelper.Companion.putBoolean("SHOULD_SHOW_RELEVANT_AD_TO_CCPA_USER",true);

                Toast.makeText(CCPAActivity.this, "User consent saved successfully.", Toast.LENGTH_LONG).show();

                // The screen closes right after saving, so the highlight is not redrawn here; the
                // next opening reads the new value.
                CCPAActivity.this.finish();
            }
        });
        ((LinearLayout) this.findCachedViewById(R.id.llLessRelevant)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {

                PreferenceHelper.Companion.putBoolean("SHOULD_SHOW_RELEVANT_AD_TO_CCPA_USER",false);

                Toast.makeText(CCPAActivity.this, "User consent saved successfully.", Toast.LENGTH_LONG).show();

                CCPAActivity.this.finish();
            }
        });
        // Runs once per creation and uses the same cached views that the listeners were attached
        // to.
        updateConsentButtons();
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
