/*
 * Builds a WIFI: QR payload from the network name, password and encryption spinner in a form view,
 * and wires the generate button. When the button is clicked with a non-empty name, the payload is
 * saved to history as a QR code. The main frame is then replaced by a result fragment that is
 * added to the back stack. An empty name only shows an error on the name field.
 */
package com.galdador.up2m.barcode;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.barcodescanner.CreateContentFragment;
import com.galdador.barcodescanner.CreateResultFragment;
import com.galdador.barcodescanner.R;
import com.google.zxing.BarcodeFormat;

public class WifiCodeCreator {

    View view;
    BarcodeFormat qrType;


    public WifiCodeCreator(View view) {
        this.view = view;
    }

    private String buildWifiString(){

        EditText wifi_name = (EditText) view.findViewById(R.id.network_name);
        EditText wifi_password = (EditText) view.findViewById(R.id.password);
        Spinner spinner = (Spinner) view.findViewById(R.id.encryptionType);

        String spinnerText = null;
        try {
            // Keeps the text before the first '/', so "WPA/WPA2" gives "WPA". If no item is
            // selected the call throws, the exception is ignored and spinnerText stays null, which
            // concatenation writes as "null".
            spinnerText  = spinner.getSelectedItem().toString().split("/")[0];
        }
        catch (Exception e) {

        }

        // The format's reserved characters are backslash-escaped. With type "WPA", name "Home"
        // and password "pw" this gives "WIFI:T:WPA;S:Home;P:pw;;".
        return  "WIFI:T:"+spinnerText+";S:"+escape(wifi_name.getText()) + ";" + "P:"+escape(wifi_password.getText())+";;";
    }

    /**
     * Puts a backslash before each backslash, semicolon, comma, colon or double quote, so "a;b"
     * becomes "a\;b" and cannot end a field early.
     */
    private static String escape(CharSequence value) {
        return value.toString().replaceAll("([\\\\;,:\"])", "\\\\$1");
    }


    public void generate(final View rootView) {

        qrType = BarcodeFormat.QR_CODE;

        // The name field comes from the form view given to the constructor, while the button is
        // looked up in rootView.
        final EditText networkName = (EditText) view.findViewById(R.id.network_name);

        rootView.findViewById(R.id.generate).setOnClickListener(
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(TextUtils.isEmpty(networkName.getText())){
                            networkName.setError(Html
                                    .fromHtml("<font color='#ffffff'>"+rootView.getResources().getString(R.string.enter_network_name)+"</font>"));
                        }

                        else {

                            String content = buildWifiString();
                            CreateContentFragment.saveToHistory(content, rootView.getResources().getString(R.string.wifi), qrType);

                            // This cast requires rootView's context to be an AppCompatActivity.
                            FragmentTransaction mFragmentTransaction = ((AppCompatActivity) rootView.getContext()).getSupportFragmentManager().beginTransaction();
                            mFragmentTransaction.replace(R.id.parent_main_frame, CreateResultFragment.newInstance(content, rootView.getResources().getString(R.string.wifi), qrType), "CreateResult");
                            mFragmentTransaction.addToBackStack("CreateResult");
                            mFragmentTransaction.commit();

                        }
                    }

                });

    }


}
