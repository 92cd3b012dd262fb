/*
 * Robolectric tests of the create-code flow. Each test opens a type's form from the main screen,
 * fills it, presses Generate, then checks the screen tag, the newest stored history row and, by
 * decoding the shown image with ZXing, the code itself. The helpers share the activity that
 * openForm stores, so each assumes openForm ran first. The tests cover all eleven form types,
 * their missing-field messages, product format lengths and check digits, the contact, phone and
 * account imports, and colouring, saving and sharing on the result screen.
 */
package com.galdador.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galdador.barcodescanner.TestScreens.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.galdador.up2m.barcode.HistoryDatabase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CreateTest {

    /**
     * Set anew by every openForm call; the helpers below read their views from it.
     */
    private ParentMainActivity a;

    /** Main screen → drawer's Create → the grid item → the type's form. */
    private void openForm(int gridId) {
        a = openMain();
        choose(R.id.nav_create_barcode);
        assertEquals("Create", tag(a));
        assertBarOnTop();
        a.findViewById(gridId).performClick();
        idle();
        assertEquals("CreateTemp", tag(a));
    }

    /** The screen raises its app bar with bringToFront; the bar stays at the top of the screen. */
    private void assertBarOnTop() {
        View bar = a.getSupportFragmentManager().findFragmentById(R.id.parent_main_frame).getView().findViewById(R.id.actionbar);
        // Waits for layout first, since an unlaid view has height and top both zero and the top
        // check would pass without proving anything.
        await(() -> bar.getHeight() > 0);
        assertEquals(0, bar.getTop());
    }

    private EditText field(int id) {
        return a.findViewById(id);
    }

    private void set(int id, String text) {
        field(id).setText(text);
    }

    private void generate() {
        a.findViewById(R.id.generate).performClick();
        idle();
    }

    private String error(int id) {
        CharSequence e = field(id).getError();
        // getError returns a CharSequence or null; converting it lets assertEquals compare it with
        // a String, and null means the field shows no error.
        return e == null ? null : e.toString();
    }

    private Bitmap image() {
        // The image view must hold a BitmapDrawable; any other drawable makes this cast throw.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image_barcode)).getDrawable()).getBitmap();
    }

    /** Decodes the shown code with ZXing, on a white quiet zone (the screen shows it on white). */
    private static Result decode(Bitmap bmp, BarcodeFormat format) throws Exception {
        // Pads the image with p = 40 white pixels on every side. For a 200 by 200 image, W is 280,
        // the array holds 280 by 280 pixels, and row y is copied to offset (y + 40) * 280 + 40.
        int w = bmp.getWidth(), h = bmp.getHeight(), p = 40, W = w + 2 * p;
        int[] px = new int[W * (h + 2 * p)];
        Arrays.fill(px, 0xFFFFFFFF);
        for (int y = 0; y < h; y++) bmp.getPixels(px, (y + p) * W + p, W, 0, y, w, 1);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER and a single allowed format make the reader search longer and never report
        // another symbology; a failed read throws and fails the test.
        hints.put(DecodeHintType.TRY_HARDER, true);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(format));
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(W, h + 2 * p, px))), hints);
    }

    /** The newest row of the created-codes history: data, data_type, barcode_format. */
    private String[] lastCreated() {
        HistoryDatabase db = new HistoryDatabase(a).open();
        Cursor c = db.queryAll();
        // On an empty table moveToLast is false and null is returned, which the missing-fields
        // test asserts.
        String[] row = c.moveToLast() ? new String[]{c.getString(1), c.getString(2), c.getString(4)} : null;
        // Cursor and database are closed before returning, so these checks leave no connection
        // open for the openConnections assertion.
        c.close();
        db.close();
        return row;
    }

    private void assertCreated(String content, String type, BarcodeFormat format, String decoded) throws Exception {
        assertEquals("CreateResult", tag(a));
        assertBarOnTop();
        // The stored triple must match exactly: the typed content, the type's label and the
        // format's enum name.
        assertEquals(Arrays.asList(content, type, format.toString()), Arrays.asList(lastCreated()));
        // The decoded text is passed apart from the content because an encoder may add a check
        // digit, as the product test shows.
        Result r = decode(image(), format);
        assertEquals(format, r.getBarcodeFormat());
        assertEquals(decoded, r.getText());
    }

    /**
     * Holds each row's form input; lambdas stored in Object arrays need this functional interface
     * as a cast target.
     */
    interface Fill { void fill(CreateTest t); }

    @Test
    public void everyTypeFormGeneratesSavesAndShowsItsCode() throws Exception {
        // Each row: grid item id, input steps, the text both stored and decoded, and the expected
        // type label.
        Object[][] rows = {
                {R.id.text, (Fill) t -> t.set(R.id.text, "Hello world"), "Hello world", "Text"},
                {R.id.weblink, (Fill) t -> t.set(R.id.url, "https://example.org/a"), "https://example.org/a", "Web link"},
                {R.id.phone, (Fill) t -> t.set(R.id.phone_number, "+15551234"), "tel:+15551234", "Phone"},
                {R.id.contact, (Fill) t -> {
                    // The expected MECARD puts the last name first, as Lee,Ann.
                    t.set(R.id.first_name, "Ann");
                    t.set(R.id.last_name, "Lee");
                    t.set(R.id.phone_number, "123");
                }, "MECARD:N:Lee,Ann;TEL:123;", "Contact"},
                {R.id.wifi, (Fill) t -> {
                    // The expected string shows the escaping: Home;Net becomes Home\;Net and p:w,\
                    // becomes p\:w\,\\, each of ; : , and backslash gaining a backslash.
                    t.set(R.id.network_name, "Home;Net");
                    t.set(R.id.password, "p:w,\\");
                }, "WIFI:T:WPA;S:Home\\;Net;P:p\\:w\\,\\\\;;", "Wi-Fi"},
                {R.id.sms, (Fill) t -> {
                    t.set(R.id.phone_number, "5551234");
                    t.set(R.id.message, "Hi");
                }, "smsto:5551234:Hi", "SMS"},
                {R.id.email, (Fill) t -> {
                    t.set(R.id.email, "a@b.org");
                    t.set(R.id.subject, "S");
                    t.set(R.id.message, "M");
                }, "mailto:a@b.org?subject=S&body=M", "Email"},
                {R.id.mecard, (Fill) CreateTest::fillVCard, "BEGIN:VCARD\nVERSION:4.0\nN:Lee;Ann;;;\nORG:Acme\n"
                        + "ADR:\nBDAY:19901225\nEMAIL:ann@b.org\nURL:\nTEL;VALUE=uri:tel:123\nEND:VCARD", "MeCard"},
                {R.id.product, (Fill) t -> t.set(R.id.product_id, "ABC-123"), "ABC-123", "Product"},
                {R.id.geographic, (Fill) t -> {
                    // The expected geo URI ends with an empty q parameter after the coordinates.
                    t.set(R.id.latitude, "48.85");
                    t.set(R.id.longitude, "2.35");
                }, "geo:48.85,2.35?q=", "Location"},
                {R.id.clipboard, (Fill) t -> { }, "copied text", "Clipboard"},
        };
        for (Object[] row : rows) {
            // The clip is set again before each form, so the clipboard row, whose form takes its
            // text from the clip with no typing, always stores copied text.
            RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                    .setPrimaryClip(ClipData.newPlainText("c", "copied text"));
            openForm((int) row[0]);
            ((Fill) row[1]).fill(this);
            generate();
            // Only the product row expects CODE_128; every other type must yield a QR code.
            assertCreated((String) row[2], (String) row[3],
                    (int) row[0] == R.id.product ? BarcodeFormat.CODE_128 : BarcodeFormat.QR_CODE, (String) row[2]);
        }
        // Checked after all eleven forms, so every path that opened the created-codes database
        // must have closed it.
        assertEquals(0, openConnections("CREATED_DATA.DB"));
    }

    /** The birth date comes from the date picker as dd/MM/yyyy; the vCard takes it as YYYYMMDD. */
    private void fillVCard() {
        set(R.id.first_name, "Ann");
        set(R.id.last_name, "Lee");
        set(R.id.phone_number, "123");
        set(R.id.email, "ann@b.org");
        set(R.id.company, "Acme");
        // A touch on the birth date field opens the date picker, which the test then takes as the
        // newest dialog rather than typing a date.
        long t = SystemClock.uptimeMillis();
        field(R.id.birth_date).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 11 is December; the field then reads 25/12/1990 and
        // the expected vCard holds BDAY:19901225.
        picker.updateDate(1990, 11, 25);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("25/12/1990", field(R.id.birth_date).getText().toString());
    }

    @Test
    public void formsRefuseMissingFieldsWithTheirMessages() {
        // grid item, then per Generate click: the field showing the error, its message, what is then typed there
        Object[][] rows = {
                {R.id.text, R.id.text, "Enter some text", null},
                {R.id.weblink, R.id.url, "Enter a web link", "http://", R.id.url, "Enter a web link", null},
                {R.id.phone, R.id.phone_number, "Enter a phone number", null},
                {R.id.contact, R.id.phone_number, "Enter a phone number", "1", R.id.first_name, "Enter a first name", null},
                {R.id.wifi, R.id.network_name, "Enter the network name", null},
                {R.id.sms, R.id.phone_number, "Enter a phone number", "1", R.id.message, "Enter a message", null},
                {R.id.email, R.id.email, "Enter an email address", "a@b", R.id.message, "Enter a message", null},
                {R.id.mecard, R.id.phone_number, "Enter a phone number", "1", R.id.first_name, "Enter a first name", null},
                {R.id.product, R.id.product_id, "Enter the code", null},
                {R.id.geographic, R.id.latitude, "Latitude...", "1", R.id.longitude, "Longitude...", null},
                {R.id.clipboard, R.id.text, "Enter some text", null},
        };
        for (Object[] row : rows) {
            openForm((int) row[0]);
            for (int i = 1; i < row.length; i += 3) {
                generate();
                assertEquals("CreateTemp", tag(a));
                assertEquals(row[i + 1], error((int) row[i]));
                if (row[i + 2] != null) set((int) row[i], (String) row[i + 2]);
            }
            // No refusal may store anything, so the history stays empty across all eleven forms.
            assertNull(lastCreated());
        }
    }

    @Test
    public void productFormKeepsEachFormatsLengthAndEncoderAddsCheckDigits() throws Exception {
        // spinner position, a length the format refuses, one it takes, what the code then reads
        Object[][] rows = {
                {4, "123456", "9638507", "96385074", BarcodeFormat.EAN_8},
                {5, "4006381333931", "400638133393", "4006381333931", BarcodeFormat.EAN_13},
                {6, "1234567890123", "12345678901231", "12345678901231", BarcodeFormat.ITF},
                {10, new String(new char[1001]).replace('\0', 'x'), "DM-42", "DM-42", BarcodeFormat.DATA_MATRIX},
        };
        // Per row: typing 99 and then switching format must clear the field, the refused length
        // must show the length message, and the accepted input is stored as typed. The Data Matrix
        // row builds 1001 x characters by replacing the NUL chars of a fresh array.
        for (Object[] row : rows) {
            openForm(R.id.product);
            set(R.id.product_id, "99");
            ((Spinner) a.findViewById(R.id.createType)).setSelection((int) row[0]);
            idle();
            assertEquals("", field(R.id.product_id).getText().toString());
            set(R.id.product_id, (String) row[1]);
            generate();
            assertEquals("Wrong length for this format", error(R.id.product_id));
            set(R.id.product_id, (String) row[2]);
            generate();
            // EAN_8 trace: for 9638507 the digits weighted 3,1,3,1,3,1,3 from the left give
            // 27+6+9+8+15+0+21 = 86, so the check digit is 10 - 6 = 4 and the code reads 96385074.
            // ITF and DATA_MATRIX read back exactly what was typed.
            assertCreated((String) row[2], "Product", (BarcodeFormat) row[4], (String) row[3]);
        }

        // the right length, but a wrong check digit the encoder refuses: not generated nor stored
        openForm(R.id.product);
        ((Spinner) a.findViewById(R.id.createType)).setSelection(8);   // UPC_E
        idle();
        set(R.id.product_id, "12345678");
        generate();
        assertEquals("This format cannot hold this code", error(R.id.product_id));
        assertEquals("CreateTemp", tag(a));
        // DM-42, stored by the last loop row, is still the newest row, so the refused UPC_E code
        // stored nothing.
        assertEquals("DM-42", lastCreated()[0]);
    }

    /** The contacts provider the picker's answer points into. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with the same single row whatever the URI, selection or order.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME});
            c.addRow(new Object[]{"555-12-34", "Ann Lee"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private ShadowActivity.IntentForResult importTapped(int requestCode) {
        a.findViewById(R.id.import_button).performClick();
        // The request code of the intent the click started tells which import the form launched.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void contactPickerAndAccountChooserFillTheForms() {
        // Registers the provider under the contacts authority so the picked content URI resolves
        // to it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Intent picked = new Intent().setData(Uri.parse("content://com.android.contacts/data/7"));

        openForm(R.id.contact);
        ShadowActivity.IntentForResult pick = importTapped(5131);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.intent.getType());
        // A cancelled result must leave the form untouched.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, picked);
        assertEquals("", field(R.id.phone_number).getText().toString());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // The provider's 555-12-34 arrives without dashes, and the display name goes whole into
        // the first-name field.
        assertEquals("5551234", field(R.id.phone_number).getText().toString());
        assertEquals("Ann Lee", field(R.id.first_name).getText().toString());

        openForm(R.id.phone);
        // The phone form imports under its own request code and takes the same number.
        shadowOf(a).receiveResult(importTapped(2132).intent, Activity.RESULT_OK, picked);
        assertEquals("5551234", field(R.id.phone_number).getText().toString());

        openForm(R.id.email);
        Intent chooser = importTapped(4232).intent;
        // The account chooser is limited to the com.google account type, and the chosen account
        // name becomes the email address.
        assertEquals(Collections.singletonList("com.google"),
                Arrays.asList(chooser.getStringArrayExtra("allowableAccountTypes")));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.org"));
        assertEquals("ann@example.org", field(R.id.email).getText().toString());
    }

    private void pickColour(int buttonId, int swatch) {
        a.findViewById(buttonId).performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((GridLayout) find(d.getWindow().getDecorView(), v -> v instanceof GridLayout)).getChildAt(swatch).performClick();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void resultScreenRecoloursSavesAndSharesTheImage() throws Exception {
        openForm(R.id.text);
        set(R.id.text, "Hello");
        generate();

        pickColour(R.id.foreground_color_picker_button, 0);   // red, the first of 12 hues
        pickColour(R.id.background_color_picker_button, 6);   // cyan, at 180 degrees
        Bitmap bmp = image();
        // After both picks the image must hold exactly the two chosen colours and still decode to
        // Hello.
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < bmp.getHeight(); y++)
            for (int x = 0; x < bmp.getWidth(); x++) colours.add(bmp.getPixel(x, y));
        assertEquals(new HashSet<>(Arrays.asList(0xFFFF0000, 0xFF00FFFF)), colours);
        assertEquals("Hello", decode(bmp, BarcodeFormat.QR_CODE).getText());
        // The foreground button's tint must show the chosen colour.
        assertEquals(0xFFFF0000, ((com.google.android.material.floatingactionbutton.FloatingActionButton)
                a.findViewById(R.id.foreground_color_picker_button)).getBackgroundTintList().getDefaultColor());

        // as on a device, Pictures lies in the external storage the FileProvider serves
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a file where the EraScan folder belongs: nothing is saved, and the toast says so
        File blocker = blockEraScanFolder(Environment.DIRECTORY_PICTURES);
        a.findViewById(R.id.save_data).performClick();
        idle();
        assertEquals("Could not save the file", ShadowToast.getTextOfLatestToast());
        // Toast and started activities are cleared so the share checks cannot read what the save
        // left behind.
        ShadowToast.reset();
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.share_data).performClick();
        idle();
        assertEquals("Could not save the file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Deleting the blocking file lets the next save create the folder.
        assertTrue(blocker.delete());

        a.findViewById(R.id.save_data).performClick();
        idle();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EraScan");
        File[] saved = dir.listFiles();
        // Exactly one non-empty file, and the toast names it under Pictures/EraScan.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals("Saved to Pictures/EraScan/" + saved[0].getName(), ShadowToast.getTextOfLatestToast());

        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.share_data).performClick();
        idle();
        Intent send = chosen(shadowOf(a).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream comes from the app's FileProvider authority and points at a fixed-name
        // EraScan.png in the same folder, which must exist and hold data.
        assertEquals("com.galdador.up2m.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/EraScan/EraScan.png"));
        assertTrue(new File(dir, "EraScan.png").length() > 0);
    }
}
