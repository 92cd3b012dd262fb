/*
 * Shows a scanned plain-text record: the text is displayed, with a placeholder when empty, and a
 * long press on its row copies the shown text. The constructor finds the web search, copy and
 * share buttons and styles them by platform level. showText fills the views and starts
 * TextSearchTask, whose onPostExecute attaches the three button handlers on the UI thread using
 * the raw scanned text.
 */
package com.galdador.up2m.details;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdador.barcodescanner.R;

import java.util.ArrayList;

public class TextHolder implements View.OnLongClickListener{

    private View rootView;
    private View webSearch;
    private View shareData;
    private View copyToClipboard;
    private IntentLauncher intentLauncher;
    private TextView textView;

    public TextHolder(View rootView) {
        this.rootView = rootView;
        this.copyToClipboard = rootView.findViewById(R.id.copy_to_clipboard);
        this.shareData = rootView.findViewById(R.id.share_data);
        this.webSearch = rootView.findViewById(R.id.web_search);
        intentLauncher = new IntentLauncher(rootView.getContext());
        int sdk = Build.VERSION.SDK_INT;
        TypedValue typedValue = new TypedValue();
        // Throws if the view's context is not an Activity, since the theme lookup needs it.
        Activity activity = (Activity)(rootView.getContext());
        Resources.Theme theme = activity.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        View view = rootView.findViewById(R.id.web_search);
        // API 21 and later use the image_button_effect drawable; older versions fill the buttons
        // with the primary color.
        if(sdk >= Build.VERSION_CODES.LOLLIPOP){
            view.setBackgroundResource(R.drawable.image_button_effect);
            rootView.findViewById(R.id.copy_to_clipboard).setBackgroundResource(R.drawable.image_button_effect);
            rootView.findViewById(R.id.share_data).setBackgroundResource(R.drawable.image_button_effect);
        }else{
            view.setBackgroundColor(typedValue.data);
            rootView.findViewById(R.id.copy_to_clipboard).setBackgroundColor(typedValue.data);
            rootView.findViewById(R.id.share_data).setBackgroundColor(typedValue.data);
        }
    }

    public void showText(ArrayList<String> scan){
        final TextView dateView = (TextView)rootView.findViewById(R.id.date_and_time);
        textView = (TextView)rootView.findViewById(R.id.text);
        RelativeLayout textLayout = (RelativeLayout)rootView.findViewById(R.id.textLayout);
        try{
            // Index 3 of the scan is the date and index 1 the text; a list shorter than four
            // throws and the catch leaves the views unchanged.
            String dateTime = scan.get(3);
            dateView.setText(dateTime);
            String text = scan.get(1);
            // Starts the task with the value before the placeholder swap, so search, copy and
            // share use the actual text even when it is empty.
            new TextSearchTask().execute(text);
            if(scan.get(1).equals("")){
                text = rootView.getResources().getString(R.string.na);
            }
            textView.setText(text);
            textLayout.setOnLongClickListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the text row is handled, copying what is displayed, which may be the placeholder;
        // false leaves the long press unconsumed.
        switch (v.getId()) {
            case R.id.textLayout:
                intentLauncher.copyToClipboard(textView.getText().toString());
                break;
        }
        return false;
    }

    private class TextSearchTask extends AsyncTask<String, Void, Void> {

        /**
         * The raw scanned text received through the task's params, used by all three buttons.
         */
        String name;

        @Override
        protected Void doInBackground(String... params) {
            name = params[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground, so the buttons have no handlers until
            // the task finishes.
            try {
                webSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentLauncher.searchWebText(name);
                    }
                });
                copyToClipboard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        intentLauncher.copyToClipboard(name);
                    }
                });
                shareData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        intentLauncher.shareText(name);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
