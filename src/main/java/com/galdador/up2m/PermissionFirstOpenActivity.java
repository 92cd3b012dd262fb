/*
 * Onboarding step that offers a storage-permission switch and a native ad, then finishes
 * onboarding on Continue. Tapping the switch checks and, if needed, requests
 * WRITE_EXTERNAL_STORAGE, and the switch state is then set from the grant result in
 * onRequestPermissionsResult. Continue clears the first-open flag and opens the main screen
 * whether or not permission was granted.
 */
package com.galdador.up2m;

import prefs.FirstOpenPrefs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ads.AdManager;

import com.galdador.barcodescanner.ParentMainActivity;

public class PermissionFirstOpenActivity extends AppCompatActivity {

    private FirstOpenPrefs prefsHelper;
    Button continueButton;
    SwitchCompat storageSwitch;

    private static void doNothing() {

    }

    /**
     * Hides the whole ad card; handed to AdManager as a callback.
     */
    private void hideAdPlaceholder() {
        findViewById(R.id.parentLayout).setVisibility(View.GONE);
    }

    private void onSwitchClicked(View v) {
        // When permission is still missing, hasStoragePermission has just requested it, and the
        // switch is set later from the result.
        if (hasStoragePermission()) {
            storageSwitch.setChecked(true);
        }
    }

    // Handle continue button action
    private void onContinueClicked(View v) {
        completeOnboarding();
    }

    private void loadNativeAd() {
        CardView adLayout = findViewById(R.id.parentLayout);
        adLayout.setVisibility(View.VISIBLE);
        @SuppressLint("InflateParams") View adView = getLayoutInflater().inflate(R.layout.layout_permission_first_ads_native, null, false);
        adLayout.addView(adView);
        AdManager adManager = new AdManager(PermissionFirstOpenActivity.this);
        // Only the permission ad id is passed; the other id slot is null.
        adManager.showNativeAd(adView, "NATIVE_ADS","PERMISSION_FIRST_OPEN", PermissionFirstOpenActivity::doNothing, this::hideAdPlaceholder,null, adManager.getNativePermissionId());
    }

    // Mark intro as completed and launch main screen
    private void completeOnboarding() {
        prefsHelper.setFirstOpen(false);
        startActivity(new Intent(PermissionFirstOpenActivity.this, ParentMainActivity.class));
        finish();
    }

    // Returns true if storage access is granted; requests it otherwise
    public Boolean hasStoragePermission() {
        // On API 33 (TIRAMISU) and above the method returns true without checking or requesting
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            int perm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (perm != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1
                );
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    // Entry point - sets up the layout and permission switch
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission_first_open);
        prefsHelper = new FirstOpenPrefs(this);
        loadNativeAd();

        storageSwitch = findViewById(R.id.storage_switch);
        storageSwitch.setOnClickListener(this::onSwitchClicked);

        continueButton = (Button) findViewById(R.id.continue_btn);
        continueButton.setOnClickListener(this::onContinueClicked);
    }

    // Callback for permission request outcome
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Example: a denial or an empty result array, as when the request is cancelled,
            // unchecks the switch; only a first result of PERMISSION_GRANTED checks it.
            storageSwitch.setChecked(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
