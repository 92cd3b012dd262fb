/*
 * Builds an smsto: text from a phone number and a message for a QR code. setup requires both
 * fields, then saves the text to history and opens the result fragment. The import button launches
 * the system contact picker for a phone entry.
 */
package com.galdador.up2m.barcode;

import android.content.Intent;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.barcodescanner.CreateResultFragment;
import com.galdador.barcodescanner.CreateContentFragment;
import com.galdador.barcodescanner.R;

public class SmsInput {

    View rootView;

    com.google.zxing.BarcodeFormat format;

    ImageView importButton;

    public SmsInput(View view) {
        rootView = view;
    }

    /**
     * Joins the two fields with a colon after smsto:, so number 123 and message Hi give
     * smsto:123:Hi. A colon inside the message stays as typed.
     */
    private String buildSmsText() {

        EditText phoneNumber = (EditText) rootView.findViewById(R.id.phone_number);
        EditText message = (EditText) rootView.findViewById(R.id.message);

        String oldWiFiTimes = "smsto:" + phoneNumber.getText() + ":" + message.getText();

        return oldWiFiTimes;
    }

    public void setup(final View view) {

        format = com.google.zxing.BarcodeFormat.QR_CODE;

        final EditText phoneInput = (EditText) rootView.findViewById(R.id.phone_number);

        final EditText messageInput = (EditText) rootView.findViewById(R.id.message);

        importButton = (ImageView) rootView.findViewById(R.id.import_button);

        view.findViewById(R.id.generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The number is checked before the message, and only the first empty field gets an
                // error on a tap.
                if (TextUtils.isEmpty(phoneInput.getText())) {

                    phoneInput.setError(Html.fromHtml("<font color='#ffffff'>" + view.getResources().getString(R.string.enter_phone) + "</font>"));

                } else if (TextUtils.isEmpty(messageInput.getText())) {

                    messageInput.setError(Html.fromHtml("<font color='#ffffff'>" + view.getResources().getString(R.string.enter_message) + "</font>"));

                } else {

                    String result = SmsInput.this.buildSmsText();
                    // Saved under the sms label with QR_CODE, the same label and format the result
                    // fragment receives.
                    CreateContentFragment.saveToHistory(result,view.getResources().getString(R.string.sms),format);
                    FragmentTransaction transaction = ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.parent_main_frame, CreateResultFragment.newInstance(result, view.getResources().getString(R.string.sms), SmsInput.this.format), "CreateResult");
                    transaction.addToBackStack("CreateResult");
                    transaction.commit();

                }

            }
        });

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Contact picker narrowed to phone entries. Its result returns to the activity
                    // under request code 2132.
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    ((AppCompatActivity) view.getContext()).startActivityForResult(i, 2132);
                } catch (Exception e) {

                }
            }
        });

    }

}
