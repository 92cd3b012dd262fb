/*
 * Places ads into the view with id ads under a caller's root view, picking a banner, an
 * interstitial or a native ad by the string key passed to loadAds. The banner is created on a
 * posted runnable, kept in bannerAd and driven afterwards by pauseBanner, resumeBanner and
 * destroyBanner. The interstitial is only fetched by loadAds and shown later by showInterstitial.
 * The status flag is set while it is on screen and stops a reload from replacing it, and closing
 * it can trigger a back press. The native ad is fetched by an AdLoader, kept in
 * TextViewFragment.adHolder and filled into an inflated layout by populateNativeAdView.
 */
package com.galdador.up2m.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galdador.barcodescanner.ParentMainActivity;
import com.galdador.barcodescanner.R;
import com.galdador.barcodescanner.TextViewFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;

/**
 * AdManager class is handling the banner, interstitial and native admob ads.
 */

public class AdManager {

    /**
     * Null until the first INTERSTITIAL_ADS load; each later load made while no interstitial is
     * open replaces it with a fresh instance.
     */
    public InterstitialAd interstitialAd;
    private AdView bannerAd;
    /**
     * True from onAdOpened until onAdClosed, so a load request that arrives while an interstitial
     * is on screen returns without replacing it.
     */
    private boolean status = false;

    /**
     * Both visibility helpers require rootView to contain a view with id ads; GONE in hideAds also
     * releases the space the container took.
     */
    public void showAds(View rootView) {
        rootView.findViewById(R.id.ads).setVisibility(View.VISIBLE);
    }

    public void hideAds(View rootView) {
        rootView.findViewById(R.id.ads).setVisibility(View.GONE);
    }

    /**
     * These three lifecycle helpers do nothing until loadAds has created a banner in its posted
     * runnable.
     */
    public void destroyBanner() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    public void pauseBanner() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    public void resumeBanner() {
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }


    /**
     * Any key other than the three cases does nothing. A null key makes the string switch throw
     * NullPointerException, which is caught and printed below and never reaches the caller; so are
     * a missing container or one of the wrong view type.
     */
    public void loadAds(final View rootView, String ads_name) {
        try {
            switch (ads_name) {
                case "BANNER":


                    final FrameLayout adContainerView = rootView.findViewById(R.id.ads);
                    // Posting defers banner creation to the container's message queue, so loadAds
                    // returns before the banner exists, and pauseBanner or resumeBanner called
                    // right after it still act on the previous banner or on nothing.
                    adContainerView.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // A banner loaded before on this manager is released first.
                                    destroyBanner();
                                    bannerAd = new AdView(rootView.getContext());
                                    bannerAd.setAdUnitId(rootView.getResources().
                                            getString(R.string.admob_banner_ad_unit_id));
                                    // Clearing the container first keeps exactly one banner view
                                    // in it across repeated loads.
                                    adContainerView.removeAllViews();
                                    adContainerView.addView(bannerAd);

                                    // Determine the screen width to use for the ad width.
                                    AdSize adSize = createAdSize(rootView);

                                    // Create an ad request.
                                    AdRequest adRequest = new AdRequest.Builder().build();

                                    // Set the adaptive ad size on the ad view.
                                    bannerAd.setAdSize(adSize);

                                    // Start loading the ad.
                                    bannerAd.loadAd(adRequest);

                                }
                            }
                    );


                    break;
                case "INTERSTITIAL_ADS":
                    // Returning here also skips attaching a new listener, so the open ad's
                    // listener still resets the flag when that ad closes.
                    if (status) {
                        return;
                    }
                    interstitialAd = new InterstitialAd(rootView.getContext());
                    interstitialAd.setAdUnitId(rootView.getResources().getString(R.string.admob_interstitial_ad_unit_id));
                    interstitialAd.loadAd(new AdRequest.Builder().build());

                    // Set the AdListener.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            status = true;
                        }

                        @Override
                        public void onAdClosed() {
                            status = false;

                            // After the ad closes, the tag of the fragment shown in
                            // parent_main_frame decides the next step. The tags TextView and
                            // CreateResult get a simulated back press, which leaves that screen;
                            // the code generators set CreateResult when they open a result.
                            String fragmentName = ((ParentMainActivity) ParentMainActivity.activity)
                                    .getSupportFragmentManager().findFragmentById(R.id.parent_main_frame).getTag();

                            if (fragmentName.equals("TextView") ||
                                    fragmentName.equals("CreateResult")) {
                                ParentMainActivity.simulateBackPress(ParentMainActivity.activity);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                        }
                    });
                    break;
                case "UNIFIED_NATIVE_ADS":

                    // This case casts the ads container to LinearLayout, while the banner case
                    // reads it as a FrameLayout. The layout behind rootView therefore decides
                    // which case can run; a mismatch throws ClassCastException, which is caught
                    // below.
                    LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ads);
                    LayoutInflater inflater =
                            (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    layout.removeAllViews();
                    // Inflating with attachToRoot false and then adding the view keeps the layout
                    // parameters from the inflated file without adding it twice.
                    View adViewHolder = inflater.inflate(R.layout.unified_native_admob_ads, layout, false);
                    layout.addView(adViewHolder);

                    // The native ad is requested only after the holder is in place, because its
                    // load callback looks up fl_adplaceholder under rootView and skips attaching
                    // when that view is missing.
                    loadNativeAd(rootView);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until loadAds has created an interstitial.
     */
    public void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    /**
     * Converts the display width from pixels to density-independent units for the adaptive size;
     * for example, 1080 pixels at density 2.75 give 392 after truncation. The width comes from the
     * static ParentMainActivity.display, not from rootView.
     */
    private AdSize createAdSize(View rootView) {
        DisplayMetrics metrics = new DisplayMetrics();
        ParentMainActivity.display.getMetrics(metrics);

        int adWidth = (int) (metrics.widthPixels / metrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(rootView.getContext(), adWidth);
    }

    /**
     * Starts the Mobile Ads SDK. The completion callback is empty, so nothing here waits for
     * initialization to finish before loadAds runs.
     */
    public void initializeAds(View rootView) {
        MobileAds.initialize(rootView.getContext(), new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Registers each asset view on the ad view, then fills those views from the ad. The headline
     * and media are always set; the other assets are shown when the ad has them and hidden when it
     * doesn't. Missing text assets become INVISIBLE and keep their space, while a missing icon
     * becomes GONE and collapses. setNativeAd comes last, after every asset view has been
     * registered.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds an AdLoader for the native ad unit with default video options. A failed load calls
     * the empty onAdFailedToLoad, so on failure nothing is shown and any earlier ad stays in the
     * placeholder.
     */
    private void loadNativeAd(final View rootView) {

        AdLoader.Builder builder =
                new AdLoader.Builder(rootView.getContext(),
                        rootView.getResources().getString(R.string.admob_native_ad_unit_id));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {

                // Release the previously loaded native ad before keeping the new one.
                if (TextViewFragment.adHolder != null) {
                    TextViewFragment.adHolder.destroy();
                }

                // The static holder keeps the current ad so that the next successful load can
                // destroy it before replacing it.
                TextViewFragment.adHolder = ad;

                FrameLayout frameLayout =
                        rootView.findViewById(R.id.fl_adplaceholder);

                // Inflating with a null parent ignores the root layout parameters from the file;
                // the frame assigns its own when the view is added.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) ((LayoutInflater) rootView.getContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_unified, null);

                populateNativeAdView(ad, adView);

                // If the placeholder is missing, the ad is still filled and held in adHolder but
                // never displayed.
                if (frameLayout != null) {
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }
            }

        });

        VideoOptions videoOptions =
                new VideoOptions.Builder()
                        .build();

        NativeAdOptions.Builder adOptionsBuilder =
                new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);

        NativeAdOptions adOptions = adOptionsBuilder
                .build();

        builder.withNativeAdOptions(adOptions);
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        AdLoader adLoader = builder.build();


        adLoader.loadAd(new AdRequest.Builder().build());
    }


}
