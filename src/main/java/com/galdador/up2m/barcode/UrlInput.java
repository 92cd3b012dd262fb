package com.galdador.up2m.barcode;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.e_2;
import androidx.fragment.app.t;

import com.galdador.barcodescanner.CreateResultFragment;
import com.galdador.barcodescanner.CreateUtils;
import com.galdador.barcodescanner.R;

/**
 * Encodes a web address exactly as typed, with no URL validation, in a QR code.
 */
public class UrlInput {

    View rootView;

    b.b.d.a_2 format;

    public UrlInput(View view) {
        rootView = view;
    }

    private String getUrl() {
        EditText urlInput = (EditText) rootView.findViewById(R.id.url);
        return urlInput.getText().toString();
    }

    public void setup(final View view) {

        format = b.b.d.a_2.QR_CODE;

        final EditText urlInput = (EditText) rootView.findViewById(R.id.url);

        view.findViewById(R.id.generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (urlInput.getText().toString().equals("http://") || urlInput.getText().toString().equals("https://") || TextUtils.isEmpty(urlInput.getText())) {

                    urlInput.setError(Html.fromHtml("<font color='#ffffff'>" + view.getResources().getString(R.string.enter_weblink) + "</font>"));

                } else {

                    String result = getUrl();
                    CreateUtils.saveToHistory(result,view.getResources().getString(R.string.weblink),format);

                    t transaction = ((e_2) view.getContext()).r().i();

                    transaction.o(R.id.parent_main_frame, CreateResultFragment.newInstance(result, view.getResources().getString(R.string.weblink), UrlInput.this.format), "CreateResult");
                    transaction.f("CreateResult");
                    transaction.g();

                }

            }
        });

    }
}
