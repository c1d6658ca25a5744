package com.ns.testsupport;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Keeps the ad requests the app makes, so tests can read their extras. */
@Implements(InterstitialAd.class)
public class RecordingInterstitialAd {

    public static final List<AdRequest> REQUESTS = new ArrayList<>();

    @Implementation
    protected void loadAd(AdRequest request) {
        REQUESTS.add(request);
    }

    /** The extras of the last request, or null when it had none. */
    public static android.os.Bundle lastExtras() {
        return REQUESTS.get(REQUESTS.size() - 1)
                .getNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class);
    }
}
