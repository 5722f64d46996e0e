/*
 * Fills containers the caller supplies with Audience Network ads, making a new ad object on each
 * call. The banner is placed at once and then loaded. The native ad is bound only when its
 * listener reports a load; bindNativeAd then inflates the template, adds the AdChoices view and
 * registers the clickable parts.
 */
package com.calvalio.fastbrowser.ApiCalling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalio.fastbrowser.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Audience Network placements: a banner and a native ad in the app's own template
 * (R.layout.ad_fb_native). A failed load leaves the container as it was.
 */
public class TemplateAds {

    public static void createFBLoadBanner(Context context, RelativeLayout container, String fbBannerId) {
        // BANNER_HEIGHT_50 is a fixed 50 dp height; the view is added before loadAd, so earlier
        // contents are gone before the request completes.
        AdView adView = new AdView(context, fbBannerId, AdSize.BANNER_HEIGHT_50);
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd();
    }

    public static void loadNativeAd(final Context context, final NativeAdLayout nativeAdLayout, String fbNativeId) {
        final NativeAd nativeAd = new NativeAd(context, fbNativeId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                bindNativeAd(context, nativeAd, nativeAdLayout);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    private static void bindNativeAd(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        // Drops any earlier view registration of this ad before it is bound to a newly inflated
        // template.
        nativeAd.unregisterView();
        View adView = LayoutInflater.from(context).inflate(R.layout.ad_fb_native, nativeAdLayout, false);
        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(adView);

        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // Inserted at index 0, so the AdChoices view comes first in its container.
        adChoicesContainer.addView(new AdOptionsView(context, nativeAd, nativeAdLayout), 0);

        MediaView icon = adView.findViewById(R.id.ad_fb_icon);
        TextView title = adView.findViewById(R.id.ad_fb_title);
        TextView body = adView.findViewById(R.id.ad_fb_body);
        MediaView media = adView.findViewById(R.id.ad_fb_media);
        Button callToAction = adView.findViewById(R.id.ad_fb_call_to_action);

        title.setText(nativeAd.getAdvertiserName());
        body.setText(nativeAd.getAdBodyText());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // the ad has no call to action.
        callToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        callToAction.setText(nativeAd.getAdCallToAction());

        // Only the title and the call-to-action button take clicks; media and icon are handed to
        // the SDK separately as its media and icon views.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(title);
        clickableViews.add(callToAction);
        nativeAd.registerViewForInteraction(adView, media, icon, clickableViews);
    }
}
