/*
 * Robolectric tests of the three saved-code lists: scan History, Favorites and the created-codes
 * history. Each test seeds a database directly, with ScanDatabase for scans and HistoryDatabase
 * for created codes. It then opens the list through the drawer or Create's menu and waits for the
 * load task and for every row to be laid out. Finally it acts on rows and checks both the shown
 * text and what stays stored. Every helper reads the field main, which fillScans or openMain sets,
 * so a test must open the screen before using any helper. CSV export is checked twice: first with
 * the folder blocked, for the failure toast, then for real, reading the single file written.
 */
package com.galdador.barcodescanner;

import static com.galdador.barcodescanner.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galdador.up2m.barcode.HistoryDatabase;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
// A phone's screen, on which every row of a list fits below the bar and above the banner ad.
@Config(qualifiers = "w360dp-h640dp")
public class HistoryTest {

    /**
     * Timestamps in the same dd-MMM-yyyy hh:mm:ss aa pattern the first test uses to format the
     * current time. NEW is the later one, so its entry is listed above OLD's.
     */
    private static final String OLD = "03-Mar-2021 10:15:00 AM", NEW = "04-Mar-2021 11:20:30 PM";
    /**
     * Activity under test. It stays null until fillScans or openMain sets it, and every helper
     * below dereferences it.
     */
    private ParentMainActivity main;

    /**
     * Sets valueFormat to type, which mutates the barcode, then formats it with the type's label
     * through ResultTextFormatter. Seeded rows therefore hold the same text a real scan would
     * store.
     */
    private String stored(int type, Barcode barcode) {
        barcode.valueFormat = type;
        return new ResultTextFormatter().getResultText(main, new ResultTypeLabels().getTypeLabel(main, type), barcode);
    }

    /**
     * 8 is the Mobile Vision Barcode.URL value format, which the tests expect to be labelled Web
     * link. The type column receives the same number as a string.
     */
    private void storeUrl(ScanDatabase db, String time) {
        Barcode url = new Barcode();
        url.url = new Barcode.UrlBookmark();
        url.url.title = "Example";
        url.url.url = "https://example.org";
        db.insertEntry(stored(8, url), "8", time, "QR_CODE");
    }

    /** A text scan (older) and a web link scan (newer), stored as the scanner stores them. */
    private ScanDatabase fillScans() {
        // The screen is opened before the database so main exists as the context for both
        // ScanDatabase and the formatter.
        main = openMain();
        // The connection is returned still open so tests can seed more rows and read results back.
        // Tests that only need the rows close it at once.
        ScanDatabase db = new ScanDatabase(main).open();
        Barcode text = new Barcode();
        // The embedded quotes exercise CSV quoting: in the export each quote must appear doubled.
        text.rawValue = "hello \"world\"";
        // 7 is Barcode.TEXT. This is the oldest entry, so it is listed last.
        db.insertEntry(stored(7, text), "7", OLD, "CODE_128");
        storeUrl(db, NEW);
        return db;
    }

    private RecyclerView openList(int navItem) {
        choose(navItem);
        return awaitList();
    }

    private RecyclerView awaitList() {
        // The load task has ended (its progress bar is hidden) before its list is looked for.
        await(() -> main.findViewById(R.id.progressBar_cyclic).getVisibility() != View.VISIBLE);
        // Waits for a fragment in R.id.frame whose view is actually shown. Its root view is then
        // taken as the RecyclerView.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame) != null
                && main.getSupportFragmentManager().findFragmentById(R.id.frame).getView().isShown());
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        // Waits until every adapter item has a child view. This holds only because the phone-sized
        // qualifier leaves room for all seeded rows. Seeding more rows than fit would keep the
        // condition false.
        await(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    private View row(RecyclerView list, int position, int id) {
        // Waits for the holder at this adapter position to be bound before looking inside its item
        // view.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    private String shownTag() {
        // Idling first lets pending fragment transactions and posted work run, so the tag reflects
        // the screen after the last click.
        idle();
        return tag(main);
    }

    /** Long-presses the given rows, then taps the action mode's single item, Delete. */
    private void selectAndAct(RecyclerView list, int... positions) {
        for (int p : positions) {
            // Idle after each long press lets the posted work from one press run before the next
            // row is pressed.
            row(list, p, R.id.message_container).performLongClick();
            idle();
        }
        // The Delete item is searched for in the whole window because the action mode bar is not
        // inside the list. With no positions given, Delete acts on rows the caller selected
        // earlier.
        ActionMenuItemView action = (ActionMenuItemView) find(main.getWindow().getDecorView(), v -> v instanceof ActionMenuItemView && v.isShown());
        assertEquals("Delete", action.getText().toString());
        action.performClick();
        // Waiting for the rows to match the smaller adapter count lets callers read positions
        // right away.
        await(() -> list.getChildCount() == list.getAdapter().getItemCount());
    }

    /** With a file where the EraScan folder belongs, Export CSV reports that nothing was saved. */
    private void exportCsvBlocked() throws Exception {
        // The returned file is deleted at the end so the following exportCsv can create the
        // folder.
        File blocker = blockEraScanFolder(Environment.DIRECTORY_DOWNLOADS);
        // The permission is granted first so the export reaches the write step instead of asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(main, R.id.action_csv);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not save the file", ShadowToast.getTextOfLatestToast());
        assertTrue(blocker.delete());
        // This reset is required: exportCsv waits for a non-null latest toast and would pass at
        // once on this failure message.
        ShadowToast.reset();
    }

    /** Chooses Export CSV with the write permission granted and returns the one file written. */
    private String exportCsv(String folder) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(main, R.id.action_csv);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The file name is not known in advance, so the folder is listed and exactly one file is
        // required. A file left there by an earlier export would fail this check.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "EraScan/" + folder);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertEquals("Saved to Downloads/EraScan/" + folder + "/" + files[0].getName(), ShadowToast.getTextOfLatestToast());
        // Reads the whole file as UTF-8 so the comparison covers the header and every quoted
        // field.
        return new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
    }

    @Test
    public void historyListsNewestFirstAndOpensAnEntry() {
        ScanDatabase db = fillScans();
        Date now = new Date();
        // An entry stamped with the current time in the same pattern as OLD and NEW. Being the
        // newest, it sits at position 0.
        db.insertEntry("today", "7", new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa", Locale.getDefault()).format(now), "QR_CODE");
        RecyclerView list = openList(R.id.nav_history);
        assertEquals("History", shownTag());
        // Two seeded scans plus the one stamped now.
        assertEquals(3, list.getAdapter().getItemCount());
        // The entry from today shows only hours and minutes, while the older entry at position 1
        // shows day, month and year.
        assertEquals(new SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(now), text(list, 0, R.id.timestamp));
        assertEquals("Web link", text(list, 1, R.id.data_type));
        assertEquals("Example\nhttps://example.org", text(list, 1, R.id.data));
        assertEquals("04 Mar 2021", text(list, 1, R.id.timestamp));
        assertEquals("hello \"world\"", text(list, 2, R.id.data));

        // A tap on the card outside its text opens the entry too; with history paused the
        // entry stays stored.
        ScanFragment.pauseHistory = true;
        // pauseHistory is static and shared across tests, so finally resets it even when an
        // assertion fails.
        try {
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            assertEquals("TextView", shownTag());
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.parent_main_frame);
            // The opened screen receives the stored type and time as arguments. Position 1 is the
            // web link at NEW.
            assertEquals("8", shown.getArguments().getString("dataType"));
            assertEquals(NEW, shown.getArguments().getString("time"));
            // Waits until the result view has added its content, so the screen has fully handled
            // the entry before storage is checked.
            await(() -> ((ViewGroup) shown.getView().findViewById(R.id.dynamic_text_view_content)).getChildCount() > 0);
        } finally {
            ScanFragment.pauseHistory = false;
        }
        assertFalse(db.findEntries("8", NEW).isEmpty());
    }

    @Test
    public void historyCardTogglesFavouriteAndSelectedRowsAreDeleted() {
        ScanDatabase db = fillScans();
        // A third, newer web link pushes NEW's web link to position 1 and the text scan to
        // position 2.
        storeUrl(db, "05-Mar-2021 09:00:00 AM");
        RecyclerView list = openList(R.id.nav_history);

        row(list, 1, R.id.icon_favorite).performClick();
        // Index 4 of the values findEntries returns holds the favourite flag as the string true or
        // false. The second tap flips it back.
        assertEquals("true", db.findEntries("8", NEW).get(4));
        row(list, 1, R.id.icon_favorite).performClick();
        assertEquals("false", db.findEntries("8", NEW).get(4));

        // Two rows selected (one by long press, one by a tap while selecting), then Delete.
        row(list, 0, R.id.message_container).performLongClick();
        // Idle lets the long press take effect, so the following tap selects the row instead of
        // opening it.
        idle();
        row(list, 1, R.id.message_container).performClick();
        // No positions are passed: Delete acts on the two rows already selected.
        selectAndAct(list);
        assertEquals("History", shownTag());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("hello \"world\"", text(list, 0, R.id.data));
        // Both web links are gone from storage and only the OLD text scan remains.
        assertTrue(db.findEntries("8", "05-Mar-2021 09:00:00 AM").isEmpty());
        assertTrue(db.findEntries("8", NEW).isEmpty());
        assertFalse(db.findEntries("7", OLD).isEmpty());
    }

    @Test
    public void screensCloseTheConnectionsTheyOpen() {
        // The camera permission is granted so the scan screen goes through its full setup in every
        // round.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        fillScans().close();
        openList(R.id.nav_history);
        openList(R.id.nav_favorites);
        choose(R.id.nav_scan);
        // The baseline is taken after one full round, so connections a screen keeps for its
        // lifetime are counted once. Three more rounds must not add any.
        int open = openConnections("SCANNED_DATA.DB");
        for (int i = 0; i < 3; i++) {
            openList(R.id.nav_history);
            openList(R.id.nav_favorites);
            choose(R.id.nav_scan);
        }
        assertEquals(open, openConnections("SCANNED_DATA.DB"));
    }

    @Test
    public void leavingAListBeforeItLoadsKeepsTheNextScreen() {
        fillScans().close();
        // AsyncTask work is queued here instead of run, so each list is left before its data
        // arrives.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Runnable[] lists = {() -> choose(R.id.nav_history), () -> choose(R.id.nav_favorites),
                () -> menu(main, R.id.action_history)};   // the created codes, from Create's menu
        for (Runnable list : lists) {
            // Starting each round from Create makes action_history available and puts a different
            // screen in place before the list opens.
            choose(R.id.nav_create_barcode);
            list.run();
            choose(R.id.nav_scan);
            // The held loads finish only after Scan is shown. They must not replace it, so the tag
            // stays Main.
            loads.forEach(Runnable::run);
            // Cleared so the next round runs only its own loads.
            loads.clear();
            idle();
            assertEquals("Main", tag(main));
        }
    }

    @Test
    public void deleteAllAsksFirstAndThenEmptiesHistory() {
        fillScans();
        openList(R.id.nav_history);

        menu(main, R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling keeps both rows: scans(main, 1) still returns two values.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, scans(main, 1).size());

        menu(main, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The list is looked up and awaited again rather than reusing the earlier RecyclerView.
        RecyclerView list = awaitList();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, scans(main, 1).size());
    }

    @Test
    public void historyCsvExportWritesEveryScanFormatted() throws Exception {
        ScanDatabase db = fillScans();
        Barcode licence = new Barcode();
        licence.driverLicense = new Barcode.DriverLicense();
        Barcode.DriverLicense d = licence.driverLicense;
        // Every licence field is filled so the formatted text shows each one in the CSV.
        d.documentType = "DL"; d.firstName = "John"; d.middleName = "Q"; d.lastName = "Public"; d.gender = "M";
        d.addressStreet = "1 Main St"; d.addressCity = "Town"; d.addressState = "CA"; d.addressZip = "90001";
        d.licenseNumber = "X123"; d.issueDate = "01012020"; d.expiryDate = "01012030"; d.birthDate = "02021990";
        d.issuingCountry = "USA";
        // 12 is Barcode.DRIVER_LICENSE. Its time is newer than NEW, so it heads the export.
        db.insertEntry(stored(12, licence), "12", "05-Mar-2021 09:00:00 AM", "PDF417");
        openList(R.id.nav_history);
        // The blocked attempt runs first and clears its toast, so exportCsv sees only the
        // successful save.
        exportCsvBlocked();

        // Rows are newest first, as in the list. Every field is quoted, an embedded quote is
        // doubled, and each formatted scan ends in a newline kept inside its quotes. The web link
        // is written as Title and URL pairs, although the list shows it on two lines.
        assertEquals("TYPE,DATA,DATE,FORMAT\n"
                + "\"Driver license\",\"Name: John Q Public; Gender: M; Birth date: 02021990; "
                + "Address: 1 Main St, Town, CA, 90001; Document type: DL; License number: X123; "
                + "Issue date: 01012020; Expiry date: 01012030; Issuing country: USA\n\",\"05-Mar-2021 09:00:00 AM\",\"PDF417\"\n"
                + "\"Web link\",\"Title: Example; URL: https://example.org\n\",\"" + NEW + "\",\"QR_CODE\"\n"
                + "\"Text\",\"hello \"\"world\"\"\n\",\"" + OLD + "\",\"CODE_128\"\n",
                exportCsv("ScannedCodeHistory"));
    }

    @Test
    public void favoritesShowOnlyFavouritesOpenExportAndUnfavourite() throws Exception {
        ScanDatabase db = fillScans();
        // Favourites are marked by time alone, here OLD's and NEW's entries. The third web link
        // added next stays unmarked, so two rows are listed.
        db.updateImportant(OLD, "true");
        db.updateImportant(NEW, "true");
        storeUrl(db, "05-Mar-2021 09:00:00 AM");
        RecyclerView list = openList(R.id.nav_favorites);
        assertEquals("Favorites", shownTag());
        assertEquals(2, list.getAdapter().getItemCount());
        // NEW's web link is the newer favourite, so it comes first.
        assertEquals("Example\nhttps://example.org", text(list, 0, R.id.data));
        row(list, 0, R.id.message_container).performClick();
        assertEquals("TextView", shownTag());
        assertEquals(NEW, main.getSupportFragmentManager().findFragmentById(R.id.parent_main_frame).getArguments().getString("time"));

        // Reopening leaves the result screen for a fresh Favorites list, which the later steps act
        // on.
        RecyclerView again = openList(R.id.nav_favorites);
        exportCsvBlocked();
        // Only the two favourites are exported, to their own folder.
        assertEquals("TYPE,DATA,DATE,FORMAT\n"
                + "\"Web link\",\"Title: Example; URL: https://example.org\n\",\"" + NEW + "\",\"QR_CODE\"\n"
                + "\"Text\",\"hello \"\"world\"\"\n\",\"" + OLD + "\",\"CODE_128\"\n",
                exportCsv("FavoritedCode"));

        row(again, 0, R.id.icon_favorite).performClick();
        // Unfavouriting on this screen removes the row from the list as well as clearing the
        // stored flag.
        await(() -> again.getChildCount() == 1);
        assertEquals("false", db.findEntries("8", NEW).get(4));
        assertEquals("hello \"world\"", text(again, 0, R.id.data));
        selectAndAct(again, 0);
        assertEquals(0, again.getAdapter().getItemCount());
        // scans(main, 4) returns the favourite column, which no longer holds true for any row.
        assertFalse(scans(main, 4).contains("true"));

        // Leaving and reopening Favorites with none left shows the nothing_found view.
        openList(R.id.nav_history);
        openList(R.id.nav_favorites);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nothing_found).getVisibility());
    }

    @Test
    public void createdCodesHistoryListsOpensDeletesAndExports() throws Exception {
        main = openMain();
        // Created codes live in their own database, whose rows store the type label itself rather
        // than a number.
        HistoryDatabase db = new HistoryDatabase(main).open();
        db.insertRecord("hello", "Text", OLD, "QR_CODE");
        db.insertRecord("https://example.org", "Web link", NEW, "CODE_128");
        // The newest record, so the list order is Phone, Web link, Text.
        db.insertRecord("12345", "Phone", "05-Mar-2021 09:00:00 AM", "QR_CODE");
        choose(R.id.nav_create_barcode);
        assertEquals("Create", shownTag());
        // The created-codes list is opened from Create's menu, not from the drawer.
        menu(main, R.id.action_history);
        RecyclerView list = awaitList();
        assertEquals("CreateHistory", shownTag());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Web link", text(list, 1, R.id.data_type));
        assertEquals("https://example.org", text(list, 1, R.id.data));

        // Deletes the Phone record at position 0 from both the list and the database, as the query
        // count shows.
        selectAndAct(list, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, db.queryAll().getCount());
        exportCsvBlocked();

        // Created data is written exactly as stored, with no trailing newline inside the quotes.
        assertEquals("TYPE,DATA,DATE,FORMAT\n"
                + "\"Web link\",\"https://example.org\",\"" + NEW + "\",\"CODE_128\"\n"
                + "\"Text\",\"hello\",\"" + OLD + "\",\"QR_CODE\"\n",
                exportCsv("CreatedCodeHistory"));

        // Position 0 now holds the web link. Its result screen receives the stored data and format
        // as arguments.
        row(list, 0, R.id.message_container).performClick();
        assertEquals("CreateResult", shownTag());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.parent_main_frame);
        assertEquals("https://example.org", shown.getArguments().getString("data"));
        assertEquals("CODE_128", shown.getArguments().getString("barcodeFormat"));
    }
}
