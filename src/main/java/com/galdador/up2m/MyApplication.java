/*
 * Sets up process-wide services at start: Firebase analytics, Crashlytics and Remote Config, plus
 * an AppOpenAdManager for users without the pro preference. It registers itself for activity
 * callbacks to remember the most recently started activity. A process lifecycle observer then asks
 * the manager to show an ad over that activity each time the app comes to the foreground, when the
 * "app_open" remote flag allows it. setAppLocale is the static helper the language screen calls to
 * switch language.
 */
package com.galdador.up2m;

import ads.AppOpenAdManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Locale;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private AppOpenAdManager appOpenAdManager;
    Activity currentActivity;
    FirebaseRemoteConfig remoteConfig;
    SharedPreferences prefs;
    boolean isProApp = false;
    FirebaseCrashlytics crashlytics;
    FirebaseAnalytics analytics;

    /**
     * Logs the outcome of the Firebase Remote Config update
     */

    private static void onRemoteConfigFetched(Task<Boolean> task) {
        // The Boolean result is true when fetched values were activated by this call; a failed
        // task is only logged.
        String updateMsg = task.isSuccessful()
                ? "Config params updated: " + task.getResult().booleanValue()
                : "Config params update failed";
        Log.d("MyApplication", updateMsg);
    }

    /**
     * Listen to app lifecycle events to control when app open ads are shown
     */
    LifecycleObserver foregroundObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStart(LifecycleOwner owner) {
            Log.d("MyApplication", "onMoveToForeground");
            boolean appOpenEnabled = remoteConfig.getBoolean("app_open");
            // Ads are skipped for pro users, when no manager was created, and when the current
            // activity was launched with a "unique_id" extra.
            if (appOpenEnabled && !isProApp && appOpenAdManager != null && !currentActivity.getIntent().hasExtra("unique_id")) {
                // Display errors are logged and reported to Crashlytics instead of propagating out
                // of the lifecycle callback.
                try {
                    appOpenAdManager.showAdIfAvailable(currentActivity);
                } catch (Exception run_ex) {
                    Log.e("MyApplication", "onStart: " + run_ex.getMessage());
                    crashlytics.recordException(run_ex);
                }
            }
            DefaultLifecycleObserver.super.onStart(owner);
        }

    };

    /**
     * Applies the given language code as the activity locale
     */
    public static void setAppLocale(Activity activity, String langCode) {
        // Example: "hi" sets both the JVM default locale and the given activity's resource
        // configuration to that language code.
        Locale newLocale = new Locale(langCode);
        Locale.setDefault(newLocale);
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(newLocale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @Override
    protected void attachBaseContext(Context mContext) {
        super.attachBaseContext(mContext);
        // MultiDex.install runs in attachBaseContext so secondary dex files are available before
        // onCreate loads other classes.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("MyApplication", "onActivityDestroyed");

    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("MyApplication", "onActivityPaused");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("MyApplication", "onActivityResumed");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("MyApplication", "onActivityStarted");
        // currentActivity is not replaced while an app-open ad is showing, so it keeps pointing at
        // the activity beneath the ad; with no manager it is never set.
        if (appOpenAdManager != null && !appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("MyApplication", "onActivityStopped");

    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        analytics = FirebaseAnalytics.getInstance(this);
        crashlytics = FirebaseCrashlytics.getInstance();
        // Initializing Firebase Remote Config
        remoteConfig = FirebaseRemoteConfig.getInstance();
        try {
            // A 60 s minimum fetch interval lets new config values arrive quickly, and the XML
            // defaults answer every key before any fetch completes.
            remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(60L).build());
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            remoteConfig.fetchAndActivate().addOnCompleteListener(MyApplication::onRemoteConfigFetched);
        } catch (Exception run_ex) {
            Log.e("MyApplication", "onCreate: " + run_ex.getMessage());
            crashlytics.recordException(run_ex);
        }

        // The observer reads isProApp and appOpenAdManager when it fires, which is after the
        // assignments below complete in this method.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(foregroundObserver);

        // Loading premium status
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        isProApp = prefs.getBoolean("is_pro_app", false);

        // Pro users get no manager, which both turns off the foreground ad and stops
        // currentActivity tracking.
        if (!isProApp) {
            appOpenAdManager = new AppOpenAdManager();
        }

    }
}
