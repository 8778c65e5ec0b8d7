// Stand-in for Google Mobile Ads' interstitial (the ad service is not served here and is not
// rebuilt): loads no network ad and logs each time it is asked to show.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial loadAd");
    }

    public void show(Activity activity) {
        Log.i("Ads", "interstitial show on " + activity.getClass().getSimpleName());
    }
}
