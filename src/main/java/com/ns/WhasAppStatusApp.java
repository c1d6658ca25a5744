/*
 * Keeps process-wide app setup and a single reusable full-screen interstitial ad. On start it
 * installs MultiDex, initialises preferences and the database, then initialises the ad SDK,
 * creates the interstitial and requests its first load. Screens register one
 * InterstitialAdListener through setAdListener and call showInterstitial; the ad's callbacks relay
 * load, failure and close events to that listener, and each close starts loading the next ad. Load
 * requests carry non-personalised or restricted-processing extras chosen from stored consent
 * preferences, and a shown-count and failure flag are shared as static state through
 * stateAccessor.
 */
package com.ns;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ns.database.DatabaseManager;
import com.ns.whasappstatus.utils.InterstitialAdListener;
import com.ns.whasappstatus.utils.PreferenceHelper;
import com.whazappstatus.mage.R;

public final class WhasAppStatusApp extends MultiDexApplication {

    /**
     * Incremented only when showInterstitial actually shows an ad and never reset here; being
     * static, it is shared across the process and read or written through stateAccessor.
     */
    private static int interstitialShownCount;
    /**
     * Set true by onAdFailedToLoad and cleared at the start of every loadAd call, so it describes
     * only the most recent load attempt.
     */
    private static boolean adLoadFailed;
    private final String TAG = "WhasAppStatusApp";
    private InterstitialAd interstitialAd;

    private InterstitialAdListener adListener;
    /**
     * The only StateAccessor instance, because its constructor is private; it gives other classes
     * read and write access to the two static fields.
     */
    public static final StateAccessor stateAccessor = new StateAccessor();

    public static final class StateAccessor {
        private StateAccessor() {
        }

        public final int getShownCount() {
            return interstitialShownCount;
        }

        public final void setShownCount(int count) {
            interstitialShownCount = count;
        }

        public final boolean isAdLoadFailed() {
            return adLoadFailed;
        }

        public final void setAdLoadFailed(boolean failed) {
            adLoadFailed = failed;
        }
    }

    /**
     * Each call builds a new InterstitialAd, replacing any previous one, and sets its unit id and
     * listener. It must run before loadAd, which requests nothing while interstitialAd is null.
     */
    private final void loadInterstitial() {
        this.interstitialAd = new InterstitialAd(this);
        InterstitialAd ad = this.interstitialAd;
        if (ad != null) {
            ad.setAdUnitId(getString(R.string.fullscreen_ad_id));
        }
        InterstitialAd listenedAd = this.interstitialAd;
        if (listenedAd != null) {
            listenedAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(TAG, "==========onAdFailedToLoad========");
                    WhasAppStatusApp.stateAccessor.setAdLoadFailed(true);
                    // The field is read when the callback fires, so the event goes to whichever
                    // listener is registered at that moment, not the one present at load time.
                    InterstitialAdListener listener = adListener;
                    if (listener != null) {
                        listener.onInterstitialFailedToLoad(errorCode);
                    }
                }

                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "==========onAdLoaded========");
                    InterstitialAdListener listener = adListener;
                    if (listener != null) {
                        listener.onInterstitialLoaded();
                    }
                }

                @Override
                public void onAdClosed() {
                    InterstitialAdListener listener = adListener;
                    if (listener != null) {
                        listener.onInterstitialClosed();
                    }
                    // prepare the next interstitial right away
                    WhasAppStatusApp.this.loadAd();
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installed in attachBaseContext so classes from secondary dex files can be loaded before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Preferences are initialised before loadAd runs below, because loadAd reads the consent
        // keys through PreferenceHelper.
        PreferenceHelper.Companion companion = PreferenceHelper.companion;
        Context applicationContext = getApplicationContext();
        companion.initPreferences(applicationContext);
        DatabaseManager databaseManager = DatabaseManager.instance;
        Context applicationContext2 = getApplicationContext();
        databaseManager.init(applicationContext2);
        try {
            MobileAds.initialize(this);
            loadInterstitial();
            loadAd();
        } catch (Exception e) {
        }

    }

    /**
     * Returns true only when an interstitial exists and has finished loading; the shown-count is
     * incremented just before show(). Otherwise it logs and returns false.
     */
    public final boolean showInterstitial() {
        boolean shown = false;
        if (this.interstitialAd != null) {
            InterstitialAd ad = this.interstitialAd;
            if (ad.isLoaded()) {
                interstitialShownCount++;
                ad.show();
                shown = true;
            }
        }
        if (!shown) {
            Log.d(this.TAG, "======admob The interstitial wasn't loaded yet=====");
        }
        return shown;
    }

    /**
     * Holds a single listener: a new one replaces the previous, and passing null stops all relays.
     */
    public final void setAdListener(InterstitialAdListener lifecycleListener) {
        this.adListener = null;
        this.adListener = lifecycleListener;
    }

    public final void loadAd() {
        // Cleared up front so a failure from an earlier attempt does not outlive a new request.
        adLoadFailed = false;
        if (this.interstitialAd != null) {
            InterstitialAd ad = this.interstitialAd;
            // A loaded ad is kept until it is shown rather than replaced; after it closes,
            // onAdClosed calls loadAd again for the next one.
            if (ad.isLoaded()) {
                Log.d(this.TAG, "===========Ignoring call to load ad, loading=======");
                return;
            } else if (ad.isLoading()) {
                Log.d(this.TAG, "===========Ignoring call to load ad, loading=======");
                return;
            }
        }
        Bundle bundle = new Bundle();
        String nonPersonalizedFlag = null;
        // consent value 3 asks for non-personalized ads
        if (PreferenceHelper.companion.getInt("ADMOB_USER_CONSENT", 1) != 2) {
            // Consent 1 (also the default when the key is unset), 2 or any other value adds no npa
            // entry.
            if (PreferenceHelper.companion.getInt("ADMOB_USER_CONSENT", 1) != 1 && PreferenceHelper.companion.getInt("ADMOB_USER_CONSENT", 1) == 3) {
                bundle.putString("npa", "1");
                nonPersonalizedFlag = "1";
            }
        }
        // The defaults of false and true mean a user with neither key stored gets no rdp entry.
        boolean isCcpaUser = PreferenceHelper.companion.getBoolean("IS_CCPA_USER", false);
        boolean showRelevantAds = PreferenceHelper.companion.getBoolean("SHOULD_SHOW_RELEVANT_AD_TO_CCPA_USER", true);
        Integer restrictedDataFlag = null;
        // CCPA users who opted out get restricted data processing
        if (isCcpaUser && !showRelevantAds) {
            restrictedDataFlag = 1;
            bundle.putInt("rdp", 1);
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        // The extras bundle is attached only when at least one flag is set; for example, consent 3
        // with an opted-out CCPA user sends npa "1" and rdp 1 together.
        AdRequest request = (nonPersonalizedFlag == null && restrictedDataFlag == null) ? builder.build() : builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        try {
            InterstitialAd ad = this.interstitialAd;
            if (ad != null) {
                ad.loadAd(request);
            }

        } catch (Exception e) {
        }
    }
}
