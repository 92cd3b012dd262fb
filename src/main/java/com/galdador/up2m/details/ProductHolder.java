/*
 * Shows a scanned product record and wires its actions: the content string is displayed, with a
 * placeholder when empty, and a long press on its row copies the shown text. The constructor finds
 * the product search, web search, copy and share buttons and styles them by platform level.
 * showProduct fills the views and starts ProductSearchTask, whose onPostExecute reads the saved
 * country preference to pick a search domain suffix and then attaches all four button handlers on
 * the UI thread.
 */
package com.galdador.up2m.details;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.galdador.barcodescanner.R;

import java.util.ArrayList;

public class ProductHolder implements View.OnLongClickListener{

    private View rootView;
    private View productSearch;
    private View webSearch;
    private View shareData;
    private View copyToClipboard;
    private IntentLauncher intentLauncher;
    private TextView productView;
    /**
     * Suffix appended to the search host; keeps ".com" unless the saved preference matches an
     * entry in the values array.
     */
    private String countryDomain = ".com";

    public ProductHolder(View rootView) {
        this.rootView = rootView;
        this.productSearch = rootView.findViewById(R.id.product_search);
        this.webSearch = rootView.findViewById(R.id.web_search);
        this.copyToClipboard = rootView.findViewById(R.id.copy_to_clipboard);
        this.shareData = rootView.findViewById(R.id.share_data);
        intentLauncher = new IntentLauncher(rootView.getContext());
        int sdk = Build.VERSION.SDK_INT;
        TypedValue typedValue = new TypedValue();
        // The context must be an Activity, or the cast throws during construction.
        Activity activity = (Activity)(rootView.getContext());
        Resources.Theme theme = activity.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        View view = rootView.findViewById(R.id.product_search);
        // API 21 and later use the image_button_effect drawable; older versions get a flat
        // primary-color background from typedValue.
        if(sdk >= Build.VERSION_CODES.LOLLIPOP){
            view.setBackgroundResource(R.drawable.image_button_effect);
            rootView.findViewById(R.id.web_search).setBackgroundResource(R.drawable.image_button_effect);
            rootView.findViewById(R.id.copy_to_clipboard).setBackgroundResource(R.drawable.image_button_effect);
            rootView.findViewById(R.id.share_data).setBackgroundResource(R.drawable.image_button_effect);
        }else{
            view.setBackgroundColor(typedValue.data);
            rootView.findViewById(R.id.web_search).setBackgroundColor(typedValue.data);
            rootView.findViewById(R.id.copy_to_clipboard).setBackgroundColor(typedValue.data);
            rootView.findViewById(R.id.share_data).setBackgroundColor(typedValue.data);
        }
    }

    public void showProduct(ArrayList<String> scan){
        final TextView dateView = (TextView)rootView.findViewById(R.id.date_and_time);
        productView = (TextView)rootView.findViewById(R.id.product);
        RelativeLayout productLayout = (RelativeLayout)rootView.findViewById(R.id.productLayout);
        try{
            // Index 3 of the scan is the date and index 1 the product; a list shorter than four
            // throws and the catch leaves the views unchanged.
            String dateTime = scan.get(3);
            dateView.setText(dateTime);
            String product = scan.get(1);
            // The task gets the raw value before the placeholder swap below, so the buttons act on
            // the real content, even an empty one, while the screen shows the placeholder.
            new ProductSearchTask().execute(product);
            if(scan.get(1).equals("")){
                product = rootView.getResources().getString(R.string.na);
            }
            productView.setText(product);
            productLayout.setOnLongClickListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            // Only the product row is handled; returning false leaves the long press unconsumed.
            case R.id.productLayout:
                intentLauncher.copyToClipboard(productView.getText().toString());
                break;
        }
        return false;
    }

    private class ProductSearchTask extends AsyncTask<String, Void, Void> {

        String product;

        @Override
        protected Void doInBackground(String... params) {
            product = params[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Runs on the UI thread after doInBackground, so no button responds until this
                // finishes.
                final Context context = rootView.getContext();
                final Activity activity = (Activity)(rootView.getContext());
                final Resources resources = activity.getResources();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                // With no saved choice the value is "0", which picks index 0 of the suffix array
                // if "0" is one of the values.
                String countryCode = sharedPref.getString("product_search_country","0");
                String[] countries = rootView.getResources().getStringArray(R.array.product_search_country_array);
                String[] countryValues = rootView.getResources().getStringArray(R.array.product_search_country_values);
                // the stored value is also the index of the country's domain suffix
                for (int i=0;i<countryValues.length;i++) {
                    if (countryValues[i].equals(countryCode)) {
                        // Example: a stored "2" that matches a values entry picks countries[2]. A
                        // non-numeric matching value makes parseInt throw, and the catch then
                        // skips every listener below.
                        countryDomain = countries[Integer.parseInt(countryValues[i])];
                        break;
                    }
                }
                productSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The query is the product text appended as is; countryDomain is read at
                        // click time, after the loop above has set it.
                        intentLauncher.searchWebQuery("https://www.google"+countryDomain+"/search?output=search&tbm=shop&q="+product);
                    }
                });
                webSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentLauncher.searchWebText(product);
                    }
                });
                copyToClipboard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copy and share both send "<product label> : <product>" built from the
                        // raw product string.
                        intentLauncher.copyToClipboard(resources.getString(R.string.product) +  " : " + product);
                    }
                });
                shareData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        intentLauncher.shareText(resources.getString(R.string.product) +  " : " + product);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
