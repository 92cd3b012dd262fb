/*
 * Maps a data type label to a drawable resource id by comparing the label against localized string
 * resources in a fixed order and returning the first match.
 */
package com.galdador.up2m.barcode;

import android.content.Context;
import android.content.res.Resources;

import com.galdador.barcodescanner.R;

public class ThumbnailResolver {

    public int getThumbnailResId(Context context, String data_type) {
        Resources r = context.getResources();

        try {
            // Each label is read from the resources of the current locale, so data_type must hold
            // the displayed text and not a resource key. A label stored under one language can
            // fail to match after the locale changes, and then it falls through to the default.
            if (data_type.equals(r.getString(R.string.text))) {
                return R.drawable.ic_text_thumbnail_96px;
            } else if (data_type.equals(r.getString(R.string.email))) {
                return R.drawable.ic_email_thumbnail_96px;
            } else if (data_type.equals(r.getString(R.string.weblink))) {
                return R.drawable.ic_weblink_thumbnail_96px;
            } else if (data_type.equals(r.getString(R.string.wifi))) {
                return R.drawable.ic_wifi_thumbnail_96px;
            } else if (data_type.equals(r.getString(R.string.sms))) {
                return R.drawable.ic_sms_thumbnail_96px;
            } else if (data_type.equals(r.getString(R.string.product))) {
                return R.drawable.ic_product_thumbnail_96px;
            } else if (data_type.equals(r.getString(R.string.phone))) {
                return R.drawable.ic_phone_thumbnail_96px;
            } else if (data_type.equals(r.getString(R.string.isbn))) {
                return R.drawable.ic_isbn_thumbnail_96px;
            } else if (data_type.equals(r.getString(R.string.geographic))) {
                return R.drawable.ic_geo_thumbnail_96px;
            } else if (data_type.equals(r.getString(R.string.driver_license))) {
                return R.drawable.ic_driver_license_thumbnail_96px;
            } else if (data_type.equals(r.getString(R.string.contact))) {
                return R.drawable.ic_contact_info_thumbnail_96px;
            } else if (data_type.equals(r.getString(R.string.calendar_events))) {
                return R.drawable.ic_calendar_events_thumbnail_96px;
            } else if (data_type.equals(r.getString(R.string.mecard))) {
                return R.drawable.ic_mecard_thumbnail_96px;
            } else if (data_type.equals(r.getString(R.string.clipboard))) {
                return R.drawable.ic_clipboard_thumbnail_96px;
            }
        } catch (Exception e) {
        }

        // Reached when no label matches or when a lookup throws, for example when a null data_type
        // raises NullPointerException on equals and the empty catch absorbs it. In either case the
        // text thumbnail is returned, the same one an actual text label gets.
        return R.drawable.ic_text_thumbnail_96px;
    }
}
