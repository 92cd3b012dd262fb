/*
 * A settings preference that shows a custom privacy policy layout in place of the default row.
 */
package com.galdador.up2m.SettingCustomViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.galdador.up2m.R;

public class CustomPrivacyPolicyPreference extends Preference {

    public CustomPrivacyPolicyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set during construction, so every instance uses this layout.
        setLayoutResource(R.layout.custom_preference_privacy_yandex);

    }
}
