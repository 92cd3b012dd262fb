/*
 * A settings preference that shows a custom about layout in place of the default row.
 */
package com.galdador.up2m.SettingCustomViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.galdador.up2m.R;

public class CustomAboutPreference extends Preference {

    public CustomAboutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set during construction, so every instance uses this layout.
        setLayoutResource(R.layout.custom_preference_about);

    }
}
