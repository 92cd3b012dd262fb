/*
 * Shows a scanned message record: the stored content is split on a fixed separator into a phone
 * number and a message body, layout rows for empty fields are removed, and the remaining rows copy
 * their text on long press. The constructor finds the SMS, MMS, copy and share buttons and styles
 * them by platform level. showMessage fills the views and starts MessageTask, whose onPostExecute
 * attaches the button handlers on the UI thread. The copy and share handlers call buildInfoText,
 * which re-splits rawContent to produce labelled lines.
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

public class MessageHolder implements View.OnLongClickListener{

    private View rootView;
    private View sendSms;
    private View sendMms;
    private View shareData;
    private View copyToClipboard;
    private View parentLayout;
    private IntentLauncher intentLauncher;
    private StringBuilder contentBuilder = new StringBuilder("");
    /**
     * Null until showMessage stores element 1 of the scan; buildInfoText depends on it and is only
     * reachable through handlers set after that.
     */
    private String rawContent = null;
    private TextView phoneNumberView;
    private TextView messageView;

    public MessageHolder(View rootView) {
        this.rootView = rootView;
        parentLayout = rootView.findViewById(R.id.parent_linear_layout);
        sendSms = rootView.findViewById(R.id.send_sms);
        sendMms = rootView.findViewById(R.id.send_mms);
        copyToClipboard = rootView.findViewById(R.id.copy_to_clipboard);
        shareData = rootView.findViewById(R.id.share_data);
        intentLauncher = new IntentLauncher(rootView.getContext());

        int sdk = Build.VERSION.SDK_INT;
        TypedValue typedValue = new TypedValue();
        // The cast requires the view to live in an Activity; any other context makes the
        // constructor throw.
        Activity activity = (Activity)(rootView.getContext());
        Resources.Theme theme = activity.getTheme();
        // Resolves the primary color into typedValue.data for the pre-Lollipop fallback below.
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        View view = rootView.findViewById(R.id.send_sms);
        // API 21 and later use the image_button_effect drawable on all four buttons; earlier
        // versions fill them with the primary color.
        if(sdk >= Build.VERSION_CODES.LOLLIPOP){
            view.setBackgroundResource(R.drawable.image_button_effect);
            rootView.findViewById(R.id.send_mms).setBackgroundResource(R.drawable.image_button_effect);
            rootView.findViewById(R.id.copy_to_clipboard).setBackgroundResource(R.drawable.image_button_effect);
            rootView.findViewById(R.id.share_data).setBackgroundResource(R.drawable.image_button_effect);
        }else{
            view.setBackgroundColor(typedValue.data);
            rootView.findViewById(R.id.send_mms).setBackgroundColor(typedValue.data);
            rootView.findViewById(R.id.copy_to_clipboard).setBackgroundColor(typedValue.data);
            rootView.findViewById(R.id.share_data).setBackgroundColor(typedValue.data);
        }
    }

    private String buildInfoText(){
        final Activity activity = (Activity)(rootView.getContext());
        final Resources resources = activity.getResources();
        // A trailing empty field is dropped by String.split, so an empty message yields only the
        // number line. Example: "555<sep> hi " gives "<phone label> : 555\n<message label> : hi".
        String[] contentSplit = rawContent.split("\\$\\^EraScan#2\\(");
        String temp = "";
        for(int i=0; i<contentSplit.length;i++){
            contentSplit[i] = contentSplit[i].trim();
            // Blank fields produce no line, and anything after index 1 is ignored.
            if(!contentSplit[i].equals("")){
                if(i==0){
                    temp = temp.concat(resources.getString(R.string.phone_number)) + " : "+contentSplit[i] + "\n";
                }else if(i==1){
                    temp = temp.concat(resources.getString(R.string.message)) + " : "+contentSplit[i];
                }
            }
        }
        return temp;
    }

    public void showMessage(ArrayList<String> scan){
        final TextView dateView = (TextView)rootView.findViewById(R.id.date_and_time);
        phoneNumberView = (TextView)rootView.findViewById(R.id.phoneNumber);
        messageView = (TextView)rootView.findViewById(R.id.message);
        try{
            // Positions are fixed: index 3 holds the date and index 1 the packed content; a list
            // shorter than four throws and the catch leaves the screen unchanged.
            String dateTime = scan.get(3);
            dateView.setText(dateTime);
            rawContent = scan.get(1);
            final String[] contentSplit = rawContent.split("\\$\\^EraScan#2\\(");
            // The task receives this very array as its params, so trimming here and in the task
            // affects the same elements.
            new MessageTask().execute(contentSplit);
            // count records removed children so each field's row index stays correct. Example: a
            // blank number at i=0 removes child 1 twice because the second row shifts into slot 1;
            // count becomes 2, and the message at i=1 resolves to 2+1-2=1.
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
            // Only non-empty fields overwrite their views; empty ones had their rows removed
            // above.
            if(!contentSplit[0].equals("")){
                phoneNumberView.setText(contentSplit[0]);
            }
            if(!contentSplit[1].equals("")) {
                messageView.setText(contentSplit[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Handles only the two field rows registered in showMessage; returning false means the
        // long press is not consumed.
        switch (v.getId()){
            case R.id.phoneNumberLayout:
                intentLauncher.copyToClipboard(phoneNumberView.getText().toString());
                break;
            case R.id.messageLayout:
                intentLauncher.copyToClipboard(messageView.getText().toString());
                break;
        }
        return false;
    }

    private class MessageTask extends AsyncTask<String, Void, Void> {

        /**
         * Refers to the array passed from showMessage: number at index 0, message at index 1.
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
                // The newline is added between positions regardless of whether the field was
                // empty.
                if(i<contentSplit.length-1){
                    contentBuilder = contentBuilder.append("\n");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Executes on the UI thread once doInBackground returns; until then the buttons have
            // no click handlers.
            try{
                sendSms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the whole trimmed array, phone number at index 0 and message at
                        // index 1.
                        intentLauncher.sendSms(contentSplit);
                    }
                });
                sendMms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        intentLauncher.sendSms(contentSplit);
                    }
                });
                copyToClipboard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The labelled text is rebuilt from rawContent on every click.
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
