/*
 * Fills a location detail screen from a scan result whose index 1 packs a latitude, a longitude
 * and an optional location text separated by a fixed delimiter pattern. bind splits and trims the
 * pieces, removes the rows of empty ones, fills the three text views and registers long-press
 * copying. LocationSetupTask joins the pieces into the shared builder in the background, then
 * wires the map, direction, copy and share buttons. Copy and share send the builder's text as it
 * stands at click time.
 */
package com.galdador.up2m.details;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdador.barcodescanner.R;

import java.util.ArrayList;

public class LocationDetailHolder implements View.OnLongClickListener {

    private View root;
    private View parentLayout;
    private View showMapButton;
    private View directionButton;
    private View copyButton;
    private View shareButton;
    private IntentLauncher actions;
    /**
     * Built in the background by LocationSetupTask and sent unchanged by the copy and share
     * buttons.
     */
    private StringBuilder builder = new StringBuilder("");

    private TextView latitudeView;
    private TextView longitudeView;
    private TextView locationView;

    public LocationDetailHolder(View view) {
        root = view;
        parentLayout = root.findViewById(R.id.parent_linear_layout);
        showMapButton = root.findViewById(R.id.show_map);
        directionButton = root.findViewById(R.id.get_direction);
        copyButton = root.findViewById(R.id.copy_to_clipboard);
        shareButton = root.findViewById(R.id.share_data);
        actions = new IntentLauncher(view.getContext());

        TypedValue typedValue = new TypedValue();
        ((Activity) view.getContext()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        final int primaryColor = typedValue.data;

        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById(R.id.get_direction).setBackgroundResource(R.drawable.image_button_effect);
            view.findViewById(R.id.show_map).setBackgroundResource(R.drawable.image_button_effect);
            view.findViewById(R.id.copy_to_clipboard).setBackgroundResource(R.drawable.image_button_effect);
            view.findViewById(R.id.share_data).setBackgroundResource(R.drawable.image_button_effect);
        } else {
            view.findViewById(R.id.get_direction).setBackgroundColor(primaryColor);
            view.findViewById(R.id.show_map).setBackgroundColor(primaryColor);
            view.findViewById(R.id.copy_to_clipboard).setBackgroundColor(primaryColor);
            view.findViewById(R.id.share_data).setBackgroundColor(primaryColor);
        }
    }

    /**
     * Index 3 gives the date text and index 1 the packed coordinates. An exception anywhere in the
     * try stops the remaining steps.
     */
    public void bind(ArrayList<String> results) {
        TextView dateView = (TextView) root.findViewById(R.id.date_and_time);
        latitudeView = (TextView) root.findViewById(R.id.latitude);
        RelativeLayout latitudeLayout = (RelativeLayout) root.findViewById(R.id.latitudeLayout);
        longitudeView = (TextView) root.findViewById(R.id.longitude);
        RelativeLayout longitudeLayout = (RelativeLayout) root.findViewById(R.id.longitudeLayout);
        locationView = (TextView) root.findViewById(R.id.location);
        RelativeLayout locationLayout = (RelativeLayout) root.findViewById(R.id.locationLayout);

        try {
            String[] contents;
            dateView.setText(results.get(3));
            // String.split drops trailing empty pieces, so a missing location text yields a
            // two-entry array; the length check below handles that case.
            contents = results.get(1).split("\\$\\^" + "EraScan#2" + "\\(");
            new LocationSetupTask().execute(contents);
            int removeParts = 0;
            // Each field occupies two children of the parent layout; empty fields have both removed
            for (int i = 0; i < contents.length; i++) {
                contents[i] = contents[i].trim();
                if (contents[i].equals("")) {
                    // A field's pair starts at child 2i+1 minus the children already removed. For
                    // lat, empty, place: child 1 gets the listener, and the longitude pair is
                    // removed by taking child 3 twice, because each removal shifts later children
                    // down. The location's head, once child 5, is then found at 3.
                    View parts = ((ViewGroup) parentLayout).getChildAt(2 * i + 1 - removeParts);
                    ((ViewGroup) parentLayout).removeView(parts);
                    parts = ((ViewGroup) parentLayout).getChildAt(2 * i + 1 - removeParts);
                    ((ViewGroup) parentLayout).removeView(parts);
                    removeParts += 2;
                } else
                    ((ViewGroup) parentLayout).getChildAt(2 * i + 1 - removeParts).setOnLongClickListener(this);
            }
            if (!contents[0].equals("")) {
                latitudeView.setText(contents[0]);
                latitudeLayout.setOnLongClickListener(this);
            }
            if (!contents[1].equals("")) {
                longitudeView.setText(contents[1]);
                longitudeLayout.setOnLongClickListener(this);
            }
            // A third piece is shown whenever it exists. If it trimmed to empty, its row was
            // already removed above and the view just gets empty text.
            if (contents.length > 2) {
                locationView.setText(contents[2]);
                locationLayout.setOnLongClickListener(this);
            }
        } catch (Exception e) {
        }
    }

    private class LocationSetupTask extends AsyncTask<String, Void, Void> {
        String[] contents;

        @Override
        protected Void doInBackground(String... params) {
            contents = params;
            // Each piece is followed by a newline except the last, empty or not. So 1.5, 2.5 gives
            // "1.5\n2.5", and 1.5, empty, place gives "1.5\n\nplace".
            for (int i = 0; i < contents.length; i++) {
                contents[i] = contents[i].trim();
                if (!contents[i].equals(""))
                    builder = builder.append(contents[i]);
                if (i < contents.length - 1)
                    builder = builder.append("\n");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                showMapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both map actions get the trimmed latitude and longitude strings,
                        // latitude first.
                        actions.openGeoCoordinates(contents[0], contents[1]);
                    }
                });
                directionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions.openMapCoordinates(contents[0], contents[1]);
                    }
                });
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copy and share read builder when clicked, so they send whatever text it
                        // has accumulated by then.
                        actions.copyToClipboard(builder.toString());
                    }
                });
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions.shareText(builder.toString());
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.latitudeLayout:
                actions.copyToClipboard(latitudeView.getText().toString());
                break;
            case R.id.locationLayout:
                actions.copyToClipboard(locationView.getText().toString());
                break;
            case R.id.longitudeLayout:
                actions.copyToClipboard(longitudeView.getText().toString());
                break;
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
