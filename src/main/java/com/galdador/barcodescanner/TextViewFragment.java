package com.galdador.barcodescanner;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.galdador.up2m.ads.AdManager;
import com.galdador.up2m.details.BookDetailHolder;
import com.galdador.up2m.details.ContactResultCard;
import com.galdador.up2m.details.EmailDetailHolder;
import com.galdador.up2m.details.EventDetailsHolder;
import com.galdador.up2m.details.IdentityResultCard;
import com.galdador.up2m.details.LinkHolder;
import com.galdador.up2m.details.LocationDetailHolder;
import com.galdador.up2m.details.MessageHolder;
import com.galdador.up2m.details.PhoneDetailHolder;
import com.galdador.up2m.details.ProductHolder;
import com.galdador.up2m.details.TextHolder;
import com.galdador.up2m.details.WifiContentBinder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * Detail screen for one saved scan. The entry is looked up by its type and time, and the row read
 * from the database drives the content card, the toolbar title and the favorite icon.
 */
public class TextViewFragment extends Fragment {

    private ScanDatabase database;
    public static TypedValue themeValue;
    public static Resources.Theme theme;
    private View contentItemView;
    private Activity activity;
    LinearLayout contentLayout;
    private String dataType = "", time = "";
    ArrayList<String> dataValues = new ArrayList<>();
    Toolbar toolbar;
    public static View contentView;
    private static AdManager adManager;
    public static com.google.android.gms.ads.formats.UnifiedNativeAd adHolder;

    /**
     * Stores the type and time under the "dataType" and "time" keys, which readArguments reads
     * back.
     */
    public static TextViewFragment newInstance(String dataType, String time) {
        Bundle bundle = new Bundle();
        bundle.putString("dataType", dataType);
        bundle.putString("time", time);

        TextViewFragment fragment = new TextViewFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * For a scan just saved by the scanner: with history paused, its row is deleted once shown.
     */
    public static TextViewFragment newScanInstance(String dataType, String time) {
        TextViewFragment fragment = newInstance(dataType, time);
        fragment.getArguments().putBoolean("newScan", true);
        return fragment;
    }

    /**
     * A null bundle leaves both fields at their initial values.
     */
    private void readArguments(Bundle bundle) {
        if (bundle != null) {
            dataType = bundle.getString("dataType");
            time = bundle.getString("time");
        }
    }

    /**
     * This method will set up the favorite button
     *
     */
    private void setupFavoriteButton() {
        // Index 4 of the row holds the favorite flag as the text "true" or "false". The size check
        // means a shorter row shows the empty-heart icon instead of failing.
        FloatingActionButton favoriteFab = (FloatingActionButton)contentView. findViewById(R.id.fab);
        //set the image resource according to the history item current state
        favoriteFab.setImageResource(dataValues.size() > 4 && dataValues.get(4).equals("true")
                ? R.drawable.ic_favorite_grey_24dp
                : R.drawable.ic_favorite_border_grey_24dp);
        favoriteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The database write runs off the UI thread, and every click starts a new task.
                new FavoriteToggleTask().execute();
            }
        });
    }

    /**
     * Show ads if this is a free version, otherwise go back
     */
    public void showAd() {
        // isProApp is checked first, so the static adManager, which is only created in the free
        // build, is never read in the pro build.
        if (!ParentMainActivity.isProApp && adManager.interstitialAd.isLoaded()) {
            adManager.showInterstitial();
        } else {
            ParentMainActivity.simulateBackPress(activity);
        }
    }

    /**
     * This method will show the content view depending on the data type.
     *
     */
    public void showContent(ArrayList<String> dataValues) {
        // dataType must already be the display label, not the stored number, because each branch
        // compares it with a string resource. If no branch matches, nothing is inflated here. Any
        // failure while adding the view is logged by the catch below.
        try {
            // Each branch inflates with attachToRoot false, so the card is added only once, by the
            // addView call below.
            if (dataType.equals(getResources().getString(R.string.text))) {
                contentItemView = getLayoutInflater().inflate(R.layout.textview_content_text, contentLayout, false);
                TextHolder holder = new TextHolder(contentItemView);
                holder.showText(dataValues);
            } else if (dataType.equals(getResources().getString(R.string.email))) {
                contentItemView = getLayoutInflater().inflate(R.layout.textview_content_email, contentLayout, false);
                EmailDetailHolder holder = new EmailDetailHolder(contentItemView);
                holder.bind(dataValues);
                //creates a weblink view holder if data type matches with the content
            } else if (dataType.equals(getResources().getString(R.string.weblink))) {
                contentItemView = getLayoutInflater().inflate(R.layout.textview_content_weblink, contentLayout, false);
                LinkHolder holder = new LinkHolder(contentItemView);
                holder.showLink(dataValues);
                //creates a wifi view holder if data type matches with the content

            } else if (dataType.equals(getResources().getString(R.string.wifi))) {
                contentItemView = getLayoutInflater().inflate(R.layout.textview_content_wifi, contentLayout, false);
                WifiContentBinder holder = new WifiContentBinder(contentItemView);
                holder.bind(dataValues);
                //creates a sms view holder if data type matches with the content
            } else if (dataType.equals(getResources().getString(R.string.sms))) {
                contentItemView = getLayoutInflater().inflate(R.layout.textview_content_sms, contentLayout, false);
                MessageHolder holder = new MessageHolder(contentItemView);
                holder.showMessage(dataValues);
                //creates a product view holder if data type matches with the content

            } else if (dataType.equals(getResources().getString(R.string.product))) {
                contentItemView = getLayoutInflater().inflate(R.layout.textview_content_product, contentLayout, false);
                ProductHolder holder = new ProductHolder(contentItemView);
                holder.showProduct(dataValues);
                //creates a phone view holder if data type matches with the content

            } else if (dataType.equals(getResources().getString(R.string.phone))) {
                contentItemView = getLayoutInflater().inflate(R.layout.textview_content_phone, contentLayout, false);
                PhoneDetailHolder holder = new PhoneDetailHolder(contentItemView);
                holder.bind(dataValues);
                //creates a isbn view holder if data type matches with the content

            } else if (dataType.equals(getResources().getString(R.string.isbn))) {
                contentItemView = getLayoutInflater().inflate(R.layout.textview_content_isbn, contentLayout, false);
                BookDetailHolder holder = new BookDetailHolder(contentItemView);
                holder.bind(dataValues);
                //creates a geographic view holder if data type matches with the content

            } else if (dataType.equals(getResources().getString(R.string.geographic))) {
                contentItemView = getLayoutInflater().inflate(R.layout.textview_content_geographic, contentLayout, false);
                LocationDetailHolder holder = new LocationDetailHolder(contentItemView);
                holder.bind(dataValues);
                //creates a driver license view holder if data type matches with the content

            } else if (dataType.equals(getResources().getString(R.string.driver_license))) {
                contentItemView = getLayoutInflater().inflate(R.layout.textview_content_driver_license, contentLayout, false);
                IdentityResultCard holder = new IdentityResultCard(contentItemView);
                holder.showResult(dataValues);
                //creates a contact view holder if data type matches with the content

            } else if (dataType.equals(getResources().getString(R.string.contact))) {
                contentItemView = getLayoutInflater().inflate(R.layout.textview_content_contact_information, contentLayout, false);
                ContactResultCard holder = new ContactResultCard(contentItemView);
                holder.showResult(dataValues);
                //creates a events view holder if data type matches with the content

            } else if (dataType.equals(getResources().getString(R.string.calendar_events))) {
                contentItemView = getLayoutInflater().inflate(R.layout.textview_content_calendar_events, contentLayout, false);
                EventDetailsHolder holder = new EventDetailsHolder(contentItemView);
                holder.bindDetails(dataValues);

            }

            //show the content
            contentLayout.addView(contentItemView);
            contentItemView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup the app toolbar
     *
     * @param title title to be set to the toolbar
     */
    public void setupToolbar(String title) {
        // This needs contentView to be inflated already. getNavigationIcon() is used without a
        // null check, so the calls above must leave an icon on the toolbar.
        toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        ((androidx.appcompat.app.AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().setTitle(title);
        // SRC_ATOP tints only the icon's own pixels with colorPrimaryWhite.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorPrimaryWhite), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //get data from the arguments
        readArguments(getArguments());

        //inflate parent layout
        contentView = inflater.inflate(R.layout.activity_text_view, container, false);
        //assign activity and content layout
        activity = getActivity();
        // contentView is static and holds the layout inflated last. setupToolbar,
        // setupFavoriteButton and FavoriteToggleTask all find their views through it.
        contentLayout = (LinearLayout) contentView.findViewById(R.id.dynamic_text_view_content);

        //load the ads
        if (!ParentMainActivity.isProApp) {//check if this is a pro version app
            // adManager is only created here, and only in the free build.
            adManager = new AdManager();
            //load ads
            View view = activity.findViewById(android.R.id.content).getRootView();
            adManager.loadAds(view, "INTERSTITIAL_ADS");
            //load native ads views
            adManager.loadAds(contentView, "UNIFIED_NATIVE_ADS");
            adManager.hideAds(view);
        }

        // Setup theme
        themeValue = new TypedValue();
        theme = activity.getTheme();
        // resolveRefs is true, so themeValue.data holds the final color value rather than a
        // reference. It is used as the plain background before Lollipop.
        theme.resolveAttribute(R.attr.colorPrimary, themeValue, true);
        // Lollipop and later use the drawable background. Older versions get the flat primary
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImageView imageView = (ImageView) contentView.findViewById(R.id.text_view_background);
            imageView.setImageResource(R.drawable.textview_background);
        } else {
            ImageView imageView = (ImageView) contentView.findViewById(R.id.text_view_background);
            imageView.setBackgroundColor(themeValue.data);
        }
        //load content data in background.
        try {
            // The view is returned before any data arrives. Everything that needs dataValues runs
            // in LoadContentTask.onPostExecute.
            new LoadContentTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //return the view
        return contentView;
    }

    @Override
    public void onDestroy() {
        // nativeAd is a static that may never have been set, so it is checked before nativeAd.destroy()
        // and before the superclass call.
        if (ParentMainActivity.nativeAd != null) {
            ParentMainActivity.nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * This task will load contents from the database and populate the fragment
     */
    private class LoadContentTask extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            // This runs on the UI thread before the background work starts. doInBackground then
            // replaces the whole list object.
            dataValues.clear();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                //open database
                database = new ScanDatabase(activity.getApplicationContext());
                database.open();
                //get data from database and put it to the list array
                dataValues = database.findEntries(dataType, time);
            } catch (Exception e) {
                // On failure the list stays empty from onPreExecute. dataValues.get(2) in
                // onPostExecute then throws into its catch, and the user is told.
                e.printStackTrace();
                activity.runOnUiThread(() -> Toast.makeText(activity, R.string.text_not_found, Toast.LENGTH_SHORT).show());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                //setup favorite button
                setupFavoriteButton();
                //change type number to whole name
                ResultTypeLabels typeLabels = new ResultTypeLabels();
                // dataType is stored as a number in text form and is swapped here for its label,
                // which showContent matches. A non-numeric value throws NumberFormatException, and
                // the remaining steps are skipped.
                dataType = typeLabels.getTypeLabel(activity,Integer.parseInt(dataType));
                //setup toolbar and content
                setupToolbar(dataType);
                showContent(dataValues);
                //delete a new scan's entry if saving history is paused
                if (ScanFragment.pauseHistory && getArguments().getBoolean("newScan")) {
                    database.deleteEntry(dataValues.get(2), time);
                }
                // Closing has to follow the delete, which uses the same open connection.
                database.close();
                //change dataType to original
                dataType = dataValues.get(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This task will make changes on the database regarding to favorite item
     *
     */
    private class FavoriteToggleTask extends AsyncTask<String, Void, Void> {
        /**
         * The button is found in onPreExecute, on the UI thread, so doInBackground touches no
         * views.
         */
        private FloatingActionButton favoriteButton;

        @Override
        protected void onPreExecute() {
            favoriteButton = (FloatingActionButton) contentView.findViewById(R.id.fab);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // A row that failed to load has no flag to toggle.
            if (dataValues.size() <= 4) {
                return null;
            }
            database = new ScanDatabase(activity.getApplicationContext());
            database.open();
            //update values
            if (dataValues.get(4).equals("false")) {
                database.updateImportant(time, "true");
                dataValues.set(4, "true");
            } else {
                database.updateImportant(time, "false");
                dataValues.set(4, "false");
            }

            //close database and return
            database.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Same rule as setupFavoriteButton, so both always pick the same icon for the same
            // flag.
            favoriteButton.setImageResource(dataValues.size() > 4 && dataValues.get(4).equals("true")
                    ? R.drawable.ic_favorite_grey_24dp
                    : R.drawable.ic_favorite_border_grey_24dp);
        }
    }
}
