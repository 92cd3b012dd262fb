// Stand-in for Google Mobile Ads' UnifiedNativeAd (+ OnUnifiedNativeAdLoadedListener a_2), as its callers name it: plain text, no images, no video.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.s;

public class j {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final MediaContent mediaContent = new MediaContent();
    private final s videoController = new s();

    public j(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public void a() {
    }

    public String b() {
        return null;
    }

    public String c() {
        return body;
    }

    public String d() {
        return callToAction;
    }

    public String e() {
        return headline;
    }

    public b_2.b_3 f() {
        return null;
    }

    public MediaContent h() {
        return mediaContent;
    }

    public String i() {
        return null;
    }

    public Double j() {
        return null;
    }

    public String k() {
        return null;
    }

    public s l() {
        return videoController;
    }

    public interface a_2 {
        void d(j ad);
    }
}
