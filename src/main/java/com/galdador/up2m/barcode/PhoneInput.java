/*
 * Turns a phone number into a tel: text for a QR code. setup installs a generate handler that
 * needs a non-empty number and then saves the result to history and shows the result fragment. It
 * also wires an import button that opens the system contact picker.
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

public class PhoneInput {

    View rootView;

    com.google.zxing.BarcodeFormat format;

    ImageView importButton;

    public PhoneInput(View view) {
        rootView = view;
    }

    /**
     * Prefixes the field's text unchanged, so 0123 becomes tel:0123. Spaces and other characters
     * stay exactly as typed.
     */
    private String buildTelText() {

        EditText tel = (EditText) rootView.findViewById(R.id.phone_number);

        String oldWiFiTimes = "tel:" + tel.getText();

        return oldWiFiTimes;
    }

    public void setup(final View view) {

        format = com.google.zxing.BarcodeFormat.QR_CODE;

        // The same phone_number view that buildTelText looks up again at click time.
        final EditText phoneInput = (EditText) rootView.findViewById(R.id.phone_number);

        importButton = (ImageView) rootView.findViewById(R.id.import_button);

        view.findViewById(R.id.generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty is the only check. Any other text is accepted.
                if (TextUtils.isEmpty(phoneInput.getText())) {

                    phoneInput.setError(Html.fromHtml("<font color='#ffffff'>" + view.getResources().getString(R.string.enter_phone) + "</font>"));

                } else {

                    String result = PhoneInput.this.buildTelText();
                    CreateContentFragment.saveToHistory(result,view.getResources().getString(R.string.phone),format);
                    FragmentTransaction transaction = ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.parent_main_frame, CreateResultFragment.newInstance(result, view.getResources().getString(R.string.phone), PhoneInput.this.format), "CreateResult");
                    transaction.addToBackStack("CreateResult");
                    transaction.commit();

                }

            }
        });

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the contact picker limited to phone entries. The chosen entry comes
                    // back to the activity's onActivityResult with request code 2132.
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    ((AppCompatActivity) view.getContext()).startActivityForResult(i, 2132);
                } catch (Exception e) {

                }
            }
        });

    }
}
