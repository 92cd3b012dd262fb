/*
 * Drives the contact form. bindView validates the phone and first-name fields and builds a MECARD
 * string from last name, first name and phone. It then saves that string to history and opens
 * CreateResultFragment in parent_main_frame to show it as a QR code. A separate import button
 * launches a phone contact picker whose result goes to the hosting activity. The view given to the
 * constructor supplies the form fields, while the one given to bindView supplies the generate
 * button and resources, so each must contain its views.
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

import com.galdador.barcodescanner.CreateContentFragment;
import com.galdador.barcodescanner.CreateResultFragment;
import com.galdador.barcodescanner.R;

import com.google.zxing.BarcodeFormat;

public class ContactCodeGenerator {

    /**
     * Set by bindView; null before it runs.
     */
    ImageView importButton;


    View rootView;
    /**
     * Set to QR_CODE by bindView and passed unchanged to history and to the result screen.
     */
    BarcodeFormat barcodeFormat;

    public ContactCodeGenerator(View rootView) {
        this.rootView = rootView;

    }

    /**
     * Field text is joined without escaping. With last name Last, first name First and phone 123,
     * the result is MECARD:N:Last,First;TEL:123;.
     */
    private String buildContactText() {
        EditText firstName = rootView.findViewById(R.id.first_name);
        EditText lastName = rootView.findViewById(R.id.last_name);
        EditText number = rootView.findViewById(R.id.phone_number);
        String contents = "MECARD:"
                + "N:"
                + lastName.getText() + ","
                + firstName.getText() + ";"
                + "TEL:"
                + number.getText() + ";";
        return contents;
    }

    public void bindView(final View rootView) {

        barcodeFormat = BarcodeFormat.QR_CODE;

        final EditText firstName = this.rootView.findViewById(R.id.first_name);
        final EditText number = this.rootView.findViewById(R.id.phone_number);
        importButton = this.rootView.findViewById(R.id.import_button);

        rootView.findViewById(R.id.generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is checked before the first name, so one click flags at most one
                // field; the last name is optional. The message is wrapped in a white font tag and
                // rendered through Html.fromHtml.
                if (TextUtils.isEmpty(number.getText())) {
                    number.setError(Html.fromHtml("<font color='#ffffff'>" + rootView.getResources().getString(R.string.enter_phone) + "</font>"));
                } else if (TextUtils.isEmpty(firstName.getText())) {
                    firstName.setError(Html.fromHtml("<font color='#ffffff'>" + rootView.getResources().getString(R.string.enter_first_name) + "</font>"));
                } else {
                    String contact = buildContactText();

                    // The entry is saved to history before navigation, under the localized contact
                    // label.
                    CreateContentFragment.saveToHistory(contact, rootView.getResources().getString(R.string.contact), barcodeFormat);

                    FragmentTransaction fragmentTransaction;


                    fragmentTransaction = ((AppCompatActivity) rootView.getContext()).getSupportFragmentManager().beginTransaction();


                    // The CreateResult tag and back-stack entry let the back button return to this
                    // form; AdManager also checks this tag after an interstitial closes.
                    fragmentTransaction.replace(R.id.parent_main_frame, CreateResultFragment.newInstance(contact
                            , rootView.getResources().getString(R.string.contact)
                            , barcodeFormat), "CreateResult");
                    fragmentTransaction.addToBackStack("CreateResult");
                    fragmentTransaction.commit();
                }
            }
        });

        importButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Restricting the type to phone entries makes the picker list phone rows. The
                    // choice comes back to the activity's onActivityResult with request code 5131,
                    // which requires the root view's context to be an AppCompatActivity.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
                    activity.startActivityForResult(intent, 5131);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
