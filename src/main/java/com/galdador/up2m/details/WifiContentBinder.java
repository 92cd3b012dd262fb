/*
 * Fills the Wi-Fi details screen from one saved scan and trims the layout to the fields the scan
 * holds. The constructor finds and styles the three buttons. bind splits the stored content,
 * removes the rows of empty fields, sets the remaining texts and wires the clicks. Copy and share
 * rebuild a labelled text from rawContent when clicked, and each remaining field row copies its
 * own value on a long click.
 */
package com.galdador.up2m.details;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdador.barcodescanner.R;

import java.util.ArrayList;

/**
 * Binds a Wi-Fi scan to the details screen. The content holds the SSID, password and encryption
 * joined by the separator matched in split. The rows of empty parts are removed, and connect, copy
 * and share buttons are wired.
 */
public class WifiContentBinder implements View.OnLongClickListener{

    private View rootView;
    private View parentLayout;
    private View connectWifi;
    private View shareData;
    private View copyToClipboard;
    private IntentLauncher intentLauncher;
    /**
     * Null until bind stores the content; buildInfoText reads it only from listeners that bind
     * installs.
     */
    private String rawContent = null;
    private TextView ssidView;
    private TextView passwordView;
    private TextView encryptionView;

    public WifiContentBinder(View rootView) {
        this.rootView = rootView;
        parentLayout = rootView.findViewById(R.id.parent_linear_layout);
        connectWifi = rootView.findViewById(R.id.connect_wifi);
        copyToClipboard = rootView.findViewById(R.id.copy_to_clipboard);
        shareData = rootView.findViewById(R.id.share_data);
        intentLauncher = new IntentLauncher(rootView.getContext());
        TypedValue typedValue = new TypedValue();
        // The root view's context must be an Activity or this cast throws ClassCastException; its
        // theme supplies the colour used on older platforms.
        Resources.Theme theme = ((Activity)(rootView.getContext())).getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        for (View view : new View[]{connectWifi, copyToClipboard, shareData}) {
            // From Lollipop on the buttons get a drawable background; below it they get the
            // resolved colorPrimary as a flat colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setBackgroundResource(R.drawable.image_button_effect);
            } else {
                view.setBackgroundColor(typedValue.data);
            }
        }
    }

    private String buildInfoText(){
        final Resources resources = rootView.getResources();
        // The escaped pattern matches the separator literally. Parts pair with labels by position
        // and empty parts are skipped, so SSID Home, no password and WPA gives an SSID line and an
        // encryption line, and the final trim drops the last newline.
        String[] contentSplit = rawContent.split("\\$\\^EraScan#2\\(");
        int[] labels = {R.string.ssid, R.string.password, R.string.network_encryption};
        String temp = "";
        for(int i=0; i<contentSplit.length && i<labels.length;i++){
            contentSplit[i] = contentSplit[i].trim();
            if(!contentSplit[i].equals("")){
                temp = temp.concat(resources.getString(labels[i])) + " : "+contentSplit[i] + "\n";
            }
        }
        return temp.trim();
    }

    /**
     * scan index 1 is the joined content and index 3 the date and time.
     */
    public void bind(ArrayList<String> scan){
        // bind removes rows from the layout, so it expects a freshly inflated one; a second call
        // would index the already shortened child list.
        final TextView dateView = (TextView)rootView.findViewById(R.id.date_and_time);
        ssidView = (TextView)rootView.findViewById(R.id.ssid);
        passwordView = (TextView)rootView.findViewById(R.id.password);
        encryptionView = (TextView)rootView.findViewById(R.id.encryption);
        TextView[] fieldViews = {ssidView, passwordView, encryptionView};
        try{
            dateView.setText(scan.get(3));
            rawContent = scan.get(1);
            // String.split drops trailing empty strings, so content with no encryption gives only
            // two parts; the length check below leaves a missing part as an empty string.
            String[] contentSplit = rawContent.split("\\$\\^EraScan#2\\(");
            final String[] parts = {"", "", ""};
            int count = 0;
            // each field has two rows in the layout; empty fields lose both
            for(int i=0; i<parts.length;i++){
                if(i<contentSplit.length){
                    parts[i] = contentSplit[i].trim();
                }
                // Field i's rows start at child (i*2)+1 less count, the rows already removed;
                // removing twice at one index works because the second row shifts into it.
                // Example: Home, empty password, WPA: child 1 gets the long-click listener,
                // children 3 and 4 go, count becomes 2, and the encryption row, first at child 5,
                // is found at 2*2+1-2 = 3.
                if(parts[i].equals("")){
                    ((ViewGroup)parentLayout).removeView(((ViewGroup)parentLayout).getChildAt((i*2)+1-count));
                    ((ViewGroup)parentLayout).removeView(((ViewGroup)parentLayout).getChildAt((i*2)+1-count));
                    count+=2;
                }else{
                    ((ViewGroup)parentLayout).getChildAt((i*2)+1-count).setOnLongClickListener(this);
                    fieldViews[i].setText(parts[i]);
                }
            }
            connectWifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // parts is final so the listener can capture it; the trimmed first two parts
                    // are passed, a missing one as an empty string.
                    intentLauncher.connectWifi(parts[0], parts[1]);
                }
            });
            copyToClipboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
            // Any failure, such as a list with fewer than four entries, skips the remaining steps
            // and is only printed, so later buttons may stay unwired.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only these three layout ids copy anything, so the row bind gives this listener, child
        // (i*2)+1, must carry the matching id.
        switch (v.getId()){
            case R.id.ssidLayout:
                intentLauncher.copyToClipboard(ssidView.getText().toString());
                break;
            case R.id.passwordLayout:
                intentLauncher.copyToClipboard(passwordView.getText().toString());
                break;
            case R.id.encryptionLayout:
                intentLauncher.copyToClipboard(encryptionView.getText().toString());
                break;
        }
        // Returning false reports the long click as not consumed.
        return false;
    }
}
