/*
 * Resolves ad unit ids from string resources and loads native ads into a given view. showNativeAd
 * requests highId first and, when that load fails, retries once with id. It calls onFailed only
 * when no unit is left to try. On success, populate registers the headline, body and
 * call-to-action views and hands the ad to the view, and then onLoaded runs.
 */
package ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdador.up2m.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Ad unit ids of the first-open screens, and their native ads.
 */
public class AdManager {
    private final Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    public String getPrimaryInterstitialId() {
        return context.getString(R.string.primary_interstitial_id);
    }

    public String getSecondaryInterstitialId() {
        return context.getString(R.string.secondary_interstitial_id);
    }

    public String getNativeLanguageId() {
        return context.getString(R.string.native_language_id);
    }

    public String getNativeLanguageHighId() {
        return context.getString(R.string.native_language_high_id);
    }

    public String getNativePermissionId() {
        return context.getString(R.string.native_permission_id);
    }

    /**
     * Loads a native ad into adView (a UnifiedNativeAdView), the high unit first and the other if
     * that fails; onFailed runs when neither gives an ad.
     */
    public void showNativeAd(View adView, String adType, String screen, Runnable onLoaded, Runnable onFailed, String highId, String id) {
        // With both ids null there is nothing to request, so failure is reported at once and no
        // load starts.
        if (highId == null && id == null) {
            onFailed.run();
            return;
        }
        // The cast to UnifiedNativeAdView happens only when an ad arrives, so adView must be that
        // type and must contain ad_headline, ad_body and ad_call_to_action.
        new AdLoader.Builder(context, highId != null ? highId : id).forUnifiedNativeAd(ad -> {
            populate((UnifiedNativeAdView) adView, ad);
            onLoaded.run();
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AdManager", adType + " " + screen + " failed: " + errorCode);
                if (highId != null && id != null) {
                    // The retry passes null as highId, so a second failure takes the else branch
                    // and the chain stops after at most two attempts.
                    showNativeAd(adView, adType, screen, onLoaded, onFailed, null, id);
                } else {
                    onFailed.run();
                }
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    private void populate(UnifiedNativeAdView adView, UnifiedNativeAd ad) {
        // The asset views are registered before setNativeAd is called, so the ad view knows which
        // of its children shows each asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        adView.setNativeAd(ad);
    }
}
