/*
 * Lets a first-time user pick the app language from a fixed list of six, then applies it and opens
 * the main screen. loadLanguages builds the LanguageItem list and hands it to LanguageAdapter; a
 * row click re-marks every item, redraws the attached rows' check icons and saves the chosen code
 * in FirstOpenPrefs. Continue reads that saved code back, sets the locale and clears the
 * first-open flag. A native ad is placed in adContainer when either native-language remote flag is
 * on, and the static isVisible flag tracks whether this screen is between onStart and onStop.
 */
package com.galdador.up2m;

import adapters.LanguageAdapter;

import models.LanguageItem;

import constants.LanguageCode;

import databinding.ActivityLanguageFirstOpenBinding;

import ads.AdManager;

import prefs.FirstOpenPrefs;

import com.galdador.barcodescanner.ParentMainActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

public class LanguageFirstOpenActivity extends AppCompatActivity {
    FirstOpenPrefs prefsHelper;
    FirebaseCrashlytics crashlytics;
    private ActivityLanguageFirstOpenBinding binding;
    private LanguageAdapter languageAdapter;
    /**
     * Raw list of LanguageItem objects passed to the adapter; onLanguageSelected casts each
     * element back.
     */
    private List languages;
    static boolean isVisible;
    FirebaseRemoteConfig remoteConfig;

    /**
     * Setting up all click listeners
     */
    private void bindClickListeners() {
        binding.continueButton.setOnClickListener(this::onContinueClicked);
    }

    /**
     * Loading all available languages
     */
    private void loadLanguages() {
        // The order of the adds below is the display order; English is the only item built with
        // true as its last argument.
        languages = new ArrayList();

        LanguageItem english = new LanguageItem(
                LanguageCode.ENGLISH,
                getString(R.string.english),
                R.drawable.flag_en,
                true
        );

        LanguageItem hindi = new LanguageItem(
               LanguageCode.HINDI,
                getString(R.string.hindi),
                R.drawable.flag_hi,
                false
        );

        LanguageItem marathi = new LanguageItem(
                LanguageCode.MARATHI,
                getString(R.string.marathi),
                R.drawable.flag_mr,
                false
        );

        LanguageItem tamil = new LanguageItem(
               LanguageCode.TAMIL,
                getString(R.string.tamil),
                 R.drawable.flag_ta,
                false
        );

        LanguageItem telugu = new LanguageItem(
                LanguageCode.TELUGU,
                getString(R.string.telugu),
                R.drawable.flag_te,
                false
        );

        LanguageItem french = new LanguageItem(
                LanguageCode.FRENCH,
                getString(R.string.french),
                R.drawable.flag_fr,
                false
        );

        languages.add(english);
        languages.add(hindi);
        languages.add(marathi);
        languages.add(tamil);
        languages.add(telugu);
        languages.add(french);

        // The adapter is created only after all six items are in the list.
        setupLanguageList();
    }

    // Entry point for initializing views and logic
    private void initViews() {
        // Each of the three steps relies on binding, prefsHelper or remoteConfig, which onCreate
        // sets before calling this.
        loadLanguages();
        bindClickListeners();
        loadNativeAd();
    }

    // Handle continue button click:
    // Apply selected language, disable first-open flag, go to main screen
    private void onContinueClicked(View v) {
        // The locale comes from the stored preference, not from the list, so it reflects the last
        // code saved in onLanguageSelected.
        MyApplication.setAppLocale(this, prefsHelper.getLanguage());
        prefsHelper.setFirstOpen(false);
        startActivity(new Intent(LanguageFirstOpenActivity.this, ParentMainActivity.class));
        finish();
    }
    
    /**
     * Handed to AdManager.showNativeAd as a callback that does nothing.
     */
    private static void doNothing() {

    }

    private void hideAdPlaceholder() {
        findViewById(R.id.adContainer).setVisibility(View.GONE);
    }

    // Handle language selection in RecyclerView:
    // Update UI, highlight selected card, and save preference
    private void onLanguageSelected(View v, LanguageItem item, int pos) {
        // position follows the list index, and each index is paired with the RecyclerView child at
        // the same index.
        int position = 0;
        for (Object obj : languages) {
            LanguageItem lang = (LanguageItem) obj;
            // Selection is matched by display name, so every item except the clicked one is
            // cleared.
            lang.setSelected(item.getName().equals(lang.getName()));

            View cardView = null;
            try {
                // Any exception from the child lookup is logged and sent to Crashlytics, leaving
                // cardView null and skipping the redraw for that row.
                cardView = binding.languageList.getChildAt(position);
            } catch (Exception e) {
                Log.e("LanguageFirstOpen", "setupAdapter: ", e);
                crashlytics.recordException(e);
            }

            if (cardView != null) {
                GradientDrawable drawable = new GradientDrawable();
                LanguageAdapter.ViewHolder holder =
                        (LanguageAdapter.ViewHolder) binding.languageList.getChildViewHolder(cardView);
                if (lang.isSelected()) {
                    // The code is saved only here, when the selected item's row view was found.
                    prefsHelper.setLanguage(lang.getCode());
                    holder.getBinding().selectionIcon.setImageResource(R.drawable.ic_check_circle);
                } else {
                    holder.getBinding().selectionIcon.setImageResource(R.drawable.ic_non_selected);
                }
                // Every found row gets a fresh rounded border (radius 20, stroke 5 px, dark blue),
                // selected or not; only the icon marks the choice.
                drawable.setCornerRadius(20);
                drawable.setStroke(5, getResources().getColor(R.color.darkblue));
                holder.getBinding().itemContainer.setBackground(drawable);
            }
            position++;
        }
    }

    private void loadNativeAd() {
        boolean isLanguageScreen = remoteConfig.getBoolean("Native_language");
        boolean isLanguageScreenHigh = remoteConfig.getBoolean("Native_language_high");
        // Example: Native_language off and Native_language_high on passes the high id and null for
        // the standard id; both flags off leaves the container as laid out.
        if ((isLanguageScreenHigh || isLanguageScreen)) {
            CardView adLayout = binding.adContainer;
            adLayout.setVisibility(View.VISIBLE);
            // Inflated with a null parent because it is added to adLayout by hand on the next
            // line.
            @SuppressLint("InflateParams") View adView = getLayoutInflater().inflate(R.layout.layout_language_first_ads_native, null, false);
            adLayout.addView(adView);
            AdManager adManager = new AdManager(LanguageFirstOpenActivity.this);
            // hideAdPlaceholder hides adContainer whenever AdManager invokes that callback.
            adManager.showNativeAd(adView, "NATIVE_ADS","LANGUAGE_FIRST_OPEN", LanguageFirstOpenActivity::doNothing,this::hideAdPlaceholder,isLanguageScreenHigh ? adManager.getNativeLanguageHighId() : null, isLanguageScreen ? adManager.getNativeLanguageId() : null);
        }
    }
    private void setupLanguageList() {
        languageAdapter = new LanguageAdapter(this, languages);
        binding.languageList.setAdapter(languageAdapter);
        languageAdapter.setOnItemClickListener(this::onLanguageSelected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics, remote config, binding and prefsHelper must all be set before initViews,
        // which reaches each of them through the list, ad and click code.
        crashlytics = FirebaseCrashlytics.getInstance();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        binding = ActivityLanguageFirstOpenBinding.inflate(getLayoutInflater());
        prefsHelper = new FirstOpenPrefs(this);
        setContentView(binding.getRoot());
        getWindow().setStatusBarColor(getResources().getColor(R.color.gphCapturedStatusBarBackground));
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isVisible is static, so other classes can read it without a reference to this activity.
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }
}
