/*
 * Shows the scan-history screen: it sets up the toolbar, loads every database row into the static
 * history list in the background, then replaces the frame container with a HistoryFragment2 built
 * from that list. Menu actions stay disabled until dataLoaded is set at the end of loading.
 * Clearing deletes the whole database and swaps in an empty list screen; exporting first asks for
 * storage permission through Dexter, then builds a CSV in the background and writes it under
 * Downloads. The static rootView is shared with the static save method, which uses it for its
 * message strings.
 */
package com.galdador.barcodescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.up2m.ads.AdManager;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HistoryFragment extends Fragment {

    public static Resources.Theme theme;
    /**
     * Static, so saveCsvToDownloads can load its message strings from the most recently created
     * view.
     */
    public static View rootView;
    public static File file;
    /**
     * Filled by LoadHistoryTask; each row holds the database columns followed by one extra color
     * string.
     */
    public static ArrayList<ArrayList<String>> history = new ArrayList<>();
    private LinearLayout emptyView;
    private Activity activity;
    private ProgressBar progressBar;
    private ScanDatabase database;
    /**
     * Stays false until loading finishes; the delete and export menu items do nothing before then.
     */
    private boolean dataLoaded = false;
    /**
     * Built by ExportCsvTask in the background and read back in its onPostExecute.
     */
    private String csvContent = "";

    private void requestWritePermission() {
        Dexter.withContext(activity).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                // Export runs only after permission is granted and only when there is at least one
                // row.
                if (history.size() > 0)
                    (new ExportCsvTask()).execute();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                ParentMainActivity.showPermissionSnackbar("write");
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Continues the request without showing any rationale.
                token.continuePermissionRequest();
            }
        }).check();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both actions are consumed only once loading is done; otherwise the item falls through to
        // super.
        if (id == R.id.action_delete && dataLoaded) {
            confirmClearHistory();
            return true;
        } else if (id == R.id.action_csv && dataLoaded) {
            exportCsv();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the third drawer item is not checked when this screen resumes, the history item is
        // checked.
        if (ParentMainActivity.navigationView != null && !ParentMainActivity.navigationView.getMenu().getItem(2).isChecked()) {
            ParentMainActivity.navigationView.setCheckedItem(R.id.nav_history);
        }
    }

    public void confirmClearHistory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.delete_all_history));
        builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_history));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the whole database file by name rather than single rows, then clears the
                // in-memory list to match.
                activity.getApplicationContext().deleteDatabase("SCANNED_DATA.DB");
                history.clear();
                // commitAllowingStateLoss lets the swap go through even if the activity state was
                // already saved.
                FragmentTransaction transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, HistoryFragment2.newInstance(history));
                transaction.disallowAddToBackStack();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commitAllowingStateLoss();
            }
        });

        // set negative button: No message, click listener to : do nothing, just dismiss the dialog
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * The CSV is built only in the permission-granted callback.
     */
    public void exportCsv() {
        requestWritePermission();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_history, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Looks up a color array by name, e.g. '400' becomes 'mdcolor_400'; if no such array exists
     * (id 0), gray is used. The chosen color is returned as its int value in decimal text.
     */
    private String pickRandomColor(String color) {
        String colorString;
        int c = Color.GRAY;
        int arrayId = getResources().getIdentifier("mdcolor_" + color, "array", activity.getPackageName());

        if (arrayId != 0) {
            TypedArray colors = getResources().obtainTypedArray(arrayId);
            // Math.random() is in [0, 1), so the index stays between 0 and length - 1.
            int index = (int) (Math.random() * colors.length());
            c = colors.getColor(index, Color.GRAY);
            // TypedArray must be recycled once its values are read.
            colors.recycle();
        }

        colorString = Integer.toString(c);
        return colorString;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_history, container, false);
        activity = getActivity();
        theme = activity.getTheme();

        if (!ParentMainActivity.isProApp) {
            AdManager adManager = new AdManager();
            adManager.showAds(activity.findViewById(android.R.id.content).getRootView());
        }

        activity.getSharedPreferences("Permissions", Context.MODE_PRIVATE);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);

        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) activity).getSupportActionBar().setElevation(10);
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(getResources().getString(R.string.history));
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorPrimaryWhite), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        emptyView = rootView.findViewById(R.id.nothing_found);

        (new LoadHistoryTask()).execute();

        return rootView;
    }

    /**
     * Reads every database row off the UI thread, then hands the list to HistoryFragment2.
     */
    private class LoadHistoryTask extends AsyncTask<String, Void, Void> {
        private FragmentTransaction transaction;

        @Override
        protected void onPreExecute() {

            history.clear();

            // Begun here on the UI thread and committed in onPostExecute.
            transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
            progressBar = rootView.findViewById(R.id.progressBar_cyclic);
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(String... strings) {

            database = new ScanDatabase(activity.getApplicationContext());
            database.open();

            Cursor cursor = database.getAllEntries();
            // Walks the cursor from last row to first, so the list is in reverse of the cursor's
            // order; an empty cursor leaves the list empty.
            if (cursor.moveToLast()) {
                ArrayList<String> temp;
                int columnCount = cursor.getColumnCount();
                int i;

                history.clear();

                do {
                    temp = new ArrayList<>();

                    for (i = 0; i < columnCount; i++) {
                        if (cursor.getColumnName(i) != null) {

                            try {

                                // Null values are stored as empty strings, keeping one entry per
                                // column.
                                temp.add(cursor.getString(i) != null ? cursor.getString(i) : "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Appended after the columns, so with C columns the color sits at index C.
                    temp.add(pickRandomColor("400"));
                    history.add(temp);

                } while (cursor.moveToPrevious());
            }

            // Cursor and database are closed whether or not any row was found.
            cursor.close();
            database.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Left before the list loaded: the frame is gone with the screen.
            if (!isAdded()) {
                return;
            }

            // Replaces the frame with the list screen built from the loaded rows.
            transaction.replace(R.id.frame, HistoryFragment2.newInstance(history));
            transaction.disallowAddToBackStack();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commitAllowingStateLoss();

            // Set only here, which unlocks the delete and export menu items.
            dataLoaded = true;
            progressBar.setVisibility(View.INVISIBLE);

            if (history.size() == 0)
                emptyView.setVisibility(View.VISIBLE);


        }
    }

    /**
     * Builds the CSV text off the UI thread, then writes the file on the UI thread in
     * onPostExecute.
     */
    private class ExportCsvTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {

            progressBar = rootView.findViewById(R.id.progressBar_cyclic);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... strings) {

            csvContent = "TYPE,DATA,DATE,FORMAT"+"\n";
            // Each row becomes quoted TYPE, DATA, DATE and FORMAT fields; data such as say "hi" is
            // written as "say ""hi""".
            for (int i = 0; i < history.size(); i++) {
                // Type label comes from the numeric code in column 2.
                csvContent = csvContent.concat("\"" + new ResultTypeLabels().getTypeLabel(activity, Integer.parseInt(history.get(i).get(2))) + "\",");
                // Double embedded quotes so the scanned data stays a single CSV field
                csvContent = csvContent.concat("\"" + String.valueOf(new ResultFormatter().formatContent(getResources(), Integer.parseInt(history.get(i).get(2)), history.get(i).get(1))).replace("\"", "\"\"") + "\",");
                // Column 3, the stored timestamp, is written unchanged.
                csvContent = csvContent.concat("\"" + history.get(i).get(3) + "\",");

                // Index 5 exists only if the row has that many entries. Otherwise the FORMAT field
                // is left empty for that row and the loop continues.
                try {
                    csvContent = csvContent.concat("\"" + history.get(i).get(5) + "\"");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                csvContent = csvContent.concat("\n");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.INVISIBLE);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh.mm.ss aa", Locale.getDefault());
            // The file name carries the export time down to the second, so exports made in
            // different seconds get different names.
            String currentDateTime = sdf.format(new Date());

            // The file is written here on the UI thread, and a toast shows the success or failure
            // text that comes back.
            String message = saveCsvToDownloads(csvContent, "ScannedCode " + currentDateTime + ".csv");
            Toast.makeText(rootView.getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates Downloads/EraScan/ScannedCodeHistory if needed and writes the text there. Being
     * static, it takes its message strings from the static rootView, so a view must have been
     * created before it is called.
     */
    public static String saveCsvToDownloads(String csvContent, String fileName) {
        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/EraScan/ScannedCodeHistory");

        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(file + "/" + fileName);

        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(csvContent);

        } catch (Exception e) {
            e.printStackTrace();
            // Any write failure returns the failure string instead of the path.
            return rootView.getResources().getString(R.string.save_failed);
        } finally {
            // If the writer was never created, close throws, and that exception is caught here as
            // well.
            try {
                fileWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The message gives the path relative to the public Downloads folder.
        return rootView.getResources().getString(R.string.saved_successfully_to) + " Downloads/EraScan/ScannedCodeHistory/" + fileName;
    }

}
