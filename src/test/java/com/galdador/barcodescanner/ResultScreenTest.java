/*
 * Drives the result screen from real decoded barcodes. ZXing encodes the contents, the vision
 * BarcodeDetector reads the picture back, and the scan is stored and shown the way the scanner
 * does it. Each test then reads the card's rows or clicks its buttons and checks the intents,
 * clipboard, toasts, database rows and Wi-Fi state that follow. The helpers chain: scan yields a
 * Barcode, open shows it and waits until the card is filled, and check and click act on that card.
 * setUp opens a fresh main activity before each test, and the scans counter gives every stored
 * scan in a test its own time.
 */
package com.galdador.barcodescanner;

import static com.galdador.barcodescanner.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric shadows the activity, fragments, clipboard, Wi-Fi manager and started activities
 * in-process, so every effect of a click can be read back inside the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    /**
     * The activity every helper acts on; setUp replaces it before each test.
     */
    private ParentMainActivity main;
    /**
     * Used as the last digit of the seconds in each stored time and incremented after use. It
     * starts at zero per test instance, so the first scan of a test gets seconds 00, which is the
     * time the favourite test looks up.
     */
    private int scans;

    @Before
    public void setUp() {
        // A new activity per test means no fragment or card carries over from an earlier test.
        main = openMain();
    }

    /** Encodes the contents and decodes the picture through the detector, as a scan does. */
    private Barcode scan(BarcodeFormat format, String contents) throws Exception {
        // QR codes get a 300x300 square; every other format, including PDF_417 and EAN_13, is
        // drawn on a 600-wide by 300-high canvas.
        BitMatrix m = new MultiFormatWriter().encode(contents, format,
                format == BarcodeFormat.QR_CODE ? 300 : 600, 300);
        // detect returns a SparseArray, and get(0) looks up key 0, which is null when nothing was
        // found; the assert below then fails with the contents as its message.
        Barcode barcode = new BarcodeDetector.Builder(main).build().detect(new Frame.Builder().setBitmap(bitmap(m)).build()).get(0);
        assertNotNull(contents, barcode);
        return barcode;
    }

    /** Stores the scan as ScannerFragment.onBarcodeScanned does and opens the result screen as it does. */
    private ViewGroup open(Barcode barcode) {
        // The type is stored as the numeric valueFormat in text form, for example "7" for a text
        // scan. The time's seconds come from the counter: with scans at 2 they read 02, and the
        // counter then moves on to 3.
        String type = Integer.toString(barcode.valueFormat), time = "01-Jan-2030 10:00:0" + (scans++) + " AM";
        ResultTextFormatter formatter = new ResultTextFormatter();
        // The text and label come from the same formatter and label classes the app uses, so the
        // card gets the same input a real scan would. The arguments are: result text, type string,
        // time, format name.
        showScan(main, formatter.getResultText(main, new ResultTypeLabels().getTypeLabel(main, barcode.valueFormat), barcode),
                type, time, formatter.getBarcodeFormatName(barcode.format));
        // The main frame must now hold the fragment tagged "TextView", which is the result screen.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.parent_main_frame);
        assertEquals("TextView", shown.getTag());
        ViewGroup content = shown.getView().findViewById(R.id.dynamic_text_view_content);
        // The card rows are added after showScan returns, so the test waits until the content
        // group has children before reading anything.
        await(() -> content.getChildCount() > 0);
        View share = content.findViewById(R.id.share_data);
        // The share button is wired as part of filling the card; waiting for its listener means
        // click will not hit an unwired button.
        await(share::hasOnClickListeners);
        // The time row must show the time stored just now, which proves the card belongs to this
        // scan and not to an earlier one.
        assertEquals(time, text(content, R.id.date_and_time));
        return content;
    }

    /**
     * Used for the result card rows; it casts to TextView, so the id must name a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Drains every activity already started, so the intent returned below is only the one this
     * click started. A null return means the click started nothing.
     */
    private Intent click(View root, int id) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        root.findViewById(id).performClick();
        // Lets work posted by the click handler run before the started activity is read.
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the scan, checks the toolbar title, the shown fields (view id, text) and the hidden rows. */
    private ViewGroup check(Barcode barcode, int title, int[] hidden, Object... shown) {
        ViewGroup card = open(barcode);
        // The toolbar title must be the string resource given for this scan type.
        assertEquals(main.getString(title), main.getSupportActionBar().getTitle().toString());
        // shown holds pairs of view id and expected text. For example, R.id.url followed by the
        // link compares that row's text with the link.
        for (int i = 0; i < shown.length; i += 2)
            assertEquals(shown[i + 1], text(card, (Integer) shown[i]));
        // An empty field must not appear at all: the check wants findViewById to return null, so a
        // row that is only made invisible would still fail.
        for (int id : hidden)
            assertNull(main.getResources().getResourceEntryName(id) + " should be hidden", card.findViewById(id));
        return card;
    }

    @Test
    public void eachScanTypeShowsItsCardWithEmptyRowsHidden() throws Exception {
        // Passed for cards where no row should be missing.
        int[] none = {};
        check(scan(BarcodeFormat.QR_CODE, "Hello world"), R.string.text, none, R.id.text, "Hello world");
        // A bare link has no title, so the title row is left out.
        check(scan(BarcodeFormat.QR_CODE, "https://example.org/page"), R.string.weblink,
                new int[]{R.id.titleLayout}, R.id.url, "https://example.org/page");
        // A mailto with only an address has no subject or body rows.
        check(scan(BarcodeFormat.QR_CODE, "mailto:ann@example.org"), R.string.email,
                new int[]{R.id.subjectLayout, R.id.bodyLayout}, R.id.email, "ann@example.org");
        // A tel number with no phone type shows "Unknown" in the type row.
        check(scan(BarcodeFormat.QR_CODE, "tel:+15551234567"), R.string.phone, none,
                R.id.number, "+15551234567", R.id.type, "Unknown");
        check(scan(BarcodeFormat.QR_CODE, "SMSTO:+15551234567:Hi there"), R.string.sms, none,
                R.id.phoneNumber, "+15551234567", R.id.message, "Hi there");
        // An open network shows encryption "OPEN" and has no password row.
        check(scan(BarcodeFormat.QR_CODE, "WIFI:S:Cafe;T:nopass;;"), R.string.wifi,
                new int[]{R.id.passwordLayout}, R.id.ssid, "Cafe", R.id.encryption, "OPEN");
        // A geo point with no query has no location row.
        check(scan(BarcodeFormat.QR_CODE, "geo:48.8584,2.2945"), R.string.geographic,
                new int[]{R.id.locationLayout}, R.id.latitude, "48.8584", R.id.longitude, "2.2945");
        // The vCard has no title or URL line, so those two rows are absent.
        ViewGroup contact = check(scan(BarcodeFormat.QR_CODE, VCARD), R.string.contact,
                new int[]{R.id.titleLayout, R.id.urlLayout}, R.id.organization, "Acme", R.id.phone, "+15550100",
                R.id.email, "john@example.org");
        List<String> actions = new ArrayList<>();
        // Each visible grid cell's second child is its label TextView. Hidden cells are skipped,
        // so the list below shows exactly which actions this contact offers, in layout order.
        ViewGroup grid = contact.findViewById(R.id.parent_grid_layout);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i).getVisibility() == View.VISIBLE)
                actions.add(((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1)).getText().toString());
        assertEquals(Arrays.asList("Add contact", "Call", "Show map", "Send email", "Copy", "Share"), actions);
        // The event has only a start, so status, organizer, description and end rows are absent.
        // The start is shown as unpadded day-month-year and hour:minute:second fields, so zero
        // minutes and seconds appear as a single 0.
        check(scan(BarcodeFormat.QR_CODE, VEVENT), R.string.calendar_events,
                new int[]{R.id.statusLayout, R.id.organizerLayout, R.id.descriptionLayout, R.id.endLayout},
                R.id.location, "Hall A", R.id.summary, "Launch", R.id.start, "15-3-2030 10:0:0");
        // The licence has no issuing country line. Gender and the three dates are shown as raw
        // field text, with each date as its eight-digit string.
        check(scan(BarcodeFormat.PDF_417, LICENCE), R.string.driver_license, new int[]{R.id.issuingCountryLayout},
                R.id.name, "JOHN Q DOE", R.id.gender, "1", R.id.birthDate, "01151990",
                R.id.address, "1 MAIN ST, SPRINGFIELD, IL, 62701", R.id.documentType, "DL",
                R.id.licenseNumber, "D1234567", R.id.issueDate, "01012020", R.id.expiryDate, "01012028");
        // The same EAN_13 symbology is classified differently by its digits: this one opens the
        // ISBN card and the next one opens the product card.
        check(scan(BarcodeFormat.EAN_13, "9780306406157"), R.string.isbn, none, R.id.isbn, "9780306406157");
        check(scan(BarcodeFormat.EAN_13, "4006381333931"), R.string.product, none, R.id.product, "4006381333931");
    }

    /**
     * The address has only street and city, so the contact intent and the map query below carry a
     * trailing ", " after the city.
     */
    private static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nN:Doe;John;;;\nORG:Acme\n"
            + "TEL;TYPE=WORK:+15550100\nEMAIL:john@example.org\nADR;TYPE=HOME:;;1 Main St;Springfield;;;\nEND:VCARD";
    /**
     * The event has only a summary, a location and a start time, with no end.
     */
    private static final String VEVENT = "BEGIN:VEVENT\nSUMMARY:Launch\nLOCATION:Hall A\nDTSTART:20300315T100000\nEND:VEVENT";
    /**
     * Newline-separated lines, each led by a three-letter element code; the licence card values
     * checked in the first test come from these lines.
     */
    private static final String LICENCE = "@\n\u001e\rANSI 636000080002DL00410200DLDCSDOE\nDACJOHN\nDADQ\n"
            + "DBB01151990\nDBC1\nDAG1 MAIN ST\nDAISPRINGFIELD\nDAJIL\nDAK62701\nDAQD1234567\nDBD01012020\nDBA01012028\n";

    @Test
    public void favouriteButtonTogglesTheStoredFlag() throws Exception {
        open(scan(BarcodeFormat.QR_CODE, "Hello world"));
        // The favourite button lives on the result fragment's view, outside the content card.
        ImageView fab = main.getSupportFragmentManager().findFragmentById(R.id.parent_main_frame).getView().findViewById(R.id.fab);
        // The database is read directly, so the test checks the stored flag and not only the icon.
        ScanDatabase db = new ScanDatabase(main).open();
        // The first pass expects the border icon and a stored "true" after the tap; the second
        // expects the filled icon and "false".
        for (String flag : new String[]{"true", "false"}) {
            int before = shadowOf(fab.getDrawable()).getCreatedFromResId();
            assertEquals(flag.equals("true") ? R.drawable.ic_favorite_border_grey_24dp : R.drawable.ic_favorite_grey_24dp, before);
            fab.performClick();
            // The drawable changes only when the toggle has been handled, so waiting for the
            // change means the database write has already been made.
            await(() -> shadowOf(fab.getDrawable()).getCreatedFromResId() != before);
            // "7" is the type stored for this text scan (Barcode.TEXT), and seconds 00 pick out
            // the first scan of the test; element 4 of the entry is the favourite flag as text.
            assertEquals(flag, db.findEntries("7", "01-Jan-2030 10:00:00 AM").get(4));
        }
        db.close();

        // With history paused the shown scan is deleted; back on it from Settings, its row is
        // gone, and a tap on the button changes nothing and does not crash the app.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("pause_history", true).commit();
        // The static flag is set as well as the preference, and it is reset in the finally block
        // so later tests do not inherit paused history.
        ScanFragment.pauseHistory = true;
        open(scan(BarcodeFormat.QR_CODE, "Hello world"));
        // Going to Settings and back rebuilds the result view for a scan whose row has already
        // been deleted.
        choose(R.id.nav_setting);
        main.onBackPressed();
        idle();
        ViewGroup shown = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.parent_main_frame).getView();
        await(() -> ((ViewGroup) shown.findViewById(R.id.dynamic_text_view_content)).getChildCount() > 0);
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions thrown on other threads are collected in a list instead of going unseen. The
        // previous handler is restored in finally.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ImageView again = shown.findViewById(R.id.fab);
            again.performClick();
            // The tap still flips the icon, even with no stored row.
            await(() -> shadowOf(again.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_border_grey_24dp);
            // The sleep gives background work time to throw, and idle then runs any results it
            // posted.
            Thread.sleep(200);
            idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            ScanFragment.pauseHistory = false;
        }
        // Any throwable caught during the tap fails the test.
        assertEquals(Collections.emptyList(), crashes);
    }

    private static String query(Intent intent) {
        // The web search, open link, product search and book search buttons are all checked
        // through this helper, so each must send ACTION_WEB_SEARCH with its text in the query
        // extra.
        assertEquals(Intent.ACTION_WEB_SEARCH, intent.getAction());
        return intent.getStringExtra(SearchManager.QUERY);
    }

    @Test
    public void textAndLinkCardsCopyShareSearchAndOpen() throws Exception {
        ViewGroup card = open(scan(BarcodeFormat.QR_CODE, "Hello world"));
        // Copy must start no activity; its effects are the clipboard content and a toast.
        assertNull(click(card, R.id.copy_to_clipboard));
        assertEquals("Hello world", main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(main.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        Intent share = click(card, R.id.share_data);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Hello world", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Hello world", query(click(card, R.id.web_search)));

        card = open(scan(BarcodeFormat.QR_CODE, "https://example.org/page"));
        // The open link button also sends a web search, with the whole link as its query.
        assertEquals("https://example.org/page", query(click(card, R.id.open_weblink)));
    }

    @Test
    public void messageCardsSendAndAddContacts() throws Exception {
        // A MATMSG fills the recipient, subject and body that the mail intent must carry.
        ViewGroup card = open(scan(BarcodeFormat.QR_CODE, "MATMSG:TO:ann@example.org;SUB:Hello;BODY:See you;;"));
        // The mail intent is read through chosen from the intent the send button started.
        Intent mail = chosen(click(card, R.id.send_email));
        assertEquals("ann@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See you", mail.getStringExtra(Intent.EXTRA_TEXT));
        Intent add = click(card, R.id.add_contact);
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals("ann@example.org", add.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        card = open(scan(BarcodeFormat.QR_CODE, "SMSTO:+15551234567:Hi there"));
        Intent sms = click(card, R.id.send_sms);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The SMS intent carries the number and text in the "address" and "sms_body" extras.
        assertEquals("+15551234567", sms.getStringExtra("address"));
        assertEquals("Hi there", sms.getStringExtra("sms_body"));

        card = open(scan(BarcodeFormat.QR_CODE, VCARD));
        add = click(card, R.id.add_contact);
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals("Acme", add.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        // Each address, email and phone is a separate ContentValues row; DATA1 holds its main
        // value.
        ArrayList<ContentValues> rows = add.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        List<String> data = new ArrayList<>();
        for (ContentValues row : rows) data.add(row.getAsString(ContactsContract.Data.DATA1));
        // Rows come in the order address, email, phone. The address joins street and city with ",
        // " and keeps a trailing separator for the empty fields that follow.
        assertEquals(Arrays.asList("1 Main St, Springfield, ", "john@example.org", "+15550100"), data);
        // The map query is the same address URL-encoded, with spaces as %20 and commas as %2C.
        assertEquals("geo:0,0?q=1%20Main%20St%2C%20Springfield%2C%20", click(card, R.id.show_map).getDataString());
    }

    @Test
    public void locationCardOpensMapAndDirections() throws Exception {
        // The q part becomes the location row, while the map intent keeps only the coordinates.
        ViewGroup card = open(scan(BarcodeFormat.QR_CODE, "geo:48.8584,2.2945?q=Tower"));
        assertEquals("Tower", text(card, R.id.location));
        assertEquals("geo:48.8584,2.2945", click(card, R.id.show_map).getDataString());
        assertEquals("http://maps.google.com/maps?daddr=48.8584,2.2945", click(card, R.id.get_direction).getDataString());
    }

    @Test
    public void wifiCardConnectsToTheNetwork() throws Exception {
        // Wi-Fi starts off, so the connect button must turn it on.
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        ViewGroup card = open(scan(BarcodeFormat.QR_CODE, "WIFI:S:HomeNet;T:WPA;P:secret123;;"));
        assertEquals("secret123", text(card, R.id.password));
        assertEquals("WPA", text(card, R.id.encryption));
        click(card, R.id.connect_wifi);
        assertTrue(wifi.isWifiEnabled());
        // This is the first configured network in this test, so index 0 is the network just added.
        WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
        // SSID and key are stored wrapped in double quotes, as WifiConfiguration expects for text
        // values.
        assertEquals("\"HomeNet\"", config.SSID);
        assertEquals("\"secret123\"", config.preSharedKey);
        // The network enabled last must be the one the button added.
        assertEquals(config.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // A long press on the password row copies the password.
        card.findViewById(R.id.passwordLayout).performLongClick();
        assertEquals("secret123", main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        // an open network is added with no key
        click(open(scan(BarcodeFormat.QR_CODE, "WIFI:S:Cafe;T:nopass;;")), R.id.connect_wifi);
        // HomeNet is still configured, so the Cafe entry is found by SSID and not by position.
        WifiConfiguration open = null;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) if (c.SSID.equals("\"Cafe\"")) open = c;
        assertNull(open.preSharedKey);
        // An open network has no key and allows only key management NONE.
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals(open.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void productAndIsbnCardsSearch() throws Exception {
        // Country "1" makes the product search use the UK shopping domain checked below.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("product_search_country", "1").commit();
        ViewGroup card = open(scan(BarcodeFormat.EAN_13, "4006381333931"));
        assertEquals("https://www.google.co.uk/search?output=search&tbm=shop&q=4006381333931",
                query(click(card, R.id.product_search)));
        card = open(scan(BarcodeFormat.EAN_13, "9780306406157"));
        // The ISBN card searches books by the number, sent through the same web search action.
        assertEquals("http://books.google.com/books?vid=isbn9780306406157", query(click(card, R.id.book_search)));
    }

    /**
     * Uses the default time zone, the same one the event intent's times are checked in.
     */
    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * Month is Calendar's zero-based value and hour is 0 to 23, so the checks below pass
     * Calendar.MARCH.
     */
    private static void assertDay(int year, int month, int day, int hour, int minute, long millis) {
        Calendar c = at(millis);
        assertEquals(Arrays.asList(year, month, day, hour, minute), Arrays.asList(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
    }

    @Test
    public void eventCardAddsTheEventInItsMonth() throws Exception {
        ViewGroup card = open(scan(BarcodeFormat.QR_CODE, VEVENT));
        Intent add = click(card, R.id.add_event);
        assertEquals(Intent.ACTION_EDIT, add.getAction());
        assertEquals("Launch", add.getStringExtra("title"));
        assertEquals("Hall A", add.getStringExtra("eventLocation"));
        // A missing begin extra would read as 0, which fails the day check below.
        long begin = add.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        assertDay(2030, Calendar.MARCH, 15, 10, 0, begin);
        // no end: the start is used
        assertTrue(Math.abs(add.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - begin) < 60_000);

        // an event with no start keeps its end in the end row
        Barcode noStart = new Barcode();
        // Built by hand because a generated event cannot leave out the start. Format 256 is
        // Barcode.QR_CODE.
        noStart.valueFormat = Barcode.CALENDAR_EVENT;
        noStart.format = 256;
        noStart.calendarEvent = new Barcode.CalendarEvent();
        noStart.calendarEvent.summary = "Launch";
        noStart.calendarEvent.end.year = 2030;
        // CalendarDateTime months count from 1, so 3 here is checked as Calendar.MARCH, which is
        // 2, below.
        noStart.calendarEvent.end.month = 3;
        noStart.calendarEvent.end.day = 16;
        noStart.calendarEvent.end.hours = 18;
        noStart.calendarEvent.end.minutes = 30;
        noStart.calendarEvent.end.seconds = 0;
        card = open(noStart);
        // The start row is left out when the event has no start.
        assertNull(card.findViewById(R.id.startLayout));
        assertEquals("16-3-2030 18:30:0", text(card, R.id.end));
        add = click(card, R.id.add_event);
        // The add-event intent must take its end from the event's end.
        assertDay(2030, Calendar.MARCH, 16, 18, 30, add.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }
}
