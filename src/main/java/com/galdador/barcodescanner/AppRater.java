/*
 * Counts launches in the "apprater" preferences and decides when to offer a rating dialog.
 * showRateDialogIfDue treats each call as one launch and records the first-launch time once. When
 * both thresholds are met it passes its own editor to showRateDialog. The rate and no-thanks
 * buttons later set a flag through that same editor, which makes every later call return at once.
 * Remind-later stores nothing, so the dialog comes back on the next due call.
 */
package com.galdador.barcodescanner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public class AppRater {


    public static void showRateDialogIfDue(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        // Once the flag is set, nothing is counted or written any more.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        final SharedPreferences.Editor editor = prefs.edit();


        // For example, a stored 4 becomes 5, which is the first count that passes the threshold
        // below.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);


        // A stored 0 means no timestamp yet, so only the first call writes one and later calls
        // measure from it.
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }


        // Ask only after at least 5 launches and one day since the first launch
        if (launch_count >= 5) {
            // 1000*60*60*24 is 86,400,000 ms (one day); it fits in an int before being added to
            // the long timestamp.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (1000 * 60 * 60 * 24)) {
                showRateDialog(context, editor);
            }
        }

        // builder.show returns without waiting for a button, so the counter is committed here; the
        // button handlers commit again later on the same editor.
        editor.commit();
    }


    /**
     * With a null editor the buttons still work but no choice is stored.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Resources resources = context.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(resources.getString(R.string.rate));
        builder.setMessage(resources.getString(R.string.rate_it_support_us));
        builder.setPositiveButton(resources.getString(R.string.rate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String PLAYSTORE_APP_URI = "https://play.google.com/store/apps/details?id=";

                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAYSTORE_APP_URI + context.getPackageName())));
                // Once rated, the dialog is not shown again, as after No thanks.
                if (editor != null) {
                    // Setting this flag makes showRateDialogIfDue return early from now on.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
            }
        });
        builder.setNegativeButton(resources.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
            }
        });
        // Nothing is stored, and the count and time conditions stay true, so the next due call
        // shows the dialog again.
        builder.setNeutralButton(resources.getString(R.string.remind_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.show();
    }
}
