/*
 * Collects contact details and turns them into a vCard 4.0 text for a QR code. setup fixes the
 * format to QR_CODE and installs a generate handler that requires a phone number and a first name.
 * It also makes the birthday field open a date picker, and lets the import button launch the
 * system contact picker. On success, buildVCard reads all eight fields from the layout, and the
 * text is saved to history and shown in the result fragment.
 */
package com.galdador.up2m.barcode;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.barcodescanner.CreateResultFragment;
import com.galdador.barcodescanner.CreateContentFragment;
import com.galdador.barcodescanner.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ContactInput {

    View rootView;

    com.google.zxing.BarcodeFormat format;

    ImageView importButton;

    public ContactInput(View view) {
        rootView = view;
    }

    /**
     * Reads every field fresh from rootView at call time, so it picks up whatever the user typed
     * or the date picker wrote. The N property puts the last name first, then the first name, then
     * empty slots for the other name parts: last name Doe and first name Jo give N:Doe;Jo;;;.
     */
    private String buildVCard() {

        EditText firstName = (EditText) rootView.findViewById(R.id.first_name);
        EditText lastName = (EditText) rootView.findViewById(R.id.last_name);
        EditText tel = (EditText) rootView.findViewById(R.id.phone_number);
        EditText email = (EditText) rootView.findViewById(R.id.email);
        EditText url = (EditText) rootView.findViewById(R.id.url);
        EditText address = (EditText) rootView.findViewById(R.id.address);
        EditText birthDay = (EditText) rootView.findViewById(R.id.birth_date);
        EditText company = (EditText) rootView.findViewById(R.id.company);

        // Every property line is written even when its field is empty, so a blank company gives a
        // bare "ORG:" line. The birthday is reordered, so "25/12/1990" becomes "19901225".
        return "BEGIN:VCARD\n" +
                "VERSION:4.0\n" +
                "N:" + lastName.getText() + ";" + firstName.getText() + ";;;\n" +
                "ORG:" + company.getText() + "\n" +
                "ADR:" + address.getText() + "\n" +
                "BDAY:" + birthDay.getText().toString().replaceAll("(\\d+)/(\\d+)/(\\d+)", "$3$2$1") + "\n" +
                "EMAIL:" + email.getText() + "\n" +
                "URL:" + url.getText() + "\n" +
                "TEL;VALUE=uri:tel:" + tel.getText() + "\n" +
                "END:VCARD";
    }

    public void setup(final View view) {

        // Every contact result is a QR code. The format set here is passed both to history and to
        // the result fragment.
        format = com.google.zxing.BarcodeFormat.QR_CODE;

        final EditText firstName = (EditText) rootView.findViewById(R.id.first_name);

        final EditText tel = (EditText) rootView.findViewById(R.id.phone_number);

        final EditText birthDay = (EditText) rootView.findViewById(R.id.birth_date);

        importButton = (ImageView) rootView.findViewById(R.id.import_button);

        view.findViewById(R.id.generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The phone is checked before the first name, so with both empty only the phone
                // field gets an error. All other fields may stay empty.
                if (TextUtils.isEmpty(tel.getText())) {

                    tel.setError(Html.fromHtml("<font color='#ffffff'>" + view.getResources().getString(R.string.enter_phone) + "</font>"));

                } else if (TextUtils.isEmpty(firstName.getText())) {

                    firstName.setError(Html.fromHtml("<font color='#ffffff'>" + view.getResources().getString(R.string.enter_first_name) + "</font>"));

                } else {

                    String result = ContactInput.this.buildVCard();
                    // The history entry and the result screen both use the mecard label string.
                    CreateContentFragment.saveToHistory(result,view.getResources().getString(R.string.mecard),format);

                    FragmentTransaction transaction = ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction();

                    transaction.replace(R.id.parent_main_frame, CreateResultFragment.newInstance(result, view.getResources().getString(R.string.mecard), ContactInput.this.format), "CreateResult");
                    transaction.addToBackStack("CreateResult");
                    transaction.commit();

                }
            }
        });

        // Shared by the picker callback and the touch handler. It starts at the current date and
        // keeps the last picked date, so the dialog reopens on that date.
        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear goes in
                // unchanged. Picking 2 March 1990 gives 02/03/1990, which buildVCard turns into
                // 19900302.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd/MM/yyyy";
                // Locale.US keeps the digits and slashes fixed whatever the device locale, and the
                // date reordering in buildVCard depends on that.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                birthDay.setText(sdf.format(myCalendar.getTime()));
            }

        };

        birthDay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN opens the dialog, so a touch opens one dialog and not one per
                // move or lift event.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    new DatePickerDialog(ContactInput.this.rootView.getContext(), date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                // Returning true consumes every touch, so a tap never focuses the field or raises
                // the keyboard, and the text arrives only from the picker.
                return true;
            }
        });

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_PICK on contacts, narrowed to the phone content type, lets the user
                    // choose a phone entry. The choice comes back to the activity's
                    // onActivityResult under request code 5131.
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    ((AppCompatActivity) view.getContext()).startActivityForResult(i, 5131);
                } catch (Exception e) {

                }
            }
        });

    }
}
