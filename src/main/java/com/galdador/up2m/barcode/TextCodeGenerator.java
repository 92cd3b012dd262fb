/*
 * Drives the plain-text form. bindView prefills the field from the clipboard, and on generate it
 * requires non-empty text. It then saves that text to history under the clipboard label and opens
 * CreateResultFragment in parent_main_frame to show it as a QR code. The constructor's view
 * supplies the text field, and bindView's view supplies the clipboard service, button and
 * resources.
 */
package com.galdador.up2m.barcode;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.barcodescanner.CreateContentFragment;
import com.galdador.barcodescanner.CreateResultFragment;
import com.galdador.barcodescanner.R;

import com.google.zxing.BarcodeFormat;

public class TextCodeGenerator {

    View rootView;
    BarcodeFormat barcodeFormat;

    public TextCodeGenerator(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Reads the field at click time, so edits made after the clipboard prefill are used.
     */
    private String getInputText() {
        EditText editText = rootView.findViewById(R.id.text);
        return editText.getText().toString();
    }

    public void bindView(final View rootView) {

        barcodeFormat = BarcodeFormat.QR_CODE;

        final EditText input = this.rootView.findViewById(R.id.text);
        // Each bindView call replaces the field's content with the first clipboard item's text,
        // whenever a clip is present.
        ClipboardManager clipboard = (ClipboardManager) ((AppCompatActivity) rootView.getContext()).getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = null;
        if (clipboard != null) {
            clip = clipboard.getPrimaryClip();
        }
        if (clip != null) {
            input.setText(clip.getItemAt(0).getText());
        }

        rootView.findViewById(R.id.generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only emptiness is checked, so text of nothing but spaces passes. The error is
                // rendered white through Html.fromHtml.
                if (TextUtils.isEmpty(input.getText())) {
                    input.setError(Html.fromHtml("<font color='#ffffff'>" + rootView.getResources().getString(R.string.enter_text) + "</font>"));
                } else {
                    String inputText = getInputText();

                    CreateContentFragment.saveToHistory(inputText, rootView.getResources().getString(R.string.clipboard), barcodeFormat);

                    FragmentTransaction fragmentTransaction;


                    fragmentTransaction = ((AppCompatActivity) rootView.getContext()).getSupportFragmentManager().beginTransaction();


                    // The CreateResult tag and back-stack entry let the back button return to this
                    // form; AdManager also checks this tag after an interstitial closes.
                    fragmentTransaction.replace(R.id.parent_main_frame, CreateResultFragment.newInstance(inputText
                            , rootView.getResources().getString(R.string.clipboard)
                            , barcodeFormat), "CreateResult");
                    fragmentTransaction.addToBackStack("CreateResult");
                    fragmentTransaction.commit();
                }
            }
        });
    }

}
