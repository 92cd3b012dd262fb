/*
 * Builds a geo: URI from a latitude, a longitude and an optional place query, and hands it to the
 * QR result screen. setup sets the hints and requires both coordinates. On success it saves the
 * text to history and replaces the main frame with the result fragment.
 */
package com.galdador.up2m.barcode;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.barcodescanner.CreateResultFragment;
import com.galdador.barcodescanner.CreateContentFragment;
import com.galdador.barcodescanner.R;

public class GeoInput {

    View rootView;

    com.google.zxing.BarcodeFormat format;

    public GeoInput(View view) {
        rootView = view;
    }

    /**
     * Joins the fields as geo:lat,lon?q=query. Latitude 48.85, longitude 2.35 and an empty query
     * give geo:48.85,2.35?q=. The text is inserted as typed, with no check that it is a number.
     */
    private String buildGeoText() {

        EditText latitude = (EditText) rootView.findViewById(R.id.latitude);
        EditText longitude = (EditText) rootView.findViewById(R.id.longitude);
        EditText query = (EditText) rootView.findViewById(R.id.query);

        String oldWiFiTimes = "geo:" + latitude.getText() + "," + longitude.getText() + "?q=" + query.getText();

        return oldWiFiTimes;
    }

    public void setup(final View view) {
        format = com.google.zxing.BarcodeFormat.QR_CODE;

        final EditText latitude = (EditText) rootView.findViewById(R.id.latitude);
        final EditText longitude = (EditText) rootView.findViewById(R.id.longitude);
        final EditText query = (EditText) rootView.findViewById(R.id.query);

        // The hints and the error messages below reuse the same label strings with an ellipsis
        // appended.
        latitude.setHint(view.getResources().getString(R.string.latitude) + "...");
        longitude.setHint(view.getResources().getString(R.string.longitude) + "...");
        query.setHint(view.getResources().getString(R.string.location) + "...");

        view.findViewById(R.id.generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Latitude is tested first, so only one error shows per tap. The query field may
                // be left empty.
                if (TextUtils.isEmpty(latitude.getText())) {

                    latitude.setError(Html.fromHtml("<font color='#ffffff'>" + view.getResources().getString(R.string.latitude) + "...</font>"));

                } else if (TextUtils.isEmpty(longitude.getText())) {

                    longitude.setError(Html.fromHtml("<font color='#ffffff'>" + view.getResources().getString(R.string.longitude) + "...</font>"));

                } else {

                    String result = GeoInput.this.buildGeoText();
                    CreateContentFragment.saveToHistory(result,view.getResources().getString(R.string.geographic),format);
                    // The view's context must be an AppCompatActivity or this cast throws.
                    FragmentTransaction transaction = ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.parent_main_frame, CreateResultFragment.newInstance(result, view.getResources().getString(R.string.geographic), GeoInput.this.format), "CreateResult");
                    // On the back stack, so Back from the result screen returns here.
                    transaction.addToBackStack("CreateResult");
                    transaction.commit();

                }

            }
        });

    }
}
