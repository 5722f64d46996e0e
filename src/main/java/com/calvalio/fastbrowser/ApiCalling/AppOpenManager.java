/*
 * Tracks the current activity through activity lifecycle callbacks and listens for the
 * process-wide ON_START event. On that event it requests a fresh app-open ad and, when one
 * arrives, lays an AppOpenAdView over that activity's content. isShowingAd and currentActivity are
 * the shared state, checked before loading and again before showing, since the activity can change
 * while the ad loads.
 */
package com.calvalio.fastbrowser.ApiCalling;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback;
import com.google.android.gms.ads.appopen.AppOpenAdView;

/**
 * Shows an AdMob app-open ad (unit FilesVariableData.ad_open) over the current activity each time
 * the app comes to the foreground, when FilesVariableData.Ad_open_Check is true. ON_START reaches
 * onStart() through AppOpenManager_LifecycleAdapter.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private final AppClass myApplication;
    private Activity currentActivity;
    /**
     * Set true once the ad view is added and false when it closes; while true, ON_START requests
     * no other ad.
     */
    private boolean isShowingAd = false;

    public AppOpenManager(AppClass myApplication) {
        this.myApplication = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        // AppClass creates this from a network callback; the lifecycle must be observed from the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ProcessLifecycleOwner.get().getLifecycle().addObserver(AppOpenManager.this);
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        // Nothing loads when the remote flag is off, an ad is already on screen, or no activity
        // has started yet to host it.
        if (!FilesVariableData.Ad_open_Check || isShowingAd || currentActivity == null) {
            return;
        }
        AppOpenAd.load(myApplication, FilesVariableData.ad_open, new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
                        showAd(appOpenAd);
                    }

                    // A failed load is dropped; the next ON_START tries again.
                    @Override
                    public void onAppOpenAdFailedToLoad(int errorCode) {
                    }
                });
    }

    /**
     * This SDK version shows an app-open ad through an AppOpenAdView: it is laid over the current
     * activity's content and removed when the ad closes.
     */
    private void showAd(AppOpenAd appOpenAd) {
        // Rechecked because the load is asynchronous: another ad may have been shown, or the
        // activity destroyed, while this one loaded.
        if (isShowingAd || currentActivity == null) {
            return;
        }
        final ViewGroup content = currentActivity.findViewById(android.R.id.content);
        final AppOpenAdView adView = new AppOpenAdView(currentActivity);
        adView.setAppOpenAdPresentationCallback(new AppOpenAdPresentationCallback() {
            @Override
            public void onAppOpenAdClosed() {
                // Uses the content view captured at show time, so the ad leaves the activity it
                // was added to even if another activity has become current since.
                content.removeView(adView);
                isShowingAd = false;
            }
        });
        adView.setAppOpenAd(appOpenAd);
        content.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        isShowingAd = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed update the reference, so returning to an earlier activity makes
        // it current again.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the current one, so destroying a background
        // activity keeps the foreground reference.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
