/*
 * Sends a typed web link to the QR result screen. The generate handler rejects empty input or a
 * bare scheme; otherwise it saves the link to history under the weblink label and shows the result
 * fragment.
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

public class UrlInput {

    View rootView;

    com.google.zxing.BarcodeFormat format;

    public UrlInput(View view) {
        rootView = view;
    }

    /**
     * Returns the field text unchanged. No scheme is added and nothing is trimmed.
     */
    private String getUrl() {
        EditText urlInput = (EditText) rootView.findViewById(R.id.url);
        return urlInput.getText().toString();
    }

    public void setup(final View view) {

        // Links always become QR codes. This format goes both to history and to the result
        // fragment.
        format = com.google.zxing.BarcodeFormat.QR_CODE;

        final EditText urlInput = (EditText) rootView.findViewById(R.id.url);

        view.findViewById(R.id.generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (urlInput.getText().toString().equals("http://") || urlInput.getText().toString().equals("https://") || TextUtils.isEmpty(urlInput.getText())) {

                    urlInput.setError(Html.fromHtml("<font color='#ffffff'>" + view.getResources().getString(R.string.enter_weblink) + "</font>"));

                } else {

                    String result = getUrl();
                    CreateContentFragment.saveToHistory(result,view.getResources().getString(R.string.weblink),format);

                    FragmentTransaction transaction = ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction();

                    transaction.replace(R.id.parent_main_frame, CreateResultFragment.newInstance(result, view.getResources().getString(R.string.weblink), UrlInput.this.format), "CreateResult");
                    transaction.addToBackStack("CreateResult");
                    transaction.commit();

                }

            }
        });

    }
}
