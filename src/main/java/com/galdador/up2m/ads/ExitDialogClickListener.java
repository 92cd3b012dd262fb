/*
 * Click handler for an exit dialog: it clears the shared native ad in NativeAdViews, cancels the
 * dialog and finishes the activity, so a later exit view stays empty until a new ad loads.
 */
package com.galdador.up2m.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public final class ExitDialogClickListener
        implements View.OnClickListener {

    public final Dialog dialog;
    public final Activity activity;

    public ExitDialogClickListener(Dialog dialog,
                                   Activity activity
    ) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        NativeAdViews.nativeAd = null;

        this.dialog.cancel();
        this.activity.finish();
    }
}
