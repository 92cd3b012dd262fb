/*
 * Fills an identity document result screen from a scanned record holding nine fields separated by
 * a fixed token: name, gender, birth date, address, document type, license number, issue date,
 * expiry date and issuing country. showResult splits the record, starts TextSplitTask, removes the
 * view pair of each empty field and writes the remaining fields into their TextViews. The task's
 * onPostExecute then wires the map, copy and share buttons, so they get these handlers only once
 * it finishes. Copy and share rebuild labelled text from rawData through buildIdentityText, and
 * long presses on field rows copy that row's text.
 */
package com.galdador.up2m.details;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdador.barcodescanner.R;

import java.util.ArrayList;

public class IdentityResultCard implements View.OnLongClickListener {
    private View rootView;

    private IntentLauncher actions;

    private TextView nameView, genderView, birthDateView,
            addressView, documentTypeView, licenseNumberView, issueDateView, expiryDateView, issuingCountryView;

    /**
     * Map, copy and share buttons, kept here so that TextSplitTask can attach their click handlers
     * later.
     */
    private View parentLayout, mapButton, copyButton, shareButton;

    private StringBuilder textBuffer = new StringBuilder("");

    /**
     * Separator-joined record taken from textList index 1; it stays null until showResult runs.
     */
    private String rawData = null;

    /**
     * Same styling as the contact card, but for three buttons. The context must be an Activity for
     * the cast and the theme lookup, and below Lollipop the buttons get the theme's colorPrimary
     * as a flat background.
     */
    public IdentityResultCard(View layout) {
        rootView = layout;

        parentLayout = rootView.findViewById(R.id.parent_linear_layout);
        mapButton = rootView.findViewById(R.id.show_map);
        copyButton = rootView.findViewById(R.id.copy_to_clipboard);
        shareButton = rootView.findViewById(R.id.share_data);

        actions = new IntentLauncher(rootView.getContext());

        TypedValue typedValue = new TypedValue();
        ((Activity) rootView.getContext()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);

        int buildVersion = Build.VERSION.SDK_INT;

        View showMap = rootView.findViewById(R.id.show_map);

        if(buildVersion >= Build.VERSION_CODES.LOLLIPOP) {
            showMap.setBackgroundResource(R.drawable.image_button_effect);
            rootView.findViewById(R.id.copy_to_clipboard).setBackgroundResource(R.drawable.image_button_effect);
            rootView.findViewById(R.id.share_data).setBackgroundResource(R.drawable.image_button_effect);
        }
        else {
            showMap.setBackgroundColor(typedValue.data);
            rootView.findViewById(R.id.copy_to_clipboard).setBackgroundColor(typedValue.data);
            rootView.findViewById(R.id.share_data).setBackgroundColor(typedValue.data);
        }

    }

    /**
     * Labels each non-empty field with its localized name, one field per line, with no newline
     * after the ninth; any index beyond 8 is ignored. For example, a record with only gender "F"
     * and issuing country "X" gives the gender label + " : F\n" followed by the country label + "
     * : X".
     */
    private String buildIdentityText() {
        String resultText = "";

        Resources err = ((Activity) rootView.getContext()).getResources();

        String[] splitText = rawData.split("\\$\\^EraScan#2\\(");

        for (int i = 0; i < splitText.length; i++) {
            splitText[i] = splitText[i].trim();
            if (!splitText[i].equals("")) {
                if (i == 0)
                    resultText = resultText.concat(err.getString(R.string.name)) + " : " + splitText[i] + "\n";
                else if (i == 1)
                    resultText = resultText.concat(err.getString(R.string.gender)) + " : " + splitText[i] + "\n";
                else if (i == 2)
                    resultText = resultText.concat(err.getString(R.string.birth_date)) + " : " + splitText[i] + "\n";
                else if (i == 3)
                    resultText = resultText.concat(err.getString(R.string.address)) + " : " + splitText[i] + "\n";
                else if (i == 4)
                    resultText = resultText.concat(err.getString(R.string.document_type)) + " : " + splitText[i] + "\n";
                else if (i == 5)
                    resultText = resultText.concat(err.getString(R.string.license_number)) + " : " + splitText[i] + "\n";
                else if (i == 6)
                    resultText = resultText.concat(err.getString(R.string.issue_date)) + " : " + splitText[i] + "\n";
                else if (i == 7)
                    resultText = resultText.concat(err.getString(R.string.expiry_date)) + " : " + splitText[i] + "\n";
                else if (i == 8)
                    resultText = resultText.concat(err.getString(R.string.issuing_country)) + " : " + splitText[i];
            }
        }

        return resultText;
    }

    public void showResult(ArrayList<String> textList) {
        // Index 3 of textList is shown as the date and time and index 1 is the raw record.
        TextView results = (TextView) rootView.findViewById(R.id.date_and_time);

        nameView = (TextView) rootView.findViewById(R.id.name);
        genderView = (TextView) rootView.findViewById(R.id.gender);
        birthDateView = (TextView) rootView.findViewById(R.id.birthDate);
        addressView = (TextView) rootView.findViewById(R.id.address);
        documentTypeView = (TextView) rootView.findViewById(R.id.documentType);
        licenseNumberView = (TextView) rootView.findViewById(R.id.licenseNumber);
        issueDateView = (TextView) rootView.findViewById(R.id.issueDate);
        expiryDateView = (TextView) rootView.findViewById(R.id.expiryDate);
        issuingCountryView = (TextView) rootView.findViewById(R.id.issuingCountry);

        try {
            results.setText(textList.get(3));

            rawData = textList.get(1);

            String[] splitText = rawData.split("\\$\\^EraScan#2\\(");

            // The task is started before any field is indexed, so even if the lookups below throw,
            // the buttons are still wired once the task finishes.
            new TextSplitTask().execute(splitText);

            // Counts the views removed so far, so later indices still point at the right children.
            int z = 0;

            // Each field takes two child views; those of empty fields are removed
            for (int i = 0; i < splitText.length; i++) {
                splitText[i] = splitText[i].trim();
                // Field i's pair starts at child 2i+1, and removing the first view shifts the
                // second into the same index. For example, if gender is empty, children 3 and 4
                // go, and birth date is then found at 5 minus 2, which is 3.
                if (splitText[i].equals("")) {
                    View divider = ((ViewGroup) parentLayout)
                            .getChildAt((i * 2) + 1 - z);
                    ((ViewGroup) parentLayout).removeView(divider);
                    View bar = ((ViewGroup) parentLayout)
                            .getChildAt((i * 2) + 1 - z);
                    ((ViewGroup) parentLayout).removeView(bar);
                    z += 2;
                } else {
                    ((ViewGroup) parentLayout)
                            .getChildAt((i * 2) + 1 - z).setOnLongClickListener(this);
                }
            }

            // Indices 0 to 8 are read directly, so fewer than nine parts throws; the exception is
            // caught and logged, and the fields after the failing index stay unset.
            if (!splitText[0].equals(""))
                nameView.setText(splitText[0]);
            if (!splitText[1].equals(""))
                genderView.setText(splitText[1]);
            if (!splitText[2].equals(""))
                birthDateView.setText(splitText[2]);
            // Unlike the contact card, the address is shown with any type tag left in place.
            if (!splitText[3].equals(""))
                addressView.setText(splitText[3]);
            if (!splitText[4].equals(""))
                documentTypeView.setText(splitText[4]);
            if (!splitText[5].equals(""))
                licenseNumberView.setText(splitText[5]);
            if (!splitText[6].equals(""))
                issueDateView.setText(splitText[6]);
            if (!splitText[7].equals(""))
                expiryDateView.setText(splitText[7]);
            if (!splitText[8].equals(""))
                issuingCountryView.setText(splitText[8]);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * doInBackground runs on a worker thread and joins the trimmed fields into textBuffer with one
     * newline between each pair. onPostExecute then runs on the UI thread, which is where the
     * click listeners are set.
     */
    private class TextSplitTask extends AsyncTask<String, Void, Void> {
        String[] splitText;

        @Override
        protected Void doInBackground(String... splitTextData) {
            splitText = splitTextData;
            for (int i = 0; i < splitText.length; i++) {
                splitText[i] = splitText[i].trim();
                if (!splitText[i].equals(""))
                    textBuffer = textBuffer.append(splitText[i]);
                if (i < splitText.length - 1)
                    textBuffer = textBuffer.append("\n");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void taskResult) {
            try {
                mapButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes the whole address field as trimmed in doInBackground, without
                        // removing type tags or extra lines.
                        actions.openGeoQuery(splitText[3]);
                    }
                });

                copyButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Built at click time from rawData, not read from the views.
                        actions.copyToClipboard(buildIdentityText());
                    }
                });

                shareButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        actions.shareText(buildIdentityText());
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Copies the text of whichever field row was long-pressed. It returns false in every case, so
     * the event is not consumed; ids that are not listed do nothing.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.nameLayout:
                actions.copyToClipboard(nameView.getText()
                        .toString());
                return false;
            case R.id.genderLayout:
                actions.copyToClipboard(genderView.getText()
                        .toString());
                return false;
            case R.id.birthDateLayout:
                actions.copyToClipboard(birthDateView.getText()
                        .toString());
                return false;
            case R.id.addressLayout:
                actions.copyToClipboard(addressView.getText()
                        .toString());
                return false;
            case R.id.documentTypeLayout:
                actions.copyToClipboard(documentTypeView.getText()
                        .toString());
                return false;
            case R.id.licenseNumberLayout:
                actions.copyToClipboard(licenseNumberView.getText()
                        .toString());
                return false;
            case R.id.issueDateLayout:
                actions.copyToClipboard(issueDateView.getText()
                        .toString());
                return false;
            case R.id.expiryDateLayout:
                actions.copyToClipboard(expiryDateView.getText()
                        .toString());
                return false;
            case R.id.issuingCountryLayout:
                actions.copyToClipboard(issuingCountryView.getText()
                        .toString());
                return false;
        }
        return false;
    }
}
