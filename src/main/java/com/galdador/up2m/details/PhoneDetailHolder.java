/*
 * Fills a phone detail screen from a scan result whose index 1 packs a number and a type separated
 * by a fixed delimiter pattern, and wires the call, add-contact, copy and share buttons. bind
 * splits the text, removes the rows of empty fields, shows the pieces and stores a digits-only
 * number in the class-wide dialNumber that dial() uses. PhoneSetupTask then attaches click
 * handlers that use the trimmed pieces. Copy and share rebuild a labeled summary from rawData
 * through buildSummary, so bind has to run first.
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

public class PhoneDetailHolder implements View.OnLongClickListener {

    private View root;
    private View parentLayout;
    private View callButton;
    private View addContactButton;
    private View copyButton;
    private View shareButton;
    /**
     * Static, so every holder shares it: dial() uses whatever the most recent bind stored, or this
     * initial value before any bind.
     */
    private static String dialNumber = "123456789";
    private IntentLauncher actions;
    private StringBuilder builder = new StringBuilder("");
    /**
     * The raw packed text, kept for buildSummary; it stays null until bind sets it.
     */
    private String rawData = null;

    private TextView numberView;
    private TextView typeView;


    public PhoneDetailHolder(View view) {
        root = view;
        parentLayout = root.findViewById(R.id.parent_linear_layout);
        callButton = root.findViewById(R.id.call);
        addContactButton = root.findViewById(R.id.add_contact);
        copyButton = root.findViewById(R.id.copy_to_clipboard);
        shareButton = root.findViewById(R.id.share_data);
        actions = new IntentLauncher(view.getContext());

        TypedValue typedValue = new TypedValue();
        ((Activity) view.getContext()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        final int primaryColor = typedValue.data;

        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById(R.id.add_contact).setBackgroundResource(R.drawable.image_button_effect);
            view.findViewById(R.id.call).setBackgroundResource(R.drawable.image_button_effect);
            view.findViewById(R.id.copy_to_clipboard).setBackgroundResource(R.drawable.image_button_effect);
            view.findViewById(R.id.share_data).setBackgroundResource(R.drawable.image_button_effect);
        } else {
            view.findViewById(R.id.add_contact).setBackgroundColor(primaryColor);
            view.findViewById(R.id.call).setBackgroundColor(primaryColor);
            view.findViewById(R.id.show_map).setBackgroundColor(primaryColor);
            view.findViewById(R.id.share_data).setBackgroundColor(primaryColor);
        }
    }

    /**
     * Labels piece 0 as the number and piece 1 as the type, skipping empty ones. For "555 0100"
     * and "Work" it returns the number line, a newline, then the type line. An empty number gives
     * only the type line.
     */
    private String buildSummary(){
        Resources resources = ((Activity) root.getContext()).getResources();
        String[] contents = rawData.split("\\$\\^" + "EraScan#2" + "\\(");
        String result = "";

        for(int i=0; i<contents.length; i++){
            contents[i] = contents[i].trim();
            if(!contents[i].equals("")){
                switch(i){
                    case 0:
                        result = result.concat(resources.getString(R.string.number)) + " : " + contents[i] + "\n";
                        break;
                    case 1:
                        result = result.concat(resources.getString(R.string.type)) + " : " + contents[i];
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Dials the stripped number from the static field rather than this holder's shown text, so the
     * result depends on which holder bound last.
     */
    public void dial() {
        actions.dialNumber(dialNumber);
    }

    public void bind(ArrayList<String> results) {
        TextView dateView = (TextView) root.findViewById(R.id.date_and_time);

        numberView = (TextView) root.findViewById(R.id.number);
        typeView = (TextView) root.findViewById(R.id.type);

        try {
            dateView.setText(results.get(3));
            rawData = results.get(1);
            // The delimiter's regex characters are escaped for split, and trailing empty pieces
            // are dropped, so a number with no type gives a one-entry array.
            String[] contents = rawData.split("\\$\\^" + "EraScan#2" + "\\(");
            new PhoneSetupTask().execute(contents);
            int removeParts = 0;
            // Each field occupies two children of the parent layout; empty fields have both removed
            for (int i = 0; i < contents.length; i++) {
                contents[i] = contents[i].trim();
                if (contents[i].equals("")) {
                    // If the number is empty and the type is "Work", the number pair is removed by
                    // taking child 1 twice, since the layout shifts after each removal. The type's
                    // head, once child 3, is then found at 2*1+1-2 = 1.
                    View parts = ((ViewGroup) parentLayout).getChildAt(2 * i + 1 - removeParts);
                    ((ViewGroup) parentLayout).removeView(parts);
                    parts = ((ViewGroup) parentLayout).getChildAt(2 * i + 1 - removeParts);
                    ((ViewGroup) parentLayout).removeView(parts);
                    removeParts += 2;
                } else
                    ((ViewGroup) parentLayout).getChildAt(2 * i + 1 - removeParts).setOnLongClickListener(this);
            }
            // Keeps only digits and dots, so "+1 (22) 333-4444" becomes "1223334444". With a
            // one-entry array, the contents[1] check below throws into the catch after the number
            // is shown.
            dialNumber = contents[0].replaceAll("[^0-9.]", "");
            if (!contents[0].equals("")) {
                numberView.setText(contents[0]);
            }
            if (!contents[1].equals("")) {
                typeView.setText(contents[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PhoneSetupTask extends AsyncTask<String, Void, Void> {
        String[] contents;

        @Override
        protected Void doInBackground(String... params) {
            contents = params;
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
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The call button dials the trimmed text as scanned, while dial() uses the
                        // stripped copy.
                        actions.dialNumber(contents[0]);
                    }
                });
                addContactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty strings fill the first six arguments; the number and the type go
                        // last.
                        actions.addContact("", "", "", "", "", "", contents[0], contents[1]);
                    }
                });
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The summary is rebuilt from rawData on each click, so it follows the
                        // most recent bind.
                        actions.copyToClipboard(buildSummary());
                    }
                });
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions.shareText(buildSummary());
                    }
                });
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.numberLayout:
                actions.copyToClipboard(numberView.getText().toString());
                break;
            case R.id.typeLayout:
                actions.copyToClipboard(typeView.getText().toString());
                break;
        }
        // Returns false so the long click is not reported as consumed.
        return false;
    }
}
