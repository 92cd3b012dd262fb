/*
 * Loads favorite scans from ScanDatabase on a background task and hands them to FavoritesFragment2
 * inside this screen's frame. The list goes into the static favoritesData and is read again by the
 * CSV export. The export starts from the options menu but runs only after loading has finished. It
 * asks for write permission through Dexter, builds the CSV on another task, and then writes it to
 * the public Download directory with a toast showing the result. The static rootView lets the
 * static save method reach string resources, so onCreateView must run before any export.
 */
package com.galdador.barcodescanner;

import android.app.Activity;
import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.up2m.ads.AdManager;
import com.google.android.material.navigation.NavigationView;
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

public class FavoritesFragment extends Fragment {

    /**
     * Static list of favorite rows in reverse cursor order; each row holds every column string
     * followed by a color string.
     */
    public static ArrayList<ArrayList<String>> favoritesData = new ArrayList<>();
    /**
     * Set in onCreateView and read by the static saveCsvToDownloads to get string resources.
     */
    public static View rootView;
    public static File exportFile;
    public static Resources.Theme theme;
    private Activity activity;
    private ScanDatabase database;
    /**
     * Stays false until the load task posts its result, so the CSV menu item is ignored while
     * loading.
     */
    private boolean dataLoaded = false;
    private String csvContent = "";
    private ProgressBar progressBar;
    private LinearLayout emptyView;

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_csv && dataLoaded) {
            exportFavorites();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onResume() {
        super.onResume();

        NavigationView navigationView = ParentMainActivity.navigationView;
        if (null != navigationView) {
            // Looks at menu item index 3 and, when it is unchecked, checks the favorites entry in
            // the shared navigation drawer.
            if (!navigationView.getMenu().getItem(3).isChecked()) {
                ParentMainActivity.navigationView.setCheckedItem(R.id.nav_favorites);
            }
        }
    }

    public void exportFavorites() {
        requestWritePermission();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_favorites, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_favorites, container, false);
        activity = getActivity();
        theme = activity.getTheme();
        // Ads are shown only when the app is not the pro build.
        if (!ParentMainActivity.isProApp) {
            AdManager adManager = new AdManager();
            adManager.showAds(activity.findViewById(android.R.id.content).getRootView());
        }
        activity.getSharedPreferences("Permissions", Context.MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) activity).getSupportActionBar().setElevation(10.0f);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorPrimaryWhite), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(getResources().getString(R.string.favorites));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FavoritesFragment.this.getActivity().onBackPressed();
            }
        });
        setHasOptionsMenu(true);
        emptyView = (LinearLayout) rootView.findViewById(R.id.nothing_found);
        // Loading runs asynchronously; the fragment returns its view at once with the progress bar
        // still to be shown by the task.
        new LoadFavoritesTask().execute();
        return rootView;
    }

    /**
     * Looks up the array resource named "mdcolor_" plus the argument, so "400" looks for
     * mdcolor_400. It returns one random color from that array as a decimal string, or gray when
     * the array does not exist.
     */
    private String randomMaterialColor(String typeColor) {
        Resources resources = getResources();
        String packageName = activity.getPackageName();
        int defaultColor = Color.GRAY;
        int resId = resources.getIdentifier("mdcolor_" + typeColor, "array", packageName);
        if (resId != 0) {
            TypedArray arr = getResources().obtainTypedArray(resId);
            // Math.random() is below 1, so the index always falls between 0 and length - 1.
            defaultColor = arr.getColor((int) (Math.random() * arr.length()), Color.GRAY);
            arr.recycle();
        }
        return Integer.toString(defaultColor);
    }

    private void requestWritePermission() {
        Dexter.withContext(activity).withPermission("android.permission.WRITE_EXTERNAL_STORAGE").withListener(new PermissionListener() {
            public void onPermissionDenied(PermissionDeniedResponse response) {
                ParentMainActivity.showPermissionSnackbar("write");
            }

            public void onPermissionGranted(PermissionGrantedResponse response) {
                // When the list is empty, granting permission does nothing and shows no message.
                if (FavoritesFragment.favoritesData.size() > 0) {
                    new ExportCsvTask().execute();
                }
            }

            // Continues the request straight away, without showing a rationale.
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }

    public static String saveCsvToDownloads(String csvContent, String fileName) {
        // Creates the fixed export subfolder under the public Download directory when it is
        // missing.
        File path = new File(Environment.getExternalStoragePublicDirectory("Download"), "/EraScan/FavoritedCode");
        exportFile = path;
        if (!path.exists()) {
            exportFile.mkdirs();
        }
        // exportFile first holds the folder and afterwards the file being written.
        File file = new File(exportFile + "/" + fileName);
        exportFile = file;
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(csvContent);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write returns the failure message instead of throwing, so the caller can
            // toast either result the same way.
            return rootView.getResources().getString(R.string.save_failed);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return rootView.getResources().getString(R.string.saved_successfully_to) + " Downloads/EraScan/FavoritedCode/" + fileName;
    }

    // Doubles embedded quotes so a value can't break out of its quoted CSV field.
    private static String escapeCsv(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }

    private class LoadFavoritesTask extends AsyncTask<String, Void, Void> {
        private FragmentTransaction transaction;

        private LoadFavoritesTask() {
        }

        public void onPreExecute() {
            FavoritesFragment.favoritesData.clear();
            // The transaction is begun on the UI thread here and committed after loading finishes.
            transaction = ((AppCompatActivity) FavoritesFragment.this.activity).getSupportFragmentManager().beginTransaction();
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_cyclic);
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }

        public Void doInBackground(String... params) {
            ArrayList<String> rowItem;
            database = new ScanDatabase(activity.getApplicationContext());
            database.open();
            Cursor cursor = database.getAllEntries();
            // Walks the cursor from last to first, so the list ends up in reverse cursor order.
            if (cursor.moveToLast()) {
                int cols = cursor.getColumnCount();
                FavoritesFragment.favoritesData.clear();
                do {
                    // Only rows whose column 4 is exactly "true" are kept.
                    if (cursor.getString(4).equals("true")) {
                        rowItem = new ArrayList<>();
                        for (int i = 0; i < cols; i++) {
                            if (cursor.getColumnName(i) != null) {
                                try {
                                    // A null column becomes an empty string, so the indices stay
                                    // aligned with the column positions.
                                    rowItem.add(cursor.getString(i) != null ? cursor.getString(i) : "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The color is appended after all columns, so its index equals the
                        // cursor's column count.
                        rowItem.add(randomMaterialColor("400"));
                        FavoritesFragment.favoritesData.add(rowItem);
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();
            database.close();
            return null;
        }

        public void onPostExecute(Void result) {
            // Left before the list loaded: the frame is gone with the screen.
            if (!isAdded()) {
                return;
            }
            // The loaded list is shown by swapping FavoritesFragment2 into the frame without a
            // back-stack entry.
            transaction.replace(R.id.frame, FavoritesFragment2.newInstance(FavoritesFragment.favoritesData));
            transaction.disallowAddToBackStack();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Allows the commit even if the activity has already saved its state while the task
            // was running.
            transaction.commitAllowingStateLoss();
            dataLoaded = true;
            progressBar.setVisibility(View.INVISIBLE);
            if (FavoritesFragment.favoritesData.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ExportCsvTask extends AsyncTask<String, Void, Void> {
        private ExportCsvTask() {
        }

        public void onPreExecute() {
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_cyclic);
            progressBar.setVisibility(View.VISIBLE);
        }

        public Void doInBackground(String... params) {
            // Each favorite becomes one line of four quoted fields: type label, formatted content,
            // date and the column at index 5.
            FavoritesFragment.this.csvContent = "TYPE,DATA,DATE,FORMAT\n";
            for (int i = 0; i < FavoritesFragment.favoritesData.size(); i++) {
                // The type label and the content formatting both take the integer parsed from
                // index 2; a value that is not a number stops the task with an exception.
                FavoritesFragment.this.csvContent = FavoritesFragment.this.csvContent.concat("\"" + escapeCsv(new ResultTypeLabels().getTypeLabel(activity, Integer.parseInt(FavoritesFragment.favoritesData.get(i).get(2)))) + "\",");
                FavoritesFragment.this.csvContent = FavoritesFragment.this.csvContent.concat("\"" + escapeCsv(new ResultFormatter().formatContent(getResources(), Integer.parseInt(FavoritesFragment.favoritesData.get(i).get(2)), FavoritesFragment.favoritesData.get(i).get(1))) + "\",");
                FavoritesFragment.this.csvContent = FavoritesFragment.this.csvContent.concat("\"" + escapeCsv(FavoritesFragment.favoritesData.get(i).get(3)) + "\",");
                FavoritesFragment.this.csvContent = FavoritesFragment.this.csvContent.concat("\"" + escapeCsv(FavoritesFragment.favoritesData.get(i).get(5)) + "\"");
                FavoritesFragment.this.csvContent = FavoritesFragment.this.csvContent.concat("\n");
            }
            return null;
        }

        public void onPostExecute(Void result) {
            progressBar.setVisibility(View.INVISIBLE);
            // The file name includes the current timestamp, and the string that saveCsvToDownloads
            // returns is shown directly as the toast.
            Toast.makeText(rootView.getContext(), FavoritesFragment.saveCsvToDownloads(FavoritesFragment.this.csvContent, "FavoritedCode " + new SimpleDateFormat("dd-MMM-yyyy hh.mm.ss aa", Locale.getDefault()).format(new Date()) + ".csv"), Toast.LENGTH_LONG).show();
        }
    }
}
