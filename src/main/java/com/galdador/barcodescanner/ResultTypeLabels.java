/*
 * Maps a numeric result type to its localized type label, using the same code pairing as
 * ResultTextFormatter.getResultIconRes. The returned label is the kind of value that
 * ResultTextFormatter.getResultText compares its type argument against.
 */
package com.galdador.barcodescanner;

import android.app.Activity;

public class ResultTypeLabels {

    /**
     * Codes outside 1 to 12 get the text label. If a lookup throws, the catch block makes a second
     * lookup of the text label.
     */
    public String getTypeLabel(Activity activity, int resultType) {
        try {
            switch (resultType) {
                case 7:
                    return activity.getResources().getString(R.string.text);
                case 3:
                    return activity.getResources().getString(R.string.isbn);
                case 5:
                    return activity.getResources().getString(R.string.product);
                case 1:
                    return activity.getResources().getString(R.string.contact);
                case 9:
                    return activity.getResources().getString(R.string.wifi);
                case 4:
                    return activity.getResources().getString(R.string.phone);
                case 2:
                    return activity.getResources().getString(R.string.email);
                case 6:
                    return activity.getResources().getString(R.string.sms);
                case 8:
                    return activity.getResources().getString(R.string.weblink);
                case 10:
                    return activity.getResources().getString(R.string.geographic);
                case 12:
                    return activity.getResources().getString(R.string.driver_license);
                case 11:
                    return activity.getResources().getString(R.string.calendar_events);
                default:
                    return activity.getResources().getString(R.string.text);
            }
        } catch (Exception ex) {
            return activity.getResources().getString(R.string.text);
        }
    }
}
