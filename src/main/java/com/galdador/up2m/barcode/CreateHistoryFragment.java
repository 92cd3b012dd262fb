/*
 * Shows the history of created codes. onCreateView sets up the toolbar and menu and starts
 * LoadHistoryTask, which reads every database row on a worker thread into the static historyList,
 * last cursor row first, and appends a random color to each row. Its onPostExecute then places a
 * HistoryListFragment in R.id.frame. The delete and CSV menu items act only after that load has
 * finished. Delete drops the database and shows an empty list. Export asks for storage permission,
 * builds CSV text in CsvExportTask and writes it through saveCsvFile under Downloads. The static
 * fields are shared by every instance of this fragment.
 */
package com.galdador.up2m.barcode;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.barcodescanner.ParentMainActivity;
import com.galdador.barcodescanner.R;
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

/**
 * Shows the created-code history. Rows are read from HistoryDatabase on a background task and can
 * be deleted all at once or exported to CSV.
 */
public class CreateHistoryFragment extends Fragment {

    // User input data is stored offline in a History DB
    public static ArrayList<ArrayList<String>> historyList = new ArrayList<>();
    /**
     * Assigned in each task's onPreExecute and shared by both tasks, each of which hides it again
     * in onPostExecute.
     */
    private ProgressBar progressBar;
    private Activity activity;
    private HistoryDatabase database;
    /**
     * Set to true only by LoadHistoryTask.onPostExecute, and until then the delete and export menu
     * items fall through to the superclass.
     */
    private boolean dataLoaded=false;
    private LinearLayout emptyView;
    /**
     * Rebuilt from the header line on every CsvExportTask run and read back on the UI thread in
     * that task's onPostExecute.
     */
    private String csvContent = "";
    /**
     * Holds the export directory first and then the CSV file last written, once saveCsvFile has
     * run.
     */
    public static File file;
    /**
     * Static so the static saveCsvFile can reach resources. It is reassigned on every
     * onCreateView, so it points at the latest inflated layout.
     */
    public static View rootView;

    /**
     * Overwritten on each onCreateView with the host activity's theme.
     */
    public static Resources.Theme theme;

    // Request storage permission for writing CSV file to phone's storage
    private void requestStoragePermission() {

        // Export runs only after the permission is granted and only if historyList has rows. An
        // empty history writes no file and shows no message.
        Dexter.withContext(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        // If permission accepted, export CSV file
                        if(historyList.size() > 0)
                            new CsvExportTask().execute();
                    }
                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                        /* Show error message when permission denied */
                        ParentMainActivity.showPermissionSnackbar("write");
                    }
                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                             PermissionToken token) {
                        // Continuing the request shows the system permission dialog again instead
                        // of stopping silently.
                        token.continuePermissionRequest();
                    }
                }).check();

    }


    // Returns a random color from the mdcolor_ array resource as a decimal string
    private String getRandomColor(String colorCode) {

        int color = Color.GRAY; // default color in case resource doesn't exist

        // Resolves an array by name at runtime, so colorCode "400" looks up "mdcolor_400". A resId
        // of 0 means no such array, and GRAY is kept.
        int resId = getResources().getIdentifier("mdcolor_" + colorCode, "array", activity.getPackageName());

        if (resId != 0) {
            // getColor returns the entry at the chosen index, or GRAY if that entry holds no
            // color.
            TypedArray typedArray = getResources().obtainTypedArray(resId);
            // Math.random() is below 1, so the index stays within 0..length-1. For length 10 and a
            // random value of 0.99, the index is 9.
            int index = (int) (Math.random() * typedArray.length());
            color = typedArray.getColor(index, Color.GRAY);
            // The TypedArray must not be read after recycle(), so the color is copied out first.
            typedArray.recycle();
        }

        // Return the integer color as a decimal string
        return Integer.toString(color);
    }



    // Logic for saving the exported CSV data into file
    public static String saveCsvFile (String csvString, String fileName) {

        // Get the public downloads directory
            file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "/EraScan/CreatedCodeHistory");
        // mkdirs creates the directory along with any missing parents. If it cannot, the
        // FileWriter below throws and the save_failed message is returned.
        if(!file.exists()) {
            file.mkdirs();
        }
        // The leading "/" in the child path above still resolves under Downloads, giving
        // Downloads/EraScan/CreatedCodeHistory/<fileName>.
        file = new File(file + "/" +fileName);

        FileWriter writer = null;

        try {
            // FileWriter replaces an existing file with the same name and uses the platform
            // default charset.
            writer = new FileWriter(file);
            writer.write(csvString);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Both messages are read through rootView, so this static method needs a fragment view
            // to have been created at least once.
            return rootView.getResources().getString(R.string.save_failed);
        }
        finally {
            // If the FileWriter constructor threw, writer is still null here and close() throws;
            // this catch keeps that from escaping.
            try {
                // close writer in finally block, to avoid any crash
                writer.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The path in the message is written out literally, so it must stay in step with the
        // directory built above.
        return rootView.getResources().getString(R.string.saved_successfully_to)+" Downloads/EraScan/CreatedCodeHistory/"+fileName;
    }



    // Task class, which runs on separate thread for exporting CSV file
    private class CsvExportTask extends AsyncTask<String, Void, Void> {

        /**
         * AsyncTask runs onPreExecute and onPostExecute on the UI thread, and doInBackground on a
         * worker thread.
         */
        @Override protected void onPreExecute() {
            // Show progressbar
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_cyclic);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * The worker thread only builds the string; the file is written later, in onPostExecute.
         */
        @Override protected Void doInBackground(String... params) {
            // The CSV column order (type, data, date, format) maps to list indexes 2, 1, 3, 4.
            // Fields are separated by commas, with none after the last. A row with fewer than five
            // entries throws.
            csvContent = "TYPE,DATA,DATE,FORMAT\n";
            for(int i=0; i < historyList.size(); i++) {
                // Quotes inside a field are doubled so the field stays quoted
                csvContent = csvContent.concat("\""+historyList.get(i).get(2).replace("\"", "\"\"")+"\",");  // type
                csvContent = csvContent.concat("\""+historyList.get(i).get(1).replace("\"", "\"\"")+"\",");  // data
                csvContent = csvContent.concat("\""+historyList.get(i).get(3).replace("\"", "\"\"")+"\",");  // time-date
                csvContent = csvContent.concat("\""+historyList.get(i).get(4).replace("\"", "\"\"")+"\"");  // format

                // Every row ends with a bare newline, including the last one, so a file with two
                // rows has three lines.
                csvContent = csvContent.concat("\n");
            }
            return null;
        }

        @Override protected void onPostExecute(Void result) {
            // This runs on the UI thread after doInBackground returns, so csvContent is complete
            // here and saveCsvFile writes the file from the UI thread.
            progressBar.setVisibility(View.INVISIBLE);

            // The name has one-second resolution, so two exports in the same second share a name
            // and the later one overwrites the earlier.
            SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy hh.mm.ss aa", Locale.getDefault());
            // The pattern uses dots between the time fields and a 12-hour clock with the AM/PM
            // marker. The month abbreviation follows the device's default locale.
            String currentDateTime = timeStamp.format(new Date());

            // Save CSV file to storage
            final String saveResult = saveCsvFile(csvContent, "CreatedCode "+currentDateTime+".csv");

            // Display Toast - File saved to path
            Toast.makeText(rootView.getContext(), saveResult, Toast.LENGTH_LONG).show();
        }

    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu_history supplies the action_delete and action_csv items handled below; this runs
        // because onCreateView calls setHasOptionsMenu.
        inflater.inflate(R.menu.menu_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions also need dataLoaded, so a tap before the first load finishes is passed to
        // super, and its result is returned.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_delete && dataLoaded) {

            showDeleteConfirmDialog();
            return true;
        }

       else if (id == R.id.action_csv && dataLoaded) {

            exportCsv();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_create_history, container, false);
        // Kept in a field because the tasks, the dialog and the permission request all use it.
        activity = getActivity();

        theme = activity.getTheme();

        // Ads are shown only when the app is not the pro build.
        if (!ParentMainActivity.isProApp) {
            // The ads are placed on the activity's content root, not on this fragment's layout.
            AdManager adManager = new AdManager();
            adManager.showAds(activity.findViewById(android.R.id.content).getRootView());
        }

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) activity).getSupportActionBar().setElevation(10);
        // The navigation icon comes from enabling home-as-up above, so this tint must stay after
        // that call.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorPrimaryWhite), PorterDuff.Mode.SRC_ATOP);

        ((AppCompatActivity) activity).getSupportActionBar().setTitle(getResources().getString(R.string.created_qr_history));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow goes through the activity's normal back handling, as the
                // hardware back key does.
                getActivity().onBackPressed();
            }
        });

        // Enable settings options menu for this fragment
        setHasOptionsMenu(true);

        activity.getSharedPreferences("Permissions", Context.MODE_PRIVATE);

        emptyView = (LinearLayout) rootView.findViewById(R.id.nothing_found);

        // Runs on every view creation and clears the shared historyList first, so returning to
        // this screen reloads from the database.
        new LoadHistoryTask().execute();

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Mark the create barcode item as checked in the Navigation Drawer
        if(ParentMainActivity.navigationView != null){
            // Menu position 1 is tested, but nav_create_barcode is the id that gets set. Both must
            // name the same item, or setCheckedItem runs every time.
            if(!ParentMainActivity.navigationView.getMenu().getItem(1).isChecked()){
                ParentMainActivity.navigationView.setCheckedItem(R.id.nav_create_barcode);
            }
        }
    }

    /**
     * Nothing is removed unless the positive button is pressed; the negative button just dismisses
     * the dialog.
     */
    public void showDeleteConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.delete_all_history));
        builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_history));
        builder.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
            // deleteDatabase removes the whole CREATED_DATA.DB file rather than only its rows.
            public void onClick(DialogInterface dialog, int whichButton) {
                // delete all data from database
                activity.getApplicationContext().deleteDatabase("CREATED_DATA.DB");

                // Cleared before the list fragment is created, so that fragment receives the empty
                // shared list.
                historyList.clear();
                FragmentTransaction transaction = ((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame,HistoryListFragment.newInstance(historyList));
                // The swap is kept off the back stack, so Back leaves the history screen instead
                // of restoring the old list.
                transaction.disallowAddToBackStack();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // commitAllowingStateLoss lets the replace run even after the activity has saved
                // its state, at the cost of the change being lost on restore.
                transaction.commitAllowingStateLoss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //Do nothing

            }
        });
        builder.show();

    }


    /**
     * The menu's export action only starts the permission check; the CSV work begins in the
     * permission callback.
     */
    public void exportCsv() {
        // Check permission and then export CSV file
        requestStoragePermission();
    }



    private class LoadHistoryTask extends AsyncTask<String, Void, Void> {

        /**
         * Begun in onPreExecute and committed in onPostExecute, so each task commits only the
         * transaction it began.
         */
        private FragmentTransaction transaction;

        @Override
        protected void onPreExecute() {
            // Clears on the UI thread so the list is empty while loading. It is cleared again on
            // the worker thread once rows exist.
            historyList.clear();
            // Begin fragment transaction
            transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
            // Show progressbar and hide empty view
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_cyclic);
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {

            // A new database object is opened and closed within this method, so each load uses its
            // own connection.
            database = new HistoryDatabase(activity.getApplicationContext());
            database.open();

            Cursor c = database.queryAll();

            // Walks the cursor from the last row to the first, so historyList is in reverse cursor
            // order. An empty cursor leaves the list empty.
            if(c.moveToLast()) {

                // Read once per load. For a cursor with five columns, indexes 0 to 4 hold the
                // column values and index 5 holds the color.
                int columns = c.getColumnCount();
                historyList.clear();
                do {
                    ArrayList<String> rows = new ArrayList<>();
                    for (int i = 0; i < columns; i++) {
                        if (c.getColumnName(i) != null) {
                            try {
                                // A null column becomes "" so each row keeps one entry per column.
                                // If getString throws, that entry is skipped and later indexes
                                // shift.
                                rows.add( c.getString(i) != null ? c.getString(i) : "" );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } }
                    // Add color code in array list
                    rows.add(getRandomColor("400"));
                    historyList.add(rows);

                }while(c.moveToPrevious());

            }

            // Both the empty case and the filled case reach this point, so the cursor and database
            // are closed after either one.
            c.close();
            database.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Left before the list loaded: the frame is gone with the screen.
            if (!isAdded()) {
                return;
            }
            // Load list Fragment
            transaction.replace(R.id.frame, HistoryListFragment.newInstance(historyList));
            transaction.disallowAddToBackStack();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commitAllowingStateLoss();
            // From here on the menu actions are enabled, and they work on the list just committed.
            dataLoaded=true;
            progressBar.setVisibility(View.INVISIBLE);
            // The empty view is shown only when the database had no records.
            if(historyList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }

        }

    }
}
