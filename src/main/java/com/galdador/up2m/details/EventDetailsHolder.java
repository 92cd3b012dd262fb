/*
 * Fills one row view with a scanned calendar event. value.get(1) holds up to seven fields joined
 * by a fixed separator, in the order location, status, organizer, summary, description, start and
 * end, and value.get(3) is the shown date. Rows for empty fields are removed from the layout, and
 * the others get a long-click copy. A background task trims the parts and then wires the
 * add-event, copy and share buttons, so those buttons do nothing until it finishes. The row's
 * context must be an Activity, because it is cast to one.
 */
package com.galdador.up2m.details;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdador.barcodescanner.R;

import java.util.ArrayList;

public class EventDetailsHolder implements View.OnLongClickListener {

    //region Variables
    private StringBuilder stringBuilder = new StringBuilder("");
    private View rootView;
    /**
     * Assigned in bindDetails; onLongClick reads them, so a long click can only occur after
     * binding.
     */
    private TextView descriptionView,
            endView, startView, summaryView,
            organizerView, statusView, locationView;
    /**
     * The raw joined field text, set by bindDetails and split again by buildShareText on every
     * copy or share.
     */
    private String scannedData = null;
    private View parentLinearLayout, copyToClipboard, shareData, addEventButton;
    private IntentLauncher intentLauncher;
    //endregion

    public EventDetailsHolder(View rowView) {
        rootView = rowView;
        parentLinearLayout = rootView.findViewById(R.id.parent_linear_layout);
        copyToClipboard = rootView.findViewById(R.id.copy_to_clipboard);
        shareData = rootView.findViewById(R.id.share_data);
        addEventButton = rootView.findViewById(R.id.add_event);
        intentLauncher = new IntentLauncher(rowView.getContext());
        int myColor;
        android.util.TypedValue tv = new android.util.TypedValue();
        ((Activity) rowView.getContext()).getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
        myColor = tv.data;
        int version = Build.VERSION.SDK_INT;
        View mImageButton = rowView.findViewById(R.id.add_event);

        // On API 21 and up the three buttons get the image_button_effect drawable; older versions
        // get the flat primary color instead.
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            mImageButton.setBackgroundResource(R.drawable.image_button_effect);
            rowView.findViewById(R.id.copy_to_clipboard).setBackgroundResource(R.drawable.image_button_effect);
            rowView.findViewById(R.id.share_data).setBackgroundResource(R.drawable.image_button_effect);
        } else {
            mImageButton.setBackgroundColor(myColor);
            rowView.findViewById(R.id.copy_to_clipboard).setBackgroundColor(myColor);
            rowView.findViewById(R.id.share_data).setBackgroundColor(myColor);

        }

    }

    //region Methods
    private String buildShareText() {
        Resources res = ((Activity) rootView.getContext()).getResources();
        // A NullPointerException occurs here if this runs before bindDetails has set scannedData.
        String[] detailsSplit = scannedData.split("\\$\\^EraScan#2\\(");
        String text = "";
        for (int i = 0; i < detailsSplit.length; i++) {
            detailsSplit[i] = detailsSplit[i].trim();
            if (detailsSplit[i].equals("")) {
                continue;
            }
            if (i == 0) {
                text = text.concat(res.getString(R.string.location))
                        + " : " + detailsSplit[i] + "\n";
            } else if (i == 1) {
                text = text.concat(res.getString(R.string.status))
                        + " : " + detailsSplit[i] + "\n";
            } else if (i == 2) {
                text = text.concat(res.getString(R.string.organizer))
                        + " : " + detailsSplit[i] + "\n";
            } else if (i == 3) {
                text = text.concat(res.getString(R.string.summary))
                        + " : " + detailsSplit[i] + "\n";
            } else if (i == 4) {
                text = text.concat(res.getString(R.string.description))
                        + " : " + detailsSplit[i] + "\n";
            } else if (i == 5) {
                text = text.concat(res.getString(R.string.start))
                        + " : " + detailsSplit[i] + "\n";
            } else if (i == 6) {
                text = text.concat(res.getString(R.string.end))
                        + " : " + detailsSplit[i] + "\n";
            }
        }
        return text;
    }

    /**
     * Children of parentLinearLayout are laid out in pairs, one pair per field, starting at index
     * 1. An empty field removes both children of its pair. removedCount shifts the later indexes
     * left, and a filled field gets the long-click listener on the first child of its pair.
     */
    public void bindDetails(ArrayList<String> value) {

        TextView dateView = rootView.findViewById(R.id.date_and_time);
        locationView = rootView.findViewById(R.id.location);
        statusView = rootView.findViewById(R.id.status);
        organizerView = rootView.findViewById(R.id.organizer);
        summaryView = rootView.findViewById(R.id.summary);
        descriptionView = rootView.findViewById(R.id.description);
        startView = rootView.findViewById(R.id.start);
        endView = rootView.findViewById(R.id.end);
        try {
            dateView.setText(value.get(3));
            scannedData = value.get(1);
            String[] newLines = value.get(1)
                    .split("\\$\\^EraScan#2\\(");
            // Runs in the background and trims the same parts; the text set below does not wait
            // for it.
            new SplitTextTask().execute(newLines);

            int removedCount = 0;
            for (int i = 0; i < newLines.length; i++) {
                newLines[i] = newLines[i].trim();
                // Example: if field 0 is blank, children 1 and 2 are removed and removedCount
                // becomes 2. Field 1 then sits at 1*2+1-2 = 1, which is the index of its first
                // child after the removal.
                if (newLines[i].equals("")) {
                    ((ViewGroup) parentLinearLayout).removeView(
                            ((ViewGroup) parentLinearLayout).getChildAt(i * 2 + 1 - removedCount)

                    );
                    ((ViewGroup) parentLinearLayout).removeView(
                            ((ViewGroup) parentLinearLayout).getChildAt(i * 2 + 1 - removedCount)
                    );
                    removedCount += 2;
                } else {
                    ((ViewGroup) parentLinearLayout).getChildAt(i * 2 + 1 - removedCount).setOnLongClickListener(this);
                }
            }
            // String.split drops trailing empty parts, so when the last fields are blank the array
            // has fewer than seven entries. An index here then throws, and the catch stops binding
            // at that point.
            if (!newLines[0].equals("")) {
                locationView.setText(newLines[0]);
            }
            if (!newLines[1].equals("")) {
                statusView.setText(newLines[1]);
            }
            if (!newLines[2].equals("")) {
                organizerView.setText(newLines[2]);
            }
            if (!newLines[3].equals("")) {
                summaryView.setText(newLines[3]);
            }
            if (!newLines[4].equals("")) {
                descriptionView.setText(newLines[4]);
            }

            if (!newLines[5].equals("")) {
                startView.setText(newLines[5]);
            }

            if (!newLines[6].equals(""))

            {
                endView.setText(newLines[6]);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onLongClick(View v) {

        // Matches the id of the long-pressed pair child and copies the matching field's current
        // text.
        switch (v.getId()) {

            case R.id.descriptionLayout:
                intentLauncher.copyToClipboard(descriptionView.getText().toString());
                break;
            case R.id.endLayout:
                intentLauncher.copyToClipboard(endView.getText().toString());
                break;
            case R.id.locationLayout:
                intentLauncher.copyToClipboard(locationView.getText().toString());
                break;
            case R.id.organizerLayout:
                intentLauncher.copyToClipboard(organizerView.getText().toString());
                break;
            case R.id.startLayout:
                intentLauncher.copyToClipboard(startView.getText().toString());
                break;
            case R.id.statusLayout:
                intentLauncher.copyToClipboard(statusView.getText().toString());
                break;
            case R.id.summaryLayout:
                intentLauncher.copyToClipboard(summaryView.getText().toString());
                break;
        }

        // Returning false leaves the long click unconsumed.
        return false;
    }
    //endregion

    private class SplitTextTask extends AsyncTask<String, Void, Void> {

        String[] newlines;

        @Override
        protected Void doInBackground(String... params) {
            // Keeps the parts array so the add-event button can pass it to addCalendarEvent once
            // the task is done.
            newlines = params;
            for (int i = 0; i < newlines.length; i++) {
                newlines[i] = newlines[i].trim();
                // Blank parts add no text but still get a separator, so ["a", " ", "b"] becomes
                // "a\n\nb".
                if (!newlines[i].equals("")) {
                    stringBuilder.append(newlines[i]);
                }
                if (i < newlines.length - 1) {
                    stringBuilder.append("\n");
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                addEventButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentLauncher.addCalendarEvent(newlines);
                    }
                });

                copyToClipboard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copy and share both rebuild the labeled text each time from scannedData,
                        // not from the visible views.
                        intentLauncher.copyToClipboard(buildShareText());
                    }
                });


                shareData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentLauncher.shareText(buildShareText());
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
