/*
 * Fills an email detail screen from a scan result whose index 1 packs an address, a subject and a
 * body separated by a fixed delimiter pattern, and wires its buttons. bind splits that text,
 * removes the layout rows of empty fields, fills the views and starts EmailSetupTask. That task's
 * onPostExecute attaches click handlers that use its trimmed fields by position. Copy and share
 * rebuild a labeled summary from rawData on each click through buildSummary, so bind has to run
 * first.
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

public class EmailDetailHolder implements View.OnLongClickListener {

    private View root;
    private View parentLayout;
    private View addContactButton;
    private View sendEmailButton;
    private View copyButton;
    private View shareButton;
    private IntentLauncher actions;
    private StringBuilder builder = new StringBuilder("");
    /**
     * The raw index-1 text, kept so buildSummary can split it again on each click; it stays null
     * until bind sets it.
     */
    private String rawData = null;

    private TextView emailView;
    private TextView subjectView;
    private TextView bodyView;


    public EmailDetailHolder(View view) {
        root = view;
        parentLayout = root.findViewById(R.id.parent_linear_layout);
        addContactButton = root.findViewById(R.id.add_contact);
        sendEmailButton = root.findViewById(R.id.send_email);
        copyButton = root.findViewById(R.id.copy_to_clipboard);
        shareButton = root.findViewById(R.id.share_data);
        actions = new IntentLauncher(view.getContext());

        TypedValue typedValue = new TypedValue();
        ((Activity) view.getContext()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        final int primaryColor = typedValue.data;

        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById(R.id.add_contact).setBackgroundResource(R.drawable.image_button_effect);
            view.findViewById(R.id.send_email).setBackgroundResource(R.drawable.image_button_effect);
            view.findViewById(R.id.copy_to_clipboard).setBackgroundResource(R.drawable.image_button_effect);
            view.findViewById(R.id.share_data).setBackgroundResource(R.drawable.image_button_effect);
        } else {
            view.findViewById(R.id.add_contact).setBackgroundColor(primaryColor);
            view.findViewById(R.id.send_email).setBackgroundColor(primaryColor);
            view.findViewById(R.id.copy_to_clipboard).setBackgroundColor(primaryColor);
            view.findViewById(R.id.share_data).setBackgroundColor(primaryColor);
        }
    }

    private String buildSummary(){
        Resources resources = ((Activity) root.getContext()).getResources();
        // The $, ^ and ( of the delimiter are escaped because split takes a regular expression.
        String[] contents = rawData.split("\\$\\^" + "EraScan#2" + "\\(");
        String result = "";

        for(int i=0; i<contents.length; i++){
            contents[i] = contents[i].trim();
            if(!contents[i].equals("")){
                switch(i){
                    case 0:
                        result = result.concat(resources.getString(R.string.email)) + " : " + contents[i];
                        result += "\n";
                        break;
                    case 1:
                        result = result.concat(resources.getString(R.string.subject)) + " : " + contents[i];
                        result += "\n";
                        break;
                    case 2:
                        result = result.concat(resources.getString(R.string.body)) + " : " + contents[i];
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    public void bind(ArrayList<String> results) {
        TextView dateView = (TextView) root.findViewById(R.id.date_and_time);

        emailView = (TextView) root.findViewById(R.id.email);
        subjectView = (TextView) root.findViewById(R.id.subject);
        bodyView = (TextView) root.findViewById(R.id.body);

        try {
            dateView.setText(results.get(3));
            rawData = results.get(1);
            // String.split drops trailing empty pieces, so text ending in delimiters gives fewer
            // than three entries. Reading a missing entry below then throws into the catch after
            // the earlier fields are shown.
            String[] contents = results.get(1).split("\\$\\^" + "EraScan#2" + "\\(");
            // EmailSetupTask trims the pieces itself, so it does not rely on the trimming loop
            // below having run.
            new EmailSetupTask().execute(contents);
            int removeParts = 0;
            // Each field occupies two children of the parent layout; empty fields have both removed
            for (int i = 0; i < contents.length; i++) {
                contents[i] = contents[i].trim();
                if (contents[i].equals("")) {
                    // A field's pair starts at child 2i+1 minus the children already removed. For
                    // x, empty, z: child 1 gets the listener, and the subject pair is removed by
                    // taking child 3 twice, since removal shifts later children down. The body's
                    // head, once child 5, is then found at 2*2+1-2 = 3.
                    View parts = ((ViewGroup) parentLayout).getChildAt(2 * i + 1 - removeParts);
                    ((ViewGroup) parentLayout).removeView(parts);
                    parts = ((ViewGroup) parentLayout).getChildAt(2 * i + 1 - removeParts);
                    ((ViewGroup) parentLayout).removeView(parts);
                    removeParts += 2;
                } else
                    ((ViewGroup) parentLayout).getChildAt(2 * i + 1 - removeParts).setOnLongClickListener(this);
            }
            // Each view is filled only for a non-empty field; the rows of empty fields were
            // already removed above.
            if (!contents[0].equals("")) {
                emailView.setText(contents[0]);
            }
            if (!contents[1].equals("")) {
                subjectView.setText(contents[1]);
            }
            if (!contents[2].equals("")) {
                bodyView.setText(contents[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground trims each piece and appends the non-empty ones to builder, with a newline
     * after every position but the last. onPostExecute then binds the four buttons to the pieces
     * by position.
     */
    private class EmailSetupTask extends AsyncTask<String, Void, Void> {
        String[] contents;

        @Override
        protected Void doInBackground(String... params) {
            contents = params;
            for (int i = 0; i < contents.length; i++) {
                contents[i] = contents[i].trim();
                if (!contents[i].equals(""))
                    builder = builder.append(contents[i]) ;
                if(i<contents.length-1)
                    builder = builder.append("\n");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                addContactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adding a contact uses only the address piece.
                        actions.addEmailContact(contents[0]);
                    }
                });
                sendEmailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Address, subject and body are passed in that order.
                        actions.sendEmail(contents[0], contents[1], contents[2]);
                    }
                });
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The summary is rebuilt from rawData on every click, so it reflects the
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
            case R.id.bodyLayout:
                actions.copyToClipboard(bodyView.getText().toString());
                break;
            case R.id.subjectLayout:
                actions.copyToClipboard(subjectView.getText().toString());
                break;
            case R.id.emailLayout:
                actions.copyToClipboard(emailView.getText().toString());
                break;
        }
        // Returns false so the long click is not marked as consumed.
        return false;
    }
}
