/*
 * Drives the email form. bindView requires an address and a message, builds a mailto URI with the
 * subject and body percent-encoded, saves it to history and opens CreateResultFragment in
 * parent_main_frame to show it as a QR code. A separate import button opens an account chooser
 * whose result goes to the hosting activity. The constructor's view supplies the form fields, and
 * bindView's view supplies the generate button and resources.
 */
package com.galdador.up2m.barcode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.barcodescanner.CreateContentFragment;
import com.galdador.barcodescanner.CreateResultFragment;
import com.galdador.barcodescanner.R;

import com.google.android.gms.common.AccountPicker;
import com.google.zxing.BarcodeFormat;

public class EmailCodeGenerator {

    /**
     * Set by bindView; null before it runs.
     */
    ImageView importButton;

    View rootView;
    BarcodeFormat barcodeFormat;

    public EmailCodeGenerator(View rootView) {
        this.rootView = rootView;
    }

    private String buildEmailText() {
        EditText email = rootView.findViewById(R.id.email);
        EditText subject = rootView.findViewById(R.id.subject);
        EditText message = rootView.findViewById(R.id.message);
        String contents = "mailto:" + email.getText() + "?subject=" + Uri.encode(subject.getText().toString()) + "&body=" + Uri.encode(message.getText().toString());
        return contents;
    }

    public void bindView(final View rootView) {

        barcodeFormat = BarcodeFormat.QR_CODE;

        final EditText email = this.rootView.findViewById(R.id.email);
        importButton = this.rootView.findViewById(R.id.import_button);

        final EditText message = this.rootView.findViewById(R.id.message);
        rootView.findViewById(R.id.generate).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {

                // The address is checked before the message, so one click flags at most one field;
                // the subject may be empty. Error text is rendered white through Html.fromHtml.
                if (TextUtils.isEmpty(email.getText())) {
                    email.setError(Html.fromHtml("<font color='#ffffff'>" + rootView.getResources().getString(R.string.enter_email) + "</font>"));
                } else if (TextUtils.isEmpty(message.getText())) {
                    message.setError(Html.fromHtml("<font color='#ffffff'>" + rootView.getResources().getString(R.string.enter_message) + "</font>"));
                } else {
                    String emailText = buildEmailText();

                    // The entry is saved to history before navigation, under the localized email
                    // label.
                    CreateContentFragment.saveToHistory(emailText, rootView.getResources().getString(R.string.email), barcodeFormat);

                    FragmentTransaction fragmentTransaction;


                    fragmentTransaction = ((AppCompatActivity) rootView.getContext()).getSupportFragmentManager().beginTransaction();


                    // The CreateResult tag and back-stack entry let the back button return to this
                    // form; AdManager also checks this tag after an interstitial closes.
                    fragmentTransaction.replace(R.id.parent_main_frame, CreateResultFragment.newInstance(emailText
                            , rootView.getResources().getString(R.string.email)
                            , barcodeFormat), "CreateResult");
                    fragmentTransaction.addToBackStack("CreateResult");
                    fragmentTransaction.commit();
                }
            }
        });

        importButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Account chooser restricted to Google accounts.
                    Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
                    AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
                    // The chosen account comes back to the activity's onActivityResult under
                    // request code 4232. An exception from building or starting the chooser is
                    // swallowed without any output.
                    activity.startActivityForResult(intent, 4232);
                } catch (Exception e) {
                }
            }
        });
    }

}
