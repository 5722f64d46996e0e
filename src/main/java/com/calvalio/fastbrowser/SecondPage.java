/*
 * Builds a start screen that leads the user into MainActivity while showing ads and outbound links
 * chosen by static flags in FilesVariableData. onCreate reads those flags once. A mode string may
 * open quera_link in a browser tab before the layout is even set, a banner branch picks one of
 * three ad renderers, and the start button may pass through an interstitial before navigating.
 * Nine image tiles and the shimmer banner all open the same quera_link, trying Chrome first and
 * then falling back to any handler. When online and Ad_Status is "1", a horizontal strip scrolls
 * itself through mHandler and restarts from the beginning after reaching its end, and onDestroy
 * clears mHandler so no step outlives the activity.
 */
package com.calvalio.fastbrowser;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.calvalio.fastbrowser.Ads.DesingAdmobTemplte;
import com.calvalio.fastbrowser.Ads.icFullAd;
import com.calvalio.fastbrowser.Ads.lrAdapterForRecycler;
import com.calvalio.fastbrowser.ApiCalling.FilesVariableData;
import com.calvalio.fastbrowser.ApiCalling.TemplateAds;
import com.calvalio.fastbrowser.ApiCalling.icFullAdFacebook;

/**
 * FilesVariableData values are only read here, never written, so every branch below reflects
 * whatever they held when onCreate ran.
 */
public class SecondPage extends AppCompatActivity {


    /**
     * Holds FilesVariableData.models and is reattached on each loop restart, so the strip shows
     * that same list object every time.
     */
    lrAdapterForRecycler adViewAdapter;
    RecyclerView recyclerView;
    private RelativeLayout adContainerView;
    private RelativeLayout adsLayout;
    /**
     * Milliseconds between scroll steps; with pixelsToMove = 30 the strip is asked to move 30 px
     * every 10 ms, which is about 3000 px per second.
     */
    final int duration = 10;
    final int pixelsToMove = 30;
    /**
     * Bound to the main looper, so every posted scroll and reset step runs on the UI thread, where
     * the RecyclerView may be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Nine tiles with identical click handlers, each of which opens quera_link.
     */
    ImageView   startpage_gamezope1,startpage_gamezope2,startpage_gamezope3,
            startpage_gamezope4,startpage_gamezope5,startpage_gamezope6,startpage_gamezope7  ,
            startpage_gamezope8,startpage_gamezope9;


    ImageView st_btn, more, privacy, rate;
    /**
     * Kept as a field because the scroll listener queries it for the last fully visible position
     * and the item count.
     */
    LinearLayoutManager linearLayoutManager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The comparison ignores case. startActivity only queues the launch, so onCreate keeps
            // going and this page's layout is still built beneath the opened tab.
            if (FilesVariableData.ad_mode_second.equalsIgnoreCase("qureka")){

                Intent intent = new Intent(Intent.ACTION_VIEW);

                // open the link as a Chrome custom tab
                Bundle extras = new Bundle();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Under the Custom Tabs protocol, a VIEW intent is treated as a custom tab
                    // when the session extra key is present, so a null binder is enough.
                    extras.putBinder("android.support.customtabs.extra.SESSION", null);
                }

                intent.putExtras(extras);

                intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", DataMAin.getColor(this, R.color.colorPrimary));
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);

                // Pinning the package makes startActivity throw ActivityNotFoundException when
                // Chrome is absent, which sends control to the catch below.
                intent.setPackage("com.android.chrome");
                intent.setData(Uri.parse(FilesVariableData.quera_link));
                startActivity(intent,extras);

            }


        } catch (Exception e) {
            // The catch receives any exception from the block above, not only a missing browser,
            // and re-checks the mode before retrying the same launch without setPackage, so any
            // app that handles the link can open it.
            if (FilesVariableData.ad_mode_second.equalsIgnoreCase("qureka")){

                Intent intent = new Intent(Intent.ACTION_VIEW);

                // same custom tab without forcing Chrome
                Bundle extras = new Bundle();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    extras.putBinder("android.support.customtabs.extra.SESSION", null);
                }

                intent.putExtras(extras);

                intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", DataMAin.getColor(this, R.color.colorPrimary));
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);


                intent.setData(Uri.parse(FilesVariableData.quera_link));
                startActivity(intent,extras);

            }
        }
        // Every findViewById call below depends on this layout being set first; the optional
        // launch above runs before it.
        setContentView(R.layout.second_page);






        st_btn = findViewById(R.id.start);
        more = findViewById(R.id.moreapps);
        privacy = findViewById(R.id.privacy);
        rate = findViewById(R.id.rate);



        startpage_gamezope1 = findViewById(R.id.startpage_gamezope1);
        startpage_gamezope2 = findViewById(R.id.startpage_gamezope2);
        startpage_gamezope3 = findViewById(R.id.startpage_gamezope3);
        startpage_gamezope4 = findViewById(R.id.startpage_gamezope4);
        startpage_gamezope5 = findViewById(R.id.startpage_gamezope5);
        startpage_gamezope6 = findViewById(R.id.startpage_gamezope6);
        startpage_gamezope7 = findViewById(R.id.startpage_gamezope7);
        startpage_gamezope8 = findViewById(R.id.startpage_gamezope8);
        startpage_gamezope9 = findViewById(R.id.startpage_gamezope9);



        // Its click handler is attached unconditionally. The banner branch below is the only code
        // here that makes it visible.
        ShimmerFrameLayout container = findViewById(R.id.shimmer_view_container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // open the link as a Chrome custom tab
                    Bundle extras = new Bundle();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        extras.putBinder("android.support.customtabs.extra.SESSION", null);
                    }

                    intent.putExtras(extras);

                    // getApplicationContext is used here because inside the anonymous listener,
                    // this refers to the listener and not to the activity.
                    intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", DataMAin.getColor(getApplicationContext(), R.color.colorPrimary));
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);

                    intent.setPackage("com.android.chrome");
                    intent.setData(Uri.parse(FilesVariableData.quera_link));
                    startActivity(intent,extras);
                }catch (Exception d){
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // same custom tab without forcing Chrome
                    Bundle extras = new Bundle();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        extras.putBinder("android.support.customtabs.extra.SESSION", null);
                    }

                    intent.putExtras(extras);

                    intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", DataMAin.getColor(getApplicationContext(), R.color.colorPrimary));
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);
                    intent.setData(Uri.parse(FilesVariableData.quera_link));
                    startActivity(intent,extras);
                }





            }
        });

        adContainerView = findViewById(R.id.adViewContaineress);
        adsLayout = findViewById(R.id.ads_layout);



        // When the flag is on, the "admob" value builds an adaptive banner into adContainerView,
        // the mode value that drives the launch above reveals the shimmer tile instead, and any
        // other value falls through to the TemplateAds banner.
        if (FilesVariableData.SecondPage_banner_display) {

            if (FilesVariableData.ad_mode_banner_SecondPage.equalsIgnoreCase("admob")) {
                DesingAdmobTemplte.createAdaptiveBanner(
                        SecondPage.this, adContainerView,
                        FilesVariableData.SecondPage_admob_baneer_id);
            } else if (FilesVariableData.ad_mode_banner_SecondPage.equalsIgnoreCase("qureka")) {
                container.setVisibility(View.VISIBLE);
            } else {
                // The border drawable is applied only in this last branch, around the TemplateAds
                // banner.
                adsLayout.setBackgroundResource(R.drawable.blackborder);
                TemplateAds.createFBLoadBanner(getApplicationContext(), adContainerView, FilesVariableData.SecondPage_facebook_banner_id);
            }
        }




// Every path ends at MainActivity; the flags only decide whether an interstitial runs first.
st_btn.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

        if (FilesVariableData.second_is_Inter) {

            if (FilesVariableData.ad_mode_second.equalsIgnoreCase("admob")) {
                // When offline, no ad load is attempted and navigation happens at once.
                if (icFullAd.isInternetOn(SecondPage.this)) {
                    icFullAd.getInstance().loadInterstitialAd(SecondPage.this, FilesVariableData.second_admob_inter_id,
                            new icFullAd.MyCallback() {
                                @Override
                                public void callbackCall() {
                                    // MainActivity starts only inside callbackCall, so navigation
                                    // waits until icFullAd invokes it.
                                    startActivity(new Intent(SecondPage.this, MainActivity.class));
                                }
                            });
                } else {
                    startActivity(new Intent(SecondPage.this, MainActivity.class));
                }

            } else if (FilesVariableData.ad_mode_second.equalsIgnoreCase("qureka")) {
                // This mode shows no interstitial on the button; its ad is the tab opened in
                // onCreate.
                startActivity(new Intent(SecondPage.this, MainActivity.class));
            } else {
                // Any value other than the two above uses icFullAdFacebook, with the same offline
                // shortcut as the admob branch.
                if (icFullAdFacebook.isInternetOn(SecondPage.this)) {

                    icFullAdFacebook.getInstance().loadInterstitialAd(SecondPage.this, FilesVariableData.second_facebook_inter_id,

                            new icFullAdFacebook.MyCallback() {


                                @Override
                                public void callbackCall() {
                                    startActivity(new Intent(SecondPage.this, MainActivity.class));
                                }
                            });
                } else {
                    startActivity(new Intent(SecondPage.this, MainActivity.class));
                }

            }


        } else {
            startActivity(new Intent(SecondPage.this, MainActivity.class));
        }



    }
});



        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The developer page URL is built by appending More_Apps to the store query;
                    // if More_Apps is null, Java string concatenation appends the text null.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=" + FilesVariableData.More_Apps)));

                } catch (Exception anfe) {
                    // Any failure, such as no app being able to handle the link, is only logged,
                    // so the tap has no visible effect.
                    anfe.printStackTrace();
                }

            }

        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This launch has no try/catch, so an exception from startActivity propagates out
                // of onClick.
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(FilesVariableData.PrivacyPolicy));
                startActivity(browse);
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses this app's own package name, so the store opens this app's listing without
                // any configured id.
                final String appPackageName = getPackageName();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }


        });





        // The whole strip is skipped when offline or when Ad_Status is anything other than "1". In
        // that case recyclerView stays null, nothing is posted to mHandler, and onDestroy has none
        // of this to clear.
        if (icFullAd.isInternetOn(getApplicationContext()) && FilesVariableData.Ad_Status.equals("1")) {

            // Horizontal and not reversed, so position 0 sits at the start and a positive dx moves
            // toward the last item.
            linearLayoutManager = new LinearLayoutManager(SecondPage.this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView = findViewById(R.id.gridView1);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutFrozen(true);
            recyclerView.setLayoutManager(linearLayoutManager);
            adViewAdapter = new lrAdapterForRecycler(getApplicationContext(), FilesVariableData.models);
            recyclerView.setAdapter(adViewAdapter);
            // Reposts itself every duration ms and keeps running until the scroll listener removes
            // it at the end of the list, or onDestroy does.
            final Runnable SCROLLING_RUNNABLE = new Runnable() {
                @Override
                public void run() {


                    // Positive x moves the strip toward its end by pixelsToMove on each step.
                    recyclerView.smoothScrollBy(pixelsToMove, 0);
                    // Reposting itself keeps one self-renewing chain;
                    // removeCallbacks(SCROLLING_RUNNABLE) elsewhere breaks the chain by removing
                    // its single pending copy.
                    mHandler.postDelayed(this, duration);
                }
            };

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                    //if last item has come to view then stop auto scrolling

                    int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                    // Example: with 9 items the check passes once position 8 is fully in view.
                    // With an empty list the method returns -1, which equals 0 - 1, so any
                    // onScrolled call would take this branch as well.
                    if (lastVisibleItemPosition == linearLayoutManager.getItemCount() - 1) {
                        // Stops the chain at once, so no further steps push against the end while
                        // the reset waits.
                        mHandler.removeCallbacks(SCROLLING_RUNNABLE);
                        // mHandler posts back to the main looper, and onDestroy removes what it
                        // still holds.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // reset the list and restart auto scrolling from the beginning
                                recyclerView.setAdapter(null);
                                // Detaching and reattaching the adapter lays the list out again,
                                // which returns the strip to its start without a visible scroll
                                // back.
                                recyclerView.setAdapter(adViewAdapter);

                                // Removing before reposting keeps a single scroll chain, even if
                                // repeated onScrolled calls at the end posted several of these
                                // reset runnables.
                                mHandler.removeCallbacks(SCROLLING_RUNNABLE);
                                // Timeline: the end is reached at t, the list resets at t + 2000
                                // ms, and scrolling resumes at t + 4000 ms.
                                mHandler.postDelayed(SCROLLING_RUNNABLE, 2000);
                            }
                        }, 2000);
                    }

                }


            });
            // The first scroll step runs after a 2000 ms delay, and each later step follows from
            // the runnable reposting itself.
            mHandler.postDelayed(SCROLLING_RUNNABLE, 2000);

        }
        // The tiles open the link as a plain VIEW intent, without the toolbar color or session
        // extras used for the tab in onCreate; only the instant-apps extra is set.
        startpage_gamezope1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);

                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);

                    // Chrome is tried first; if the launch throws, the catch retries with no
                    // package so any browser can take it.
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                }catch (Exception d){
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);

                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);

                    startActivity(intent);
                }

            }
        });

        // Same behavior as the first tile: Chrome first, then any handler for quera_link.
        startpage_gamezope2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);

                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                }catch (Exception d){
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);

                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);

                    startActivity(intent);
                }

            }
        });
        // Same behavior as the first tile.
        startpage_gamezope3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);

                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                }catch (Exception d){

                    Uri webpage = Uri.parse(FilesVariableData.quera_link);

                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);

                    startActivity(intent);

                }



            }
        });
        // Same behavior as the first tile.
        startpage_gamezope4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);

                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                }catch (Exception d){
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);

                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);

                    startActivity(intent);
                }

            }
        });
        // Same behavior as the first tile.
        startpage_gamezope5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                }catch (Exception d){
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);
                    startActivity(intent);
                }

            }
        });
        // Same behavior as the first tile.
        startpage_gamezope6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                }catch (Exception d){
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);
                    startActivity(intent);
                }

            }
        });

        // Same behavior as the first tile.
        startpage_gamezope7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                }catch (Exception d){
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);
                    startActivity(intent);
                }

            }
        });
        // Same behavior as the first tile.
        startpage_gamezope8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                }catch (Exception d){
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);
                    startActivity(intent);
                }

            }
        });

        // The last tile behaves exactly like the first tile.
        startpage_gamezope9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                }catch (Exception d){
                    Uri webpage = Uri.parse(FilesVariableData.quera_link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);
                    startActivity(intent);
                }

            }
        });

    }

    /** Stops the strip's scrolling and its pending restart, which would outlive the page. */
    @Override
    protected void onDestroy() {
        // A null token matches every entry, so this also drops the anonymous reset runnables,
        // which have no reference to remove them by. It runs before super.onDestroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
