// Stand-in for Google Mobile Ads' MediaContent: the media of a plain ad (no image, no video).
package com.google.android.gms.ads;

/**
 * Empty, unlike the SDK's, which reports aspect ratio.
 */
public class MediaContent {
}
