/*
 * Sends free text typed by the user to the QR result screen. The generate handler rejects an empty
 * field; otherwise it saves the text to history under the text label and replaces the main frame
 * with the result fragment.
 */
package com.galdador.up2m.barcode;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.barcodescanner.CreateResultFragment;
import com.galdador.barcodescanner.CreateContentFragment;
import com.galdador.barcodescanner.R;

public class TextInput {

    View rootView;

    com.google.zxing.BarcodeFormat format;

    public TextInput(View view) {
        rootView = view;
    }

    /**
     * Re-reads the field at click time and returns the text unchanged, with no trimming.
     */
    private String getInputText() {
        EditText textInput = (EditText) rootView.findViewById(R.id.text);
        return textInput.getText().toString();
    }

    public void setup(final View view) {

        format = com.google.zxing.BarcodeFormat.QR_CODE;

        final EditText textInput = (EditText) rootView.findViewById(R.id.text);

        view.findViewById(R.id.generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty field is refused. Whitespace-only text passes, since
                // TextUtils.isEmpty checks length alone.
                if (TextUtils.isEmpty(textInput.getText())) {

                    textInput.setError(Html.fromHtml("<font color='#ffffff'>" + view.getResources().getString(R.string.enter_text) + "</font>"));

                } else {

                    String result = getInputText();
                    CreateContentFragment.saveToHistory(result,view.getResources().getString(R.string.text),format);

                    FragmentTransaction transaction = ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.parent_main_frame, CreateResultFragment.newInstance(result, view.getResources().getString(R.string.text), TextInput.this.format), "CreateResult");
                    // On the back stack, so Back from the result screen returns to this input.
                    transaction.addToBackStack("CreateResult");
                    transaction.commit();

                }

            }
        });
    }
}
