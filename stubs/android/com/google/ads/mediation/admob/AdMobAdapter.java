// Stand-in for Google Mobile Ads' AdMob mediation adapter: only the key for its extras bundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
