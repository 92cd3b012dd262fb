/*
 * Fills a book detail screen from a scan result list and wires its action buttons. The constructor
 * looks up five buttons and styles them by SDK level. bind then shows the date from index 3 and
 * the ISBN from index 1, and starts BookSetupTask. That task's onPostExecute attaches click
 * handlers that use the ISBN it captured. Long-pressing the ISBN row copies the displayed text
 * through the shared IntentLauncher; isbnView and that listener are only set up in bind.
 */
package com.galdador.up2m.details;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdador.barcodescanner.R;

import java.util.ArrayList;

public class BookDetailHolder implements View.OnLongClickListener {

    private View root;
    private View bookSearchButton;
    private View productSearchButton;
    private View webSearchButton;
    private View copyButton;
    private View shareButton;
    /**
     * Every button and long-press action goes through this one launcher, built from the view's
     * context.
     */
    private IntentLauncher actions;
    /**
     * Used as the host suffix in the shopping-search URL; nothing in this class reassigns it.
     */
    private String domain = ".com";

    private TextView isbnView;

    public BookDetailHolder(View view) {
        root = view;
        bookSearchButton = root.findViewById(R.id.book_search);
        productSearchButton = root.findViewById(R.id.product_search);
        webSearchButton = root.findViewById(R.id.web_search);
        copyButton = root.findViewById(R.id.copy_to_clipboard);
        shareButton = root.findViewById(R.id.share_data);
        actions = new IntentLauncher(view.getContext());

        // The theme's primary color attribute is resolved with references followed, so data holds
        // the color integer. The context must be an Activity or the cast throws.
        TypedValue typedValue = new TypedValue();
        ((Activity) view.getContext()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        final int primaryColor = typedValue.data;

        int sdk = Build.VERSION.SDK_INT;
        // From Lollipop on the buttons get the drawable effect; below it they get a flat
        // primary-color fill.
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById(R.id.book_search).setBackgroundResource(R.drawable.image_button_effect);
            view.findViewById(R.id.product_search).setBackgroundResource(R.drawable.image_button_effect);
            view.findViewById(R.id.web_search).setBackgroundResource(R.drawable.image_button_effect);
            view.findViewById(R.id.copy_to_clipboard).setBackgroundResource(R.drawable.image_button_effect);
            view.findViewById(R.id.share_data).setBackgroundResource(R.drawable.image_button_effect);
        } else {
            view.findViewById(R.id.book_search).setBackgroundColor(primaryColor);
            view.findViewById(R.id.product_search).setBackgroundColor(primaryColor);
            view.findViewById(R.id.web_search).setBackgroundColor(primaryColor);
            view.findViewById(R.id.copy_to_clipboard).setBackgroundColor(primaryColor);
            view.findViewById(R.id.share_data).setBackgroundColor(primaryColor);
        }
    }

    /**
     * Expects at least four entries: index 1 is the ISBN and index 3 the date text. A shorter list
     * throws inside the try before any view is filled.
     */
    public void bind(ArrayList<String> results) {
        TextView dateView = (TextView) root.findViewById(R.id.date_and_time);
        isbnView = (TextView) root.findViewById(R.id.isbn);
        RelativeLayout isbnLayout = (RelativeLayout) root.findViewById(R.id.isbnLayout);

        try {
            dateView.setText(results.get(3));
            String contents = results.get(1);
            // The task receives the raw value before the empty check below. So even when the
            // screen shows the not-available text, the button actions use the scanned, possibly
            // empty, ISBN.
            new BookSetupTask().execute(contents);
            if (results.get(1).equals("")) contents = root.getResources().getString(R.string.na);
            isbnView.setText(contents);
            // Long-pressing the ISBN row copies whatever isbnView currently shows, which may be
            // the not-available text.
            isbnLayout.setOnLongClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground only stores the ISBN. onPostExecute runs afterwards on the UI thread and
     * attaches the handlers, so until the task completes the buttons have no click handler from
     * this class.
     */
    private class BookSetupTask extends AsyncTask<String, Void, Void> {
        String isbn;

        @Override
        protected Void doInBackground(String... params) {
            isbn = params[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                Resources resources = ((Activity) root.getContext()).getResources();
                bookSearchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ISBN is appended straight after the fixed query prefix; for
                        // 9780000000000 the URL ends in isbn9780000000000.
                        actions.searchWeb("http://books.google.com/books?vid=isbn" + isbn);
                    }
                });
                productSearchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ISBN goes into the query unencoded, and domain supplies the host
                        // suffix.
                        actions.searchWebQuery("https://www.google" + domain + "/search?output=search&tbm=shop&q=" + isbn);
                    }
                });
                webSearchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions.searchWebText(isbn);
                    }
                });
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copy and share send the same text: the localized ISBN label, a spaced
                        // colon, then the ISBN.
                        actions.copyToClipboard(resources.getString(R.string.isbn) + " : " + isbn);
                    }
                });
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions.shareText(resources.getString(R.string.isbn) + " : " + isbn);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.isbnLayout:
                actions.copyToClipboard(isbnView.getText().toString());
                break;
        }
        // Returning false leaves the long click unconsumed, so the framework's own long-press
        // handling can still run.
        return false;
    }
}
