/*
 * Hosts the input form for one content type chosen on the grid screen. newInstance stores the type
 * in the arguments, and onCreateView reads it back and inflates a shell layout with a toolbar.
 * addContentView then inflates the matching form and hands it, with the root view, to a helper
 * class from the barcode package; an unrecognised type falls back to the text form. saveToHistory
 * is static and reads the static activity field set in onCreateView, so it depends on a fragment
 * having been created first. Pausing hides the soft keyboard, and destroying the fragment releases
 * the shared native ad.
 */
package com.galdador.barcodescanner;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.up2m.ads.AdManager;
import com.galdador.up2m.barcode.BarcodeInput;
import com.galdador.up2m.barcode.ContactCodeGenerator;
import com.galdador.up2m.barcode.ContactInput;
import com.galdador.up2m.barcode.EmailCodeGenerator;
import com.galdador.up2m.barcode.GeoInput;
import com.galdador.up2m.barcode.HistoryDatabase;
import com.galdador.up2m.barcode.CreateHistoryFragment;
import com.galdador.up2m.barcode.PhoneInput;
import com.galdador.up2m.barcode.SmsInput;
import com.galdador.up2m.barcode.TextCodeGenerator;
import com.galdador.up2m.barcode.TextInput;
import com.galdador.up2m.barcode.UrlInput;
import com.galdador.up2m.barcode.WifiCodeCreator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CreateContentFragment extends Fragment {

    /**
     * Compared by equals against localized resource strings, so it must come from the same strings
     * the grid screen uses.
     */
    String createType;
    /**
     * Static, so it holds the activity of the most recently created instance and is also reachable
     * from saveToHistory.
     */
    static Activity activity;
    private View rootView;

    /**
     * The date is formatted as day, abbreviated month and year, then a 12-hour time with an AM/PM
     * marker, in the default locale, so month names and markers are localized. barcodeType is
     * stored through toString, which for this enum is its constant name.
     */
    public static void saveToHistory (String format, String text, com.google.zxing.BarcodeFormat barcodeType){

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa", Locale.getDefault());
        Date date = new Date();
        String strDate = dateFormat.format(date);

        // Any exception while opening or writing is printed and swallowed, so the caller never
        // sees a failed save.
        try
        {
            HistoryDatabase database = new HistoryDatabase(activity);
            database.open();
            database.insertRecord(format,text,strDate,barcodeType.toString());
            database.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The order of branches only matters for the final else; each type string matches at most one
     * branch.
     */
    private void addContentView()
    {
        Resources resources = getResources();
        // Forms are inflated against this container with attachToRoot false so they get its layout
        // params, then added exactly once at the end.
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_create_content);
        View view;

        if(createType.equals(resources.getString(R.string.text)))
        {
            view = getLayoutInflater().inflate(R.layout.create_content_text, linearLayout, false);
            new TextInput(view).setup(rootView);
        }
        else if(createType.equals(resources.getString(R.string.weblink)))
        {
            view = getLayoutInflater().inflate(R.layout.create_content_weblink, linearLayout, false);
            new UrlInput(view).setup(rootView);
        }
        else if(createType.equals(resources.getString(R.string.phone)))
        {
            view = getLayoutInflater().inflate(R.layout.create_content_phone, linearLayout, false);
            new PhoneInput(view).setup(rootView);
        }
        else if(createType.equals(resources.getString(R.string.contact)))
        {
            view = getLayoutInflater().inflate(R.layout.create_content_contact, linearLayout, false);
            new ContactCodeGenerator(view).bindView(rootView);
        }
        else if(createType.equals(resources.getString(R.string.wifi)))
        {
            view = getLayoutInflater().inflate(R.layout.create_content_wifi, linearLayout, false);
            new WifiCodeCreator(view).generate(rootView);
        }
        else if(createType.equals(resources.getString(R.string.sms)))
        {
            view = getLayoutInflater().inflate(R.layout.create_content_sms, linearLayout, false);
            new SmsInput(view).setup(rootView);
        }
        else if(createType.equals(resources.getString(R.string.email)))
        {
            view = getLayoutInflater().inflate(R.layout.create_content_email, linearLayout, false);
            new EmailCodeGenerator(view).bindView(rootView);
        }
        else if(createType.equals(resources.getString(R.string.mecard)))
        {
            view = getLayoutInflater().inflate(R.layout.create_content_mecard, linearLayout, false);
            new ContactInput(view).setup(rootView);
        }
        else if(createType.equals(resources.getString(R.string.product)))
        {
            view = getLayoutInflater().inflate(R.layout.create_content_product, linearLayout, false);
            new BarcodeInput(view).setup(rootView);
        }
        else if(createType.equals(resources.getString(R.string.geographic)))
        {
            view = getLayoutInflater().inflate(R.layout.create_content_geographic, linearLayout, false);
            new GeoInput(view).setup(rootView);
        }
        else if(createType.equals(resources.getString(R.string.clipboard)))
        {
            view = getLayoutInflater().inflate(R.layout.create_content_clipboard, linearLayout, false);
            new TextCodeGenerator(view).bindView(rootView);
        }
        else
        {
            // Unknown type strings fall back to the plain text form.
            view = getLayoutInflater().inflate(R.layout.create_content_text, linearLayout, false);
            new TextInput(view).setup(rootView);
        }

        linearLayout.addView(view);
    }

    /**
     * getCurrentFocus returns null when no view has focus; the resulting exception is caught, so
     * the call does nothing then.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if(id== R.id.action_history)
        {
            FragmentTransaction fragmentTransactionCreate=((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction();
            fragmentTransactionCreate.replace(R.id.parent_main_frame, new CreateHistoryFragment(), "CreateHistory");
            fragmentTransactionCreate.addToBackStack("CreateHistory");
            fragmentTransactionCreate.commit();

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // activity is still null if onCreateView has never run.
        if(activity!=null)
            hideKeyboard(activity);
    }

    /**
     * Keeping the type in the arguments lets a fragment recreated by the framework still find it.
     */
    public static CreateContentFragment newInstance(String createType)
    {
        Bundle bundle = new Bundle();
        bundle.putString("createType", createType);
        CreateContentFragment createContentFragment = new CreateContentFragment();
        createContentFragment.setArguments(bundle);
        return createContentFragment;
    }

    /**
     * Called with the arguments bundle; a null bundle leaves createType unchanged.
     */
    private void restoreCreateType(Bundle savedInstanceState)
    {
        if(savedInstanceState != null)
        {
            createType = savedInstanceState.getString("createType");
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Same drawer sync as the grid screen, so the create item stays highlighted on this screen
        // too.
        if((ParentMainActivity.navigationView!=null) && !ParentMainActivity.navigationView.getMenu().getItem(1).isChecked())
            ParentMainActivity.navigationView.setCheckedItem(R.id.nav_create_barcode);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){

        menuInflater.inflate(R.menu.menu_create, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {

        restoreCreateType(getArguments());
        rootView = layoutInflater.inflate(R.layout.activity_create_barcode_temp, parent, false);

        activity = getActivity();

        // Loads a unified native ad into this layout and hides ads on the whole window root, which
        // is where the grid screen shows them.
        if (!ParentMainActivity.isProApp) {
            AdManager admanager = new AdManager();
            admanager.loadAds(rootView, "UNIFIED_NATIVE_ADS");
            View fullView = activity.findViewById(android.R.id.content).getRootView();
            admanager.hideAds(fullView);
        }

        Toolbar toolbarCreateTemplate = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) activity).setSupportActionBar(toolbarCreateTemplate);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) activity).getSupportActionBar().setElevation(10);
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(getResources().getString(R.string.create));
        // Relies on home-as-up being enabled above so the navigation icon exists to tint.
        toolbarCreateTemplate.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorPrimaryWhite), PorterDuff.Mode.SRC_ATOP);


        toolbarCreateTemplate.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        setHasOptionsMenu(true);

        // Must follow restoreCreateType, because the form is chosen from createType.
        addContentView();


        // The theme's colorPrimary is only used as the button colour below Lollipop; newer
        // versions use the rounded drawable.
        TypedValue typedValueGen = new TypedValue();
        ((Activity)rootView.getContext()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValueGen, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (rootView.findViewById(R.id.generate)).setBackgroundResource(R.drawable.rounded_button_effect);
        }
        else
            (rootView.findViewById(R.id.generate)).setBackgroundColor(typedValueGen.data);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // nativeAd is static on ParentMainActivity, so destroying any instance of this fragment
        // releases the ad shared by all of them.
        if (ParentMainActivity.nativeAd != null) {
            ParentMainActivity.nativeAd.destroy();
        }

        super.onDestroy();
    }
}
