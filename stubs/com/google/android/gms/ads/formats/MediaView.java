// Stand-in for Google Mobile Ads' MediaView: a plain FrameLayout showing a solid grey block, since the plain ads have no media.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    private static final int PLACEHOLDER = 0xFF90A4AE;

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(PLACEHOLDER);
    }

    /**
     * Ignores the content; only grey shows.
     */
    public void setMediaContent(MediaContent mediaContent) {
    }
}
