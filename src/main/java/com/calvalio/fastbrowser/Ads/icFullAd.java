/*
 * Loads an AdMob interstitial for a given unit, shows it the moment it loads, then reports back
 * through MyCallback. The listener's done flag is fresh for each loadInterstitialAd call and lets
 * the callback run at most once, whether the load fails or the shown ad closes. A static
 * connectivity check and a lazily created shared instance go with it.
 */
package com.calvalio.fastbrowser.Ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob interstitial: loads an ad, shows it as soon as it is loaded, and calls the callback once,
 * when the ad closes or when it fails to load.
 */
public class icFullAd {

    private static icFullAd instance;

    public static icFullAd getInstance() {
        if (instance == null) {
            instance = new icFullAd();
        }
        return instance;
    }

    public static boolean isInternetOn(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void loadInterstitialAd(Activity activity, String admobInterId, final MyCallback callback) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(admobInterId);
        interstitialAd.setAdListener(new AdListener() {
            boolean done = false;

            @Override
            public void onAdLoaded() {
                // Showing straight from the load callback means callers have no separate show
                // step.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                finish();
            }

            @Override
            public void onAdClosed() {
                finish();
            }

            // Both the failure and the close paths come here, so the caller continues exactly once
            // per load.
            private void finish() {
                if (!done) {
                    done = true;
                    callback.callbackCall();
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public interface MyCallback {
        void callbackCall();
    }
}
