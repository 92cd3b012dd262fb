/*
 * Shows the settings screen. The fragment installs its toolbar as the action bar, and in the free
 * app it shows ads and a purchase menu item. It places SettingsPreferenceFragment, built from
 * root_preferences, into its container. The inner fragment adds dividers, sets a default country
 * choice, and reacts to the dark theme and screen awake items by restarting the app or toggling
 * the keep-screen-on window flag.
 */
package com.galdador.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.android.billingclient.api.BillingFlowParams;
import com.galdador.up2m.ads.AdManager;
import com.galdador.up2m.billing.PurchaseManager;

import java.util.Objects;

/**
 * Settings Fragment
 */

public class SettingsFragment extends Fragment  {

    private Activity activity;
    private View settingsView;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The purchase item appears only in the free app. This callback runs because onCreateView
        // calls setHasOptionsMenu.
        if (!ParentMainActivity.isProApp) {
            inflater.inflate(R.menu.menu_settings, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_pro) {
            // Starts the remove-ads purchase with the details held by PurchaseManager and reports
            // the item as handled; other items go to the default handling.
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(PurchaseManager.removeAdsDetails);
            BillingFlowParams flowParams = builder.build();
            PurchaseManager.billingClient.launchBillingFlow(getActivity(), flowParams);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (ParentMainActivity.navigationView != null) {
            // When the fifth navigation item is not checked, nav_setting is checked so the drawer
            // selection matches this screen.
            if (!ParentMainActivity.navigationView.getMenu().getItem(4).isChecked()) {
                ParentMainActivity.navigationView.setCheckedItem(R.id.nav_setting);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        settingsView = inflater.inflate(R.layout.settings_activity, container, false);
        activity = getActivity();

        // Show ads only in the free version
        if (!ParentMainActivity.isProApp) {
            AdManager adManager = new AdManager();
            adManager.showAds(
                    activity.findViewById(android.R.id.content).getRootView());
        }

        // The preference fragment goes into R.id.settings through the activity's fragment manager.
        // The commit is asynchronous, so the fragment is attached after this method returns.
        FragmentTransaction fragmentTransaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.settings, new SettingsPreferenceFragment());
        fragmentTransaction.commit();

        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The layout's toolbar replaces the activity's action bar, so the up button, elevation and
        // title are set on the new bar. The earlier actionBar call applied only to the previous
        // bar.
        Toolbar settingsToolbar = settingsView.findViewById(R.id.toolbar);
        ((AppCompatActivity) activity).setSupportActionBar(settingsToolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) activity).getSupportActionBar().setElevation(10f);
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(getResources().getString(R.string.setting));
        // requireNonNull throws if the toolbar has no navigation icon; otherwise the icon is
        // tinted white.
        Objects.requireNonNull(settingsToolbar.getNavigationIcon())
                .setColorFilter(getResources().getColor(R.color.colorPrimaryWhite),
                        PorterDuff.Mode.SRC_ATOP);
        settingsToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow acts like the Back key.
                getActivity().onBackPressed();
            }
        });

        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
        return settingsView;
    }

    public static class SettingsPreferenceFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getListView().addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            ListPreference productCountry =
                    findPreference("product_search_country");

            if (productCountry != null) {
                // With no stored value, the first entry becomes the country choice and is saved.
                if (productCountry.getValue() == null) {
                    productCountry.setValueIndex(0);
                }
            }
            // Both listeners sit in one try block. If dark_theme is missing, the exception also
            // skips attaching the screen_awake listener.
            try {
                Objects.requireNonNull(this.<Preference>findPreference("dark_theme"))
                        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Intent intent = new Intent(getActivity(),
                                        SplashActivity.class);
                                // CLEAR_TASK with NEW_TASK ends the task's activities (the
                                // splash has finished, so there is no top to clear to) and
                                // restarts the app from SplashActivity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                return true;
                            }
                        });
                Objects.requireNonNull(this.<Preference>findPreference("screen_awake"))
                        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                // Reads the stored value, where a missing key means true, and adds
                                // or clears FLAG_KEEP_SCREEN_ON on the activity window to match.
                                // Returning true marks the click as handled.
                                SharedPreferences prefs =
                                        PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(getActivity())
                                                        .getBaseContext());
                                boolean screenAwake = prefs
                                        .getBoolean("screen_awake", true);

                                if (screenAwake) {
                                    getActivity().getWindow()
                                            .addFlags(
                                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                } else {
                                    getActivity().getWindow().clearFlags(
                                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                }
                                return true;
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
