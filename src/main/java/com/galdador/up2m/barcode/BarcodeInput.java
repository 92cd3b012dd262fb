/*
 * Drives the product barcode screen, where a spinner picks the barcode format, a text field with a
 * counter takes the content, and a generate button produces the result. setup finds the views and
 * configures the field for the current format. It also installs listeners, so that each new
 * spinner choice runs applyFormat again and each tap on generate runs a staged check.
 * hasLengthError checks the length and also records the chosen zxing format in the format field,
 * and the encoder check, the history entry and the result fragment all read that field, so
 * hasLengthError must run before them. Text that passes every check is saved to history, and the
 * result fragment then replaces the current screen.
 */
package com.galdador.up2m.barcode;

import android.graphics.Color;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.barcodescanner.CreateResultFragment;
import com.galdador.barcodescanner.CreateContentFragment;
import com.galdador.barcodescanner.R;
import com.google.android.material.textfield.TextInputLayout;

public class BarcodeInput {

    /**
     * Layout that holds the product field, counter and spinner. Every lookup of those views goes
     * through it, while the generate button is looked up in the view passed to setup.
     */
    View rootView;

    /**
     * Assigned in setup before the first applyFormat call. applyFormat writes the counter limit
     * through this field, so calling applyFormat before setup would dereference null.
     */
    TextInputLayout counterLayout;

    /**
     * Null until hasLengthError meets a spinner label it knows. After that it holds the format
     * from the last check, and the click handler passes it on to the encoder, history and result
     * screen.
     */
    com.google.zxing.BarcodeFormat format;

    public BarcodeInput(View view) {
        rootView = view;
    }

    /**
     * Reads the text fresh from the layout each call. The click handler calls it twice, once for
     * the encoder check and once for the saved result.
     */
    private String getProductId() {
        EditText productInput = (EditText) rootView.findViewById(R.id.product_id);
        return productInput.getText().toString();
    }

    /**
     * Resets the field for the selected format. It hides the keyboard and clears focus and text,
     * so input typed for the previous format is not carried over. It then sets the hint, the
     * counter's shown maximum and the keyboard type. The counter only displays a limit, and the
     * real check is hasLengthError. A label that matches no case leaves the previous hint, limit
     * and type in place.
     */
    private void applyFormat(View view, Spinner typeSpinner, EditText productInput) {

        CreateContentFragment.hideKeyboard((AppCompatActivity) rootView.getContext());
        productInput.clearFocus();
        productInput.getText().clear();
        // The spinner's label text selects the case, so the spinner's entries must match these
        // strings exactly.
        String spinnerText = typeSpinner.getSelectedItem().toString();
        switch (spinnerText) {

            case "CODE_128":
                productInput.setHint(view.getResources().getString(R.string.id_must_code_128));
                counterLayout.setCounterMaxLength(128);
                productInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "CODE_93":
                productInput.setHint(view.getResources().getString(R.string.id_must_code_93));
                counterLayout.setCounterMaxLength(79);
                productInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "CODE_39":
                productInput.setHint(view.getResources().getString(R.string.id_must_code_39));
                counterLayout.setCounterMaxLength(25);
                productInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "CODABAR":
                productInput.setHint(view.getResources().getString(R.string.id_must_codabar));
                counterLayout.setCounterMaxLength(16);
                productInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "EAN_8":
                productInput.setHint(view.getResources().getString(R.string.id_must_ean_8));
                // For fixed-length formats the counter shows the exact length hasLengthError
                // demands, so EAN_8 shows 7 and only 7 characters pass.
                counterLayout.setCounterMaxLength(7);
                productInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "EAN_13":
                productInput.setHint(view.getResources().getString(R.string.id_must_ean_13));
                counterLayout.setCounterMaxLength(12);
                productInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "ITF":
                productInput.setHint(view.getResources().getString(R.string.id_must_itf));
                counterLayout.setCounterMaxLength(14);
                productInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "UPC_A":
                productInput.setHint(view.getResources().getString(R.string.id_must_upc_a));
                counterLayout.setCounterMaxLength(11);
                productInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "UPC_E":
                productInput.setHint(view.getResources().getString(R.string.id_must_upc_e));
                counterLayout.setCounterMaxLength(8);
                productInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "AZTEC":
                productInput.setHint(view.getResources().getString(R.string.id_must_aztec));
                counterLayout.setCounterMaxLength(1000);
                productInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "DATA_MATRIX":
                productInput.setHint(view.getResources().getString(R.string.id_must_data_matrix));
                counterLayout.setCounterMaxLength(1000);
                productInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "PDF_417":
                productInput.setHint(view.getResources().getString(R.string.id_must_pdf_417));
                counterLayout.setCounterMaxLength(1000);
                productInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;

        }

    }


    // Formats not listed here are always reported as errors.
    private boolean hasLengthError(Spinner typeSpinner, EditText productInput) {
        boolean hasLengthError = true;
        String spinnerText = typeSpinner.getSelectedItem().toString();
        // Each case assigns format before testing the length, so format follows the selection even
        // when the length check fails.
        switch (spinnerText) {

            case "CODE_128":
                format = com.google.zxing.BarcodeFormat.CODE_128;
                if (productInput.getText().length() <= 128)
                    hasLengthError = false;
                break;
            case "CODE_93":
                format = com.google.zxing.BarcodeFormat.CODE_93;
                // "Below 80" means at most 79, which matches the counter shown for CODE_93. The 2D
                // cases below use "below 1001" in the same way, to match their counter of 1000.
                if (productInput.getText().length() < 80)
                    hasLengthError = false;
                break;
            case "CODE_39":
                format = com.google.zxing.BarcodeFormat.CODE_39;
                if (productInput.getText().length() <= 25)
                    hasLengthError = false;
                break;
            case "CODABAR":
                format = com.google.zxing.BarcodeFormat.CODABAR;
                if (productInput.getText().length() <= 16)
                    hasLengthError = false;
                break;
            case "EAN_8":
                format = com.google.zxing.BarcodeFormat.EAN_8;
                // Exact-length formats reject every other length. For EAN_8, 6 or 8 characters
                // give an error and 7 passes. Length counts characters, not only digits.
                if (productInput.getText().length() == 7)
                    hasLengthError = false;
                break;
            case "EAN_13":
                format = com.google.zxing.BarcodeFormat.EAN_13;
                if (productInput.getText().length() == 12)
                    hasLengthError = false;
                break;
            case "ITF":
                format = com.google.zxing.BarcodeFormat.ITF;
                if (productInput.getText().length() == 14)
                    hasLengthError = false;
                break;
            case "UPC_A":
                format = com.google.zxing.BarcodeFormat.UPC_A;
                if (productInput.getText().length() == 11)
                    hasLengthError = false;
                break;
            case "UPC_E":
                format = com.google.zxing.BarcodeFormat.UPC_E;
                if (productInput.getText().length() == 8)
                    hasLengthError = false;
                break;
            case "AZTEC":
                format = com.google.zxing.BarcodeFormat.AZTEC;
                if (productInput.getText().length() < 1001)
                    hasLengthError = false;
                break;
            case "DATA_MATRIX":
                format = com.google.zxing.BarcodeFormat.DATA_MATRIX;
                if (productInput.getText().length() < 1001)
                    hasLengthError = false;
                break;
            case "PDF_417":
                format = com.google.zxing.BarcodeFormat.PDF_417;
                if (productInput.getText().length() < 1001)
                    hasLengthError = false;
                break;

        }

        return hasLengthError;
    }

    /**
     * Must be called once after construction, because it is the only place counterLayout is
     * assigned. The view argument is captured by the listeners for resources, for the activity
     * context and for the generate button.
     */
    public void setup(final View view) {

        final EditText productInput = (EditText) rootView.findViewById(R.id.product_id);

        counterLayout = (TextInputLayout) rootView.findViewById(R.id.textInputLayout);

        final Spinner typeSpinner = (Spinner) rootView.findViewById(R.id.createType);

        // Configures the field now for whatever the spinner shows at first. From then on the
        // listener below repeats this on each new selection, which also clears the typed text.
        applyFormat(view, typeSpinner, productInput);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int i, long l) {
                applyFormat(view, typeSpinner, productInput);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        view.findViewById(R.id.generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and stop at the first failure, so a tap shows at most
                // one error. Empty text is caught here, before the length rules see it.
                if (TextUtils.isEmpty(productInput.getText())) {

                    // Html.fromHtml wraps the message so the error popup renders it in white.
                    productInput.setError(Html.fromHtml("<font color='#ffffff'>" + view.getResources().getString(R.string.enter_product_id) + "</font>"));

                } else if (hasLengthError(typeSpinner, productInput)) {

                    // Reached when the length rule fails, or when the spinner label has no case at
                    // all.
                    productInput.setError(Html.fromHtml("<font color='#ffffff'>" + view.getResources().getString(R.string.enter_correct_format) + "</font>"));

                } else if (new BarcodeBitmapEncoder().encodeBitmap(getProductId(), format, (AppCompatActivity) view.getContext(), Color.BLACK, Color.WHITE) == null) {

                    // The encoder refuses it: too long, a wrong check digit or a character the
                    // format has no code for.
                    productInput.setError(Html.fromHtml("<font color='#ffffff'>" + view.getResources().getString(R.string.cannot_encode) + "</font>"));

                } else {

                    // The bitmap built in the check above is only tested for null. The result
                    // fragment receives the text and format, not that bitmap.
                    String result = getProductId();
                    // Records the text under the product label, together with the format that
                    // hasLengthError set during this tap.
                    CreateContentFragment.saveToHistory(result,view.getResources().getString(R.string.product),format);
                    FragmentTransaction transaction = ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction();

                    // Swaps whatever fills parent_main_frame for the result screen, tagged
                    // CreateResult.
                    transaction.replace(R.id.parent_main_frame, CreateResultFragment.newInstance(result, view.getResources().getString(R.string.product), BarcodeInput.this.format), "CreateResult");
                    // Putting the transaction on the back stack lets Back return from the result
                    // screen to this input screen.
                    transaction.addToBackStack("CreateResult");
                    transaction.commit();

                }

            }
        });
    }
}
