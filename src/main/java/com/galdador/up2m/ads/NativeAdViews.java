/*
 * Holds one loaded native ad in a static field and binds it into an exit-ad layout.
 * NativeAdLoadListener stores ads through onNativeAdLoaded, and ExitDialogClickListener clears the
 * field. populateExitNativeAd looks up the layout's views by id name, sizes the media area to 16:9
 * of adWidth, wraps the content in a new UnifiedNativeAdView and attaches that to the root
 * container. adWidth defaults to 0, so callers set it before populating.
 */
package com.galdador.up2m.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class NativeAdViews {
    /**
     * Null until an ad loads or after the exit dialog clears it; while null, populateExitNativeAd
     * still empties the containers but adds nothing.
     */
    public static UnifiedNativeAd nativeAd=null;
    /**
     * Pixel width the media height is derived from; left at 0, it gives the media area a height of
     * 0.
     */
    public static int adWidth;

    /**
     * Looks up a view id by its resource name in the app's own package at run time; getIdentifier
     * returns 0 when no id has that name.
     */
    public static int getIdResource(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id",
                context.getPackageName());
    }

    public static void populateExitNativeAd(Context context, View adView) {

        // Any failure, such as a view that is missing or of an unexpected type, is caught and
        // printed, so the exit view is left partly built.
        try {
            UnifiedNativeAdView exitNativeAdView;

            ImageView mIconImageView = (ImageView) adView.
                    findViewById(getIdResource(context, "native_ad_icon"));
            LinearLayout mMediaContainer = (LinearLayout) adView.
                    findViewById(getIdResource(context, "native_layout_media"));
            TextView mTitleView = (TextView) adView.
                    findViewById(getIdResource(context, "native_ad_title"));
            TextView mBodyView = (TextView) adView.
                    findViewById(getIdResource(context, "native_ad_body"));
            Button mCallToActionView = (Button) adView.
                    findViewById(getIdResource(context, "native_cta"));
            RelativeLayout mLayoutContentAd = adView.
                    findViewById(getIdResource(context, "layout_content_ad"));
            LinearLayout mMainAdContainer = (LinearLayout) adView.
                    findViewById(getIdResource(context, "root_ad_view"));

            // Integer division runs before the multiply: a width of 1080 gives 1080 / 16 = 67,
            // then 67 * 9 = 603 pixels of height. RelativeLayout parameters assume the media
            // container sits in a RelativeLayout.
            mMediaContainer.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (adWidth / 16) * 9));
            mMediaContainer.requestLayout();
            // Both containers are emptied first, so repeated calls don't stack media views or ad
            // wrappers.
            mMediaContainer.removeAllViews();
            mMainAdContainer.removeAllViews();


            if (NativeAdViews.nativeAd != null) {

                mTitleView.setText(NativeAdViews.nativeAd.getHeadline());
                mBodyView.setText(NativeAdViews.nativeAd.getBody());
                mCallToActionView.setText(NativeAdViews.nativeAd.getCallToAction());
                exitNativeAdView =
                        new UnifiedNativeAdView(context);
                exitNativeAdView.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));

                MediaView mediaView =
                        new MediaView(context);

                mMediaContainer.addView(mediaView,
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));


                NativeAd.Image icon = NativeAdViews.nativeAd.getIcon();

                // The icon is hidden when the ad has no image or the image has no drawable.
                if (icon == null
                        || icon.getDrawable() == null
                ) {
                    mIconImageView.setVisibility(View.GONE);
                } else {
                    mIconImageView.setImageDrawable(icon.getDrawable());
                }

                // The views must be registered as assets before setNativeAd binds the ad to them.
                exitNativeAdView.setHeadlineView(mTitleView);
                exitNativeAdView.setMediaView(mediaView);
                exitNativeAdView.setCallToActionView(mCallToActionView);
                exitNativeAdView.setBodyView(mBodyView);
                exitNativeAdView.setIconView(mIconImageView);
                exitNativeAdView.setNativeAd(NativeAdViews.nativeAd);

                // Move the ad content layout from its current parent into the native ad view.
                ViewGroup parent = (ViewGroup) mLayoutContentAd.getParent();
                // A view can have only one parent, and addView throws IllegalStateException
                // otherwise, so the content layout is detached before it moves.
                if (parent != null) {
                    parent.removeView(mLayoutContentAd);
                }
                exitNativeAdView.addView(mLayoutContentAd);

                mMainAdContainer.addView(exitNativeAdView);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the stored ad so that the next populateExitNativeAd call uses it; the log tag
     * refers to the exit dialog.
     */
    public static void onNativeAdLoaded(UnifiedNativeAd nativeAd) {
        Log.i("ExitAdRateDialog", "onUnifiedNativeAdLoaded");

        NativeAdViews.nativeAd = nativeAd;
    }

}
