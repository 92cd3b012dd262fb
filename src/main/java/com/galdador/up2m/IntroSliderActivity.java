/*
 * Runs the intro slides in a ViewPager with a tab indicator and a single Next/Start button. The
 * button label doubles as state: each page change sets it to Next, except the last page, which
 * shows a progress bar and the loading text and, 1500 ms later, switches to Start if that page is
 * still showing. A click while the label reads Start clears the first-open flag and opens
 * ParentMainActivity; any other click asks for the next page.
 */
package com.galdador.up2m;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ads.AdManager;
import adapters.IntroPagerAdapter;
import prefs.FirstOpenPrefs;

import com.galdador.barcodescanner.ParentMainActivity;

public class IntroSliderActivity extends AppCompatActivity {

    private ViewPager viewPager;

    private IntroPagerAdapter introAdapter;

    private Button nextButton;

    private ProgressBar progressBar;

    private FirstOpenPrefs introPrefs;
    private FirebaseRemoteConfig remoteConfig;
    AdManager adHelper;

    // Make status bar transparent
    private void setTransparentStatusBar() {
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    // Handle Next/Start button click
    private void onNextClicked(View v) {

        // The first condition holds for any current page, so the label alone decides between
        // advancing and finishing.
        if (viewPager.getCurrentItem() < introAdapter.getCount() &&
                !getResources().getString(R.string.start).contentEquals(nextButton.getText())) {

            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

        } else if (getResources().getString(R.string.start).contentEquals(nextButton.getText())) {

            finishIntro();
        }
    }

    // Finish tutorial and navigate to next screen
    private void finishIntro() {
        // The flag is cleared before leaving so later launches skip the intro.
        introPrefs.setFirstOpen(false);
        startActivity(new Intent(this, ParentMainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable full screen mode
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_intro_slider);

        adHelper = new AdManager(this);
        introPrefs = new FirstOpenPrefs(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Hide ActionBar if present
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        nextButton = (Button) findViewById(R.id.btn_abc);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible slide fragment in the
        // resumed state.
        introAdapter = new IntroPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(introAdapter);

        tabLayout.setupWithViewPager(viewPager);

        setTransparentStatusBar();

        nextButton.setOnClickListener(this::onNextClicked);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // No operation
            }

            @Override
            public void onPageSelected(int pos) {

                // Example with four pages: selecting index 3 shows the progress bar and schedules
                // Start; selecting 0 to 2 resets the label to Next.
                if (pos == introAdapter.getCount() - 1) {
                    progressBar.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.loading);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        showStartButton();
                    }, 1500);
                } else {
                    nextButton.setText(R.string.next);
                }
            }

            // The progress bar is hidden in either case, so swiping back during the delay does not
            // leave it showing on an earlier page.
            private void showStartButton() {
                // Only while the last page is still shown.
                if (viewPager.getCurrentItem() == introAdapter.getCount() - 1) {
                    nextButton.setText(R.string.start);
                }
                progressBar.setVisibility(View.GONE);
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                // No operation
            }
        });
    }
}
