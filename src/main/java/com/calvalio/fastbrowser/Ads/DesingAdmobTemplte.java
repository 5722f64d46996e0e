/*
 * Builds two AdMob placements into containers the caller supplies, with a fresh ad view and
 * request on each call and nothing kept between calls. The banner view goes into its container at
 * once, before its request completes. The native path touches its container only from the load
 * callback, where bindNativeAd fills a freshly inflated template before it is swapped in.
 */
package com.calvalio.fastbrowser.Ads;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalio.fastbrowser.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * AdMob placements: an adaptive banner and a native ad in the app's own template
 * (R.layout.ad_admob_native). A failed load leaves the container as it was.
 */
public class DesingAdmobTemplte {

    public static void createAdaptiveBanner(Activity activity, RelativeLayout container, String admobBannerId) {
        // The adaptive size API takes the width in dp, so the pixel width is divided by density
        // and truncated; for example 1080 px at density 2.75 gives 392.7, cast to 392.
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);

        AdView adView = new AdView(activity);
        adView.setAdUnitId(admobBannerId);
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth));
        // The old contents are cleared and the new AdView added before loadAd, so the container
        // holds this banner even while it is still loading.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void loadAdmobNative(final Context context, final FrameLayout container, String admobNativeId) {
        AdLoader adLoader = new AdLoader.Builder(context, admobNativeId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // attachToRoot is false, so the inflated view is not yet in the container;
                        // it is added only after binding, replacing whatever was shown.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context)
                                .inflate(R.layout.ad_admob_native, container, false);
                        bindNativeAd(unifiedNativeAd, adView);
                        container.removeAllViews();
                        container.addView(adView);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private static void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);
        ImageView icon = adView.findViewById(R.id.ad_icon);

        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);

        // Body, call to action and icon are optional assets: a null one hides its view, but the
        // view is still registered with the ad view either way, while the headline is set with no
        // null check.
        if (nativeAd.getBody() == null) {
            body.setVisibility(View.GONE);
        } else {
            body.setText(nativeAd.getBody());
        }
        adView.setBodyView(body);

        if (nativeAd.getCallToAction() == null) {
            callToAction.setVisibility(View.GONE);
        } else {
            callToAction.setText(nativeAd.getCallToAction());
        }
        adView.setCallToActionView(callToAction);

        if (nativeAd.getIcon() == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        adView.setIconView(icon);

        // Called after every asset view is registered, so the ad is tied to the fully set-up
        // template.
        adView.setNativeAd(nativeAd);
    }
}
