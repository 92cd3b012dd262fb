/*
 * Shows a scanned link record: the stored content is split on a fixed separator into a title and a
 * URL, layout rows for empty fields are removed, and the remaining rows copy their text on long
 * press. The constructor finds the action buttons and styles them by platform level. showLink
 * fills the views and starts LinkTask, whose onPostExecute wires the open, copy and share buttons
 * on the UI thread. buildInfoText re-splits rawContent on each click to build the labelled text
 * that is copied or shared.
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

public class LinkHolder implements View.OnLongClickListener{

    private View rootView;
    private View parentLayout;
    private View openWeblink;
    private View shareData;
    private View copyToClipboard;
    private IntentLauncher intentLauncher;
    private StringBuilder contentBuilder = new StringBuilder("");
    /**
     * Stays null until showLink stores element 1 of the scan here; buildInfoText reads it, and its
     * callers are only registered by the task that showLink starts.
     */
    private String rawContent = null;
    private TextView titleView;
    private TextView urlView;

    public LinkHolder(View rootView) {
        this.rootView = rootView;
        parentLayout = rootView.findViewById(R.id.parent_linear_layout);
        copyToClipboard = rootView.findViewById(R.id.copy_to_clipboard);
        shareData = rootView.findViewById(R.id.share_data);
        openWeblink = rootView.findViewById(R.id.open_weblink);
        intentLauncher = new IntentLauncher(rootView.getContext());
        int sdk = Build.VERSION.SDK_INT;
        TypedValue typedValue = new TypedValue();
        // The view's context must be an Activity, or this cast throws and the holder is never
        // built.
        Activity activity = (Activity)(rootView.getContext());
        Resources.Theme theme = activity.getTheme();
        // Loads the theme's primary color into typedValue.data, which only the pre-Lollipop branch
        // uses.
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        View view = rootView.findViewById(R.id.open_weblink);
        // On API 21 and later the three buttons get the image_button_effect drawable; older
        // versions get a flat fill in the primary color.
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

    private String buildInfoText(){
        final Activity activity = (Activity)(rootView.getContext());
        final Resources resources = activity.getResources();
        // String.split drops trailing empty strings, so an empty URL part leaves a one-element
        // array and only the title line is produced. Example: "Foo<sep>  bar " gives "<title
        // label> : Foo\n<url label> : bar".
        String[] contentSplit = rawContent.split("\\$\\^EraScan#2\\(");
        String temp = "";
        for(int i=0; i<contentSplit.length;i++){
            contentSplit[i] = contentSplit[i].trim();
            // Empty fields are skipped, and elements past index 1 never reach the output.
            if(!contentSplit[i].equals("")){
                if(i==0){
                    temp = temp.concat(resources.getString(R.string.title)) + " : "+contentSplit[i] + "\n";
                }else if(i==1){
                    temp = temp.concat(resources.getString(R.string.url)) + " : "+contentSplit[i];
                }
            }
        }
        return temp;
    }

    public void showLink(ArrayList<String> scan){
        final TextView dateView = (TextView)rootView.findViewById(R.id.date_and_time);
        titleView = (TextView)rootView.findViewById(R.id.title);
        urlView = (TextView)rootView.findViewById(R.id.url);
        try{
            // The scan list is read by position: index 3 is the date text and index 1 the packed
            // content; a shorter list throws and the catch below leaves the views unchanged.
            String dateTime = scan.get(3);
            dateView.setText(dateTime);
            rawContent = scan.get(1);
            final String[] contentSplit = rawContent.split("\\$\\^EraScan#2\\(");
            // execute hands this same array to the task as its params, so the task sees the
            // elements this loop trims.
            new LinkTask().execute(contentSplit);
            // count is how many children were already removed, shifting later indices back.
            // Example: an empty title at i=0 removes child 1 twice (the second call hits the row
            // that slid into slot 1), count becomes 2, and the URL at i=1 maps to 2+1-2=1. Child 0
            // is never touched.
            int count = 0;
            // each field has two rows in the layout; empty fields lose both
            for(int i=0; i<contentSplit.length;i++){
                contentSplit[i] = contentSplit[i].trim();
                if(contentSplit[i].equals("")){
                    ((ViewGroup)parentLayout).removeView(((ViewGroup)parentLayout).getChildAt((i*2)+1-count));
                    ((ViewGroup)parentLayout).removeView(((ViewGroup)parentLayout).getChildAt((i*2)+1-count));
                    count+=2;
                }else{
                    ((ViewGroup)parentLayout).getChildAt((i*2)+1-count).setOnLongClickListener(this);
                }
            }
            // A view is only overwritten for a non-empty field, since an empty field's rows are
            // already gone.
            if(!contentSplit[0].equals("")){
                titleView.setText(contentSplit[0]);
            }
            if(!contentSplit[1].equals("")) {
                urlView.setText(contentSplit[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the two field rows registered in showLink are handled; returning false leaves the
        // long press unconsumed.
        switch (v.getId()){
            case R.id.titleLayout:
                intentLauncher.copyToClipboard(titleView.getText().toString());
                break;
            case R.id.urlLayout:
                intentLauncher.copyToClipboard(urlView.getText().toString());
                break;
        }
        return false;
    }

    private class LinkTask extends AsyncTask<String, Void, Void> {

        /**
         * Holds the array showLink passed in; element 1 is the URL the weblink button opens.
         */
        String[] contentSplit;

        @Override
        protected Void doInBackground(String... params) {
            contentSplit = params;
            for(int i=0; i<contentSplit.length;i++){
                contentSplit[i] = contentSplit[i].trim();
                if(!contentSplit[i].equals("")){
                    contentBuilder = contentBuilder.append(contentSplit[i]);
                }
                // A newline goes between every pair of positions, even when one of them was empty.
                if(i<contentSplit.length-1){
                    contentBuilder = contentBuilder.append("\n");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground, so the buttons have no click handlers
            // until the task finishes.
            try{
                openWeblink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        intentLauncher.searchWebText(contentSplit[1]);
                    }
                });
                copyToClipboard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // buildInfoText runs at click time, not when the listener is set.
                        intentLauncher.copyToClipboard(buildInfoText());
                    }
                });
                shareData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        intentLauncher.shareText(buildInfoText());
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
