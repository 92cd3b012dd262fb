/*
 * Fills a contact result screen from a scanned record whose raw text holds up to seven fields
 * separated by a fixed token, in the order title, name, organization, address, phone, email, url.
 * The constructor styles the action buttons. showResult then splits the record, removes the view
 * pair of each empty field, writes the remaining fields into their TextViews and calls
 * addActionButtons, which fills grid rows with only the actions that apply. rawData is set by
 * showResult and split again by buildContactText each time copy or share is pressed. Long presses
 * on field rows copy that row's text through onLongClick.
 */
package com.galdador.up2m.details;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.barcodescanner.R;

import java.util.ArrayList;

public class ContactResultCard implements View.OnLongClickListener {
    private View rootView;

    private IntentLauncher actions;

    private TextView titleView, nameView, organizationView, addressView,
            phoneView, emailView, urlView;

    /**
     * Built up in showResult by joining the trimmed fields with newlines.
     */
    private StringBuilder textBuffer = new StringBuilder("");

    /**
     * Separator-joined record taken from textList index 1; it stays null until showResult runs.
     */
    private String rawData = null;

    private View parentLayout, gridLayout;

    /**
     * Scratch holder for the field currently being cleaned or acted on; showResult and the click
     * handlers both overwrite it.
     */
    String selectedText;
    View gridChild;

    /**
     * Next grid row to fill; addActionButtons advances it once per action it shows, so the used
     * rows stay packed with no gaps.
     */
    int rowIndex = 0;

    /**
     * The layout's context is cast to Activity, so the view must be inflated with an Activity
     * context. colorPrimary is resolved from the current theme and used as a flat button
     * background below Lollipop, where the image_button_effect drawable is not applied.
     */
    public ContactResultCard(View layout) {
        rootView = layout;

        parentLayout = (View) rootView.findViewById(R.id.parent_linear_layout);
        gridLayout = (View) rootView.findViewById(R.id.parent_grid_layout);

        actions = new IntentLauncher(rootView.getContext());

        TypedValue typedValue = new TypedValue();
        ((Activity) rootView.getContext()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.findViewById(R.id.add_contact).setBackgroundResource(R.drawable.image_button_effect);
            rootView.findViewById(R.id.call).setBackgroundResource(R.drawable.image_button_effect);
            rootView.findViewById(R.id.show_map).setBackgroundResource(R.drawable.image_button_effect);
            rootView.findViewById(R.id.send_email).setBackgroundResource(R.drawable.image_button_effect);
            rootView.findViewById(R.id.copy_to_clipboard).setBackgroundResource(R.drawable.image_button_effect);
            rootView.findViewById(R.id.share_data).setBackgroundResource(R.drawable.image_button_effect);
        }
        else {
            rootView.findViewById(R.id.add_contact).setBackgroundColor(typedValue.data);
            rootView.findViewById(R.id.call).setBackgroundColor(typedValue.data);
            rootView.findViewById(R.id.show_map).setBackgroundColor(typedValue.data);
            rootView.findViewById(R.id.send_email).setBackgroundColor(typedValue.data);
            rootView.findViewById(R.id.copy_to_clipboard).setBackgroundColor(typedValue.data);
            rootView.findViewById(R.id.share_data).setBackgroundColor(typedValue.data);
        }
    }

    /**
     * Each grid child is a row whose child 0 is the ImageButton and child 1 its label. Rows are
     * filled in the order add contact, call, map, email, copy, share, and call, map and email
     * appear only when phone, address or email is non-empty. For example, with phone and email
     * empty but address set, rows 0 to 3 become add contact, map, copy, share. The grid needs up
     * to six rows, and rows after the last one filled keep whatever visibility they already had.
     */
    private void addActionButtons(final String[] splitText) {
        gridChild = (ViewGroup) gridLayout;

        ((LinearLayout) ((ViewGroup) gridChild).getChildAt(rowIndex)).setVisibility(View.VISIBLE);
        ((ImageButton) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(0)).setImageDrawable(rootView.getResources().getDrawable(R.drawable.ic_add_contact_white_24px));
        ((ImageButton) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(0)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fields go to addContact as indices 0, 1, 2, 3, then 5 and 6, then 4 and an empty
                // string, so the phone value comes after email and url in the argument list.
                actions.addContact(splitText[0],splitText[1],splitText[2],splitText[3],splitText[5],splitText[6],splitText[4],"");
            }
        });
        ((TextView) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(1)).setText(rootView.getResources().getString(R.string.add_contact));
        rowIndex++;

        if (!splitText[4].equals("")) {
            ((LinearLayout) ((ViewGroup) gridChild).getChildAt(rowIndex)).setVisibility(View.VISIBLE);

            ((ImageButton) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(0)).setImageDrawable(rootView.getResources().getDrawable(R.drawable.ic_call_white_24dp));
            ((ImageButton) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(0)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedText = splitText[4];
                    // The pattern strips every " (Type: X)" tag made of letters, and then only the
                    // first line is kept, so "555 1234 (Type: Work)\n555 9999" dials "555 1234".
                    actions.dialNumber(selectedText.replaceAll(" \\(Type: [a-zA-Z]*\\)", "").split("\n")[0]);
                }
            });
            ((TextView) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(1)).setText(rootView.getResources().getString(R.string.call));
            rowIndex++;
        }

        if (!splitText[3].equals("")) {
            ((LinearLayout) ((ViewGroup) gridChild).getChildAt(rowIndex)).setVisibility(View.VISIBLE);

            ((ImageButton) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(0)).setImageDrawable(rootView.getResources().getDrawable(R.drawable.ic_location_on_white_24dp));
            ((ImageButton) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(0)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedText = splitText[3];
                    // Same cleanup as the call row: only the first address line, without its type
                    // tag, becomes the map query.
                    actions.openGeoQuery(selectedText.replaceAll(" \\(Type: [a-zA-Z]*\\)", "").split("\n")[0]);
                }
            });
            ((TextView) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(1)).setText(rootView.getResources().getString(R.string.show_map));
            rowIndex++;
        }

        if (!splitText[5].equals("")) {
            ((LinearLayout) ((ViewGroup) gridChild).getChildAt(rowIndex)).setVisibility(View.VISIBLE);

            ((ImageButton) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(0)).setImageDrawable(rootView.getResources().getDrawable(R.drawable.ic_email_white_24dp));
            ((ImageButton) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(0)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedText = splitText[5];
                    // Only the first cleaned email is passed; the other two arguments are empty
                    // strings.
                    actions.sendEmail(selectedText.replaceAll(" \\(Type: [a-zA-Z]*\\)", "").split("\n")[0], "", "");
                }
            });
            ((TextView) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(1)).setText(rootView.getResources().getString(R.string.send_email));
            rowIndex++;
        }

        ((LinearLayout) ((ViewGroup) gridChild).getChildAt(rowIndex)).setVisibility(View.VISIBLE);
        ((ImageButton) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(0)).setImageDrawable(rootView.getResources().getDrawable(R.drawable.ic_content_copy_black_24dp));
        ((ImageButton) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(0)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy and share text is built at click time from rawData rather than read
                // from the views.
                actions.copyToClipboard(buildContactText());
            }
        });
        ((TextView) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(1)).setText(rootView.getResources().getString(R.string.copy));
        rowIndex++;

        ((LinearLayout) ((ViewGroup) gridChild).getChildAt(rowIndex)).setVisibility(View.VISIBLE);

        ((ImageButton) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(0)).setImageDrawable(rootView.getResources().getDrawable(R.drawable.ic_share_black_24dp));
        ((ImageButton) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(0)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.shareText(buildContactText());
            }
        });
        ((TextView) ((ViewGroup) ((ViewGroup) gridChild).getChildAt(rowIndex)).getChildAt(1)).setText(rootView.getResources().getString(R.string.share_text_only));
    }

    /**
     * Labels each non-empty field with its localized name and puts one field per line; the url
     * line gets no trailing newline, and any index past 6 is ignored. For a record with only name
     * "Ann" and phone "555", the result is the name label + " : Ann\n" followed by the phone label
     * + " : 555\n". Type tags stay in this text, unlike in the views.
     */
    private String buildContactText() {
        String resultText = "";

        Resources err = ((Activity) rootView.getContext()).getResources();

        String[] splitText = rawData.split("\\$\\^EraScan#2\\(");

        for (int i = 0; i < splitText.length; i++) {
            splitText[i] = splitText[i].trim();
            if (!splitText[i].equals("")) {
                if (i == 0)
                    resultText = resultText.concat(err.getString(R.string.title)) + " : " + splitText[i] + "\n";
                else if (i == 1)
                    resultText = resultText.concat(err.getString(R.string.name)) + " : " + splitText[i] + "\n";
                else if (i == 2)
                    resultText = resultText.concat(err.getString(R.string.organization)) + " : " + splitText[i] + "\n";
                else if (i == 3)
                    resultText = resultText.concat(err.getString(R.string.address)) + " : " + splitText[i] + "\n";
                else if (i == 4)
                    resultText = resultText.concat(err.getString(R.string.phone)) + " : " + splitText[i] + "\n";
                else if (i == 5)
                    resultText = resultText.concat(err.getString(R.string.email)) + " : " + splitText[i] + "\n";
                else if (i == 6)
                    resultText = resultText.concat(err.getString(R.string.url)) + " : " + splitText[i];

            }
        }

        return resultText;
    }

    public void showResult(ArrayList<String> textList) {
        // Index 3 of textList is shown as the date and time and index 1 is the raw record; a list
        // with fewer than four items throws, and the catch below handles it.
        TextView results = (TextView) rootView.findViewById(R.id.date_and_time);

        titleView = (TextView) rootView.findViewById(R.id.title);
        nameView = (TextView) rootView.findViewById(R.id.name);
        organizationView = (TextView) rootView.findViewById(R.id.organization);
        addressView = (TextView) rootView.findViewById(R.id.address);
        phoneView = (TextView) rootView.findViewById(R.id.phone);
        emailView = (TextView) rootView.findViewById(R.id.email);
        urlView = (TextView) rootView.findViewById(R.id.url);

        try {
            results.setText(textList.get(3));

            rawData = textList.get(1);

            String[] splitText = rawData.split("\\$\\^EraScan#2\\(");

            // Empty fields add no text but still add their newline, so the buffer keeps one line
            // per field: "Mr", "", "Ann" becomes "Mr\n\nAnn".
            for (int i = 0; i < splitText.length; i++) {
                splitText[i] = splitText[i].trim();
                if (!splitText[i].equals(""))
                    textBuffer = textBuffer.append(splitText[i]);
                if (i < splitText.length - 1)
                    textBuffer = textBuffer.append("\n");
            }

            // Counts the views removed so far, so later indices still point at the right children.
            int z = 0;

            // Each field takes two child views; those of empty fields are removed
            for (int i = 0; i < splitText.length; i++) {
                splitText[i] = splitText[i].trim();
                // Field i's pair starts at child 2i+1 of the original layout. Removing the first
                // view shifts the second into the same index, which is why getChildAt is called
                // twice with the same index. For example, if field 1 is empty, children 3 and 4
                // go, and field 2's row is then found at 5 minus 2, which is 3. Rows of non-empty
                // fields get the long-press listener at that same shifted index.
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

            // Indices 0 to 6 are read directly, so the record must split into at least seven
            // parts; otherwise the exception is caught and logged, and no action buttons are set
            // up.
            if (!splitText[0].equals(""))
                titleView.setText(splitText[0]);
            if (!splitText[1].equals(""))
                nameView.setText(splitText[1]);
            if (!splitText[2].equals(""))
                organizationView.setText(splitText[2]);
            // Address, phone and email lose their type tags for display but keep every line,
            // unlike the action handlers, which keep only the first line.
            selectedText = splitText[3];
            if (!splitText[3].equals(""))
                addressView.setText(selectedText.replaceAll(" \\(Type: [a-zA-Z]*\\)", ""));
            selectedText = splitText[4];
            if (!splitText[4].equals(""))
                phoneView.setText(selectedText.replaceAll(" \\(Type: [a-zA-Z]*\\)", ""));
            selectedText = splitText[5];
            if (!splitText[5].equals(""))
                emailView.setText(selectedText.replaceAll(" \\(Type: [a-zA-Z]*\\)", ""));
            if (!splitText[6].equals(""))
                urlView.setText(splitText[6]);

            addActionButtons(splitText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Copies the text of whichever field row was long-pressed. It returns false in every case, so
     * the event is not consumed and other long-click handling can still run; ids that are not
     * listed do nothing.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.titleLayout:
                actions.copyToClipboard(titleView.getText().toString());
                return false;
            case R.id.nameLayout:
                actions.copyToClipboard(nameView.getText().toString());
                return false;
            case R.id.organizationLayout:
                actions.copyToClipboard(organizationView.getText().toString());
                return false;
            case R.id.addressLayout:
                actions.copyToClipboard(addressView.getText().toString());
                return false;
            case R.id.phoneLayout:
                actions.copyToClipboard(phoneView.getText().toString());
                return false;
            case R.id.emailLayout:
                actions.copyToClipboard(emailView.getText().toString());
                return false;
            case R.id.urlLayout:
                actions.copyToClipboard(urlView.getText().toString());
                return false;
        }
        return false;
    }
}
