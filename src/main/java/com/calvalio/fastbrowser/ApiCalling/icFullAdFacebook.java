/*
 * Loads an Audience Network interstitial and shows it once loaded, like the AdMob version but with
 * its own MyCallback type. Each loadInterstitialAd call makes a new ad and listener. Their done
 * flag lets finish run once, destroying the ad and then invoking the callback.
 */
package com.calvalio.fastbrowser.ApiCalling;

import android.app.Activity;
import android.content.Context;

import com.calvalio.fastbrowser.Ads.icFullAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Audience Network interstitial: loads an ad, shows it as soon as it is loaded, and calls the
 * callback once, when the ad is dismissed, fails to load or cannot be shown.
 */
public class icFullAdFacebook {

    private static icFullAdFacebook instance;

    public static icFullAdFacebook getInstance() {
        if (instance == null) {
            instance = new icFullAdFacebook();
        }
        return instance;
    }

    /** The same connectivity check as the AdMob interstitial's. */
    public static boolean isInternetOn(Context context) {
        return icFullAd.isInternetOn(context);
    }

    public void loadInterstitialAd(Activity activity, String fbInterId, final MyCallback callback) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity, fbInterId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            // Shared by the error, dismiss and failed-show paths; only the first of them reaches
            // the callback.
            boolean done = false;

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                finish();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // show() returns false when the ad could not be displayed; finishing then keeps
                // the caller from waiting for a dismiss that never comes.
                if (!interstitialAd.show()) {
                    finish();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            private void finish() {
                if (!done) {
                    done = true;
                    // Destroyed before the callback, so code run by the callback starts after this
                    // ad is torn down.
                    interstitialAd.destroy();
                    callback.callbackCall();
                }
            }
        });
        interstitialAd.loadAd();
    }

    public interface MyCallback {
        void callbackCall();
    }
}
