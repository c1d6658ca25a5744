// Stand-in for Google Mobile Ads' (play-services-ads 19) MobileAds: nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
