// Stands in for Play Services Vision's BarcodeDetector (com.google.android.gms.vision.barcode.BarcodeDetector), decoding with ZXing.
package b.b.b.b.j.e;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.Binarizer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class b_2 extends b.b.b.b.j.b_2<b.b.b.b.j.e.a_2> {
    // Vision's format bits in order: CODE_128 = 1, CODE_39 = 2, ... AZTEC = 4096
    private static final List<BarcodeFormat> FORMATS = Arrays.asList(BarcodeFormat.CODE_128,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC);
    private static final Pattern SUBFILE = Pattern.compile("(DL|ID)(D[A-Z]{2}.*)");

    private final MultiFormatReader reader = new MultiFormatReader();

    private b_2() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, FORMATS);
        reader.setHints(hints);
    }

    // detect: at most one barcode, at key 0
    @Override
    public SparseArray<b.b.b.b.j.e.a_2> a(b.b.b.b.j.c_2 frame) {
        LuminanceSource source;
        if (frame.bitmap != null) {
            int[] pixels = new int[frame.width * frame.height];
            frame.bitmap.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height);
            source = new RGBLuminanceSource(frame.width, frame.height, pixels);
        } else {
            source = new PlanarYUVLuminanceSource(frame.data, frame.width, frame.height, 0, 0,
                    frame.width, frame.height, false);
        }
        Result result = decode(new HybridBinarizer(source));
        if (result == null) {
            result = decode(new GlobalHistogramBinarizer(source));
        }
        SparseArray<b.b.b.b.j.e.a_2> found = new SparseArray<>();
        if (result != null) {
            found.put(0, toBarcode(result));
        }
        return found;
    }

    private Result decode(Binarizer binarizer) {
        try {
            return reader.decodeWithState(new BinaryBitmap(binarizer));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private static b.b.b.b.j.e.a_2 toBarcode(Result result) {
        b.b.b.b.j.e.a_2 barcode = new b.b.b.b.j.e.a_2();
        String raw = result.getText();
        barcode.b = 1 << FORMATS.indexOf(result.getBarcodeFormat());
        barcode.c = raw;
        if (result.getBarcodeFormat() == BarcodeFormat.PDF_417 && raw.startsWith("@")
                && raw.contains("ANSI ")) {
            barcode.d = raw;
            barcode.e = Barcode.DRIVER_LICENSE;
            barcode.o = license(raw);
            return barcode;
        }
        ParsedResult parsed = ResultParser.parseResult(result);
        barcode.d = parsed.getDisplayResult();
        switch (parsed.getType()) {
            case ADDRESSBOOK:
                barcode.e = Barcode.CONTACT_INFO;
                barcode.n = contact((AddressBookParsedResult) parsed, raw);
                break;
            case EMAIL_ADDRESS:
                EmailAddressParsedResult mail = (EmailAddressParsedResult) parsed;
                String[] tos = mail.getTos();
                barcode.e = Barcode.EMAIL;
                barcode.g = email(tos != null && tos.length > 0 ? tos[0] : "", 0);
                barcode.g.d = s(mail.getSubject());
                barcode.g.e = s(mail.getBody());
                break;
            case ISBN:
                barcode.e = Barcode.ISBN;
                break;
            case TEL:
                barcode.e = Barcode.PHONE;
                barcode.h = phone(((TelParsedResult) parsed).getNumber(), 0);
                break;
            case PRODUCT:
                barcode.e = Barcode.PRODUCT;
                break;
            case SMS:
                SMSParsedResult sms = (SMSParsedResult) parsed;
                barcode.e = Barcode.SMS;
                barcode.i = new Barcode.Sms();
                barcode.i.b = s(sms.getBody());
                barcode.i.c = sms.getNumbers().length > 0 ? s(sms.getNumbers()[0]) : "";
                break;
            case URI:
                URIParsedResult uri = (URIParsedResult) parsed;
                barcode.e = Barcode.URL;
                barcode.k = new Barcode.UrlBookmark();
                barcode.k.b = s(uri.getTitle());
                barcode.k.c = s(uri.getURI());
                break;
            case WIFI:
                WifiParsedResult wifi = (WifiParsedResult) parsed;
                String encryption = s(wifi.getNetworkEncryption()).toUpperCase(Locale.ROOT);
                barcode.e = Barcode.WIFI;
                barcode.j = new Barcode.WiFi();
                barcode.j.b = s(wifi.getSsid());
                barcode.j.c = s(wifi.getPassword());
                barcode.j.d = encryption.equals("WEP") ? 3
                        : encryption.isEmpty() || encryption.equals("NOPASS") ? 1 : 2;
                break;
            case GEO:
                GeoParsedResult geo = (GeoParsedResult) parsed;
                barcode.d = raw;
                barcode.e = Barcode.GEO;
                barcode.l = new Barcode.GeoPoint();
                barcode.l.b = geo.getLatitude();
                barcode.l.c = geo.getLongitude();
                break;
            case CALENDAR:
                CalendarParsedResult event = (CalendarParsedResult) parsed;
                Matcher status = Pattern.compile("(?m)^STATUS:([^\r\n]*)").matcher(raw);
                barcode.e = Barcode.CALENDAR_EVENT;
                barcode.m = new Barcode.CalendarEvent();
                barcode.m.b = s(event.getSummary());
                barcode.m.c = s(event.getDescription());
                barcode.m.d = s(event.getLocation());
                barcode.m.e = s(event.getOrganizer());
                barcode.m.f = status.find() ? status.group(1).trim() : "";
                barcode.m.g = dateTime(event.getStartTimestamp());
                barcode.m.h = dateTime(event.getEndTimestamp());
                break;
            default:
                barcode.e = Barcode.TEXT;
        }
        return barcode;
    }

    private static String s(String value) {
        return value == null ? "" : value;
    }

    private static Barcode.Email email(String address, int type) {
        Barcode.Email email = new Barcode.Email();
        email.b = type;
        email.c = s(address);
        return email;
    }

    private static Barcode.Phone phone(String number, int type) {
        Barcode.Phone phone = new Barcode.Phone();
        phone.b = type;
        phone.c = s(number);
        return phone;
    }

    // -1 (no time) leaves every part at -1
    private static Barcode.CalendarDateTime dateTime(long millis) {
        Barcode.CalendarDateTime time = new Barcode.CalendarDateTime();
        if (millis >= 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            time.b = calendar.get(Calendar.YEAR);
            time.c = calendar.get(Calendar.MONTH) + 1;
            time.d = calendar.get(Calendar.DAY_OF_MONTH);
            time.e = calendar.get(Calendar.HOUR_OF_DAY);
            time.f = calendar.get(Calendar.MINUTE);
            time.g = calendar.get(Calendar.SECOND);
        }
        return time;
    }

    // vCard/MECARD type label: 1 work, 2 home, and for phones 3 fax, 4 mobile; else 0
    private static int type(String[] types, int index, boolean phone) {
        String type = types != null && index < types.length ? s(types[index]).toUpperCase(Locale.ROOT) : "";
        if (phone && type.contains("FAX")) {
            return 3;
        }
        if (phone && (type.contains("CELL") || type.contains("MOBILE"))) {
            return 4;
        }
        return type.contains("WORK") ? 1 : type.contains("HOME") ? 2 : 0;
    }

    private static Barcode.ContactInfo contact(AddressBookParsedResult card, String raw) {
        Barcode.ContactInfo info = new Barcode.ContactInfo();
        // the structured vCard N (last;first;middle;prefix), else the formatted name split at spaces
        Matcher n = Pattern.compile("(?m)^N(?:;[^:\r\n]*)?:([^\r\n]*)").matcher(raw);
        if (n.find()) {
            String[] parts = (n.group(1) + ";;;;").split(";", -1);
            info.b.g = parts[0].trim();
            info.b.e = parts[1].trim();
            info.b.f = parts[2].trim();
            info.b.d = parts[3].trim();
        } else if (card.getNames() != null && card.getNames().length > 0) {
            String[] words = s(card.getNames()[0]).trim().split("\\s+");
            info.b.e = words[0];
            if (words.length > 1) {
                info.b.g = words[words.length - 1];
                info.b.f = String.join(" ", Arrays.copyOfRange(words, 1, words.length - 1));
            }
        }
        info.c = s(card.getOrg());
        info.d = s(card.getTitle());
        String[] phones = card.getPhoneNumbers() == null ? new String[0] : card.getPhoneNumbers();
        info.e = new Barcode.Phone[phones.length];
        for (int i = 0; i < phones.length; i++) {
            info.e[i] = phone(phones[i], type(card.getPhoneTypes(), i, true));
        }
        String[] emails = card.getEmails() == null ? new String[0] : card.getEmails();
        info.f = new Barcode.Email[emails.length];
        for (int i = 0; i < emails.length; i++) {
            info.f[i] = email(emails[i], type(card.getEmailTypes(), i, false));
        }
        info.g = card.getURLs() == null ? new String[0] : card.getURLs();
        String[] addresses = card.getAddresses() == null ? new String[0] : card.getAddresses();
        info.h = new Barcode.Address[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            info.h[i] = new Barcode.Address();
            info.h[i].b = type(card.getAddressTypes(), i, false);
            info.h[i].c = Arrays.stream(s(addresses[i]).split("\n")).map(String::trim)
                    .filter(line -> !line.isEmpty()).toArray(String[]::new);
        }
        return info;
    }

    // AAMVA PDF417: header "@ ... ANSI ...", subfile "DL"/"ID", then one element (3-letter id + value) a line
    private static Barcode.DriverLicense license(String raw) {
        Barcode.DriverLicense license = new Barcode.DriverLicense();
        Map<String, String> elements = new HashMap<>();
        for (String line : raw.split("[\r\n]+")) {
            int header = line.indexOf("ANSI ");
            Matcher subfile = SUBFILE.matcher(line);
            if (subfile.find(Math.max(header, 0)) && (header >= 0 || subfile.start() == 0)) {
                if (license.b.isEmpty()) {
                    license.b = subfile.group(1);
                }
                line = subfile.group(2);
            } else if (header >= 0) {
                continue;
            }
            if (line.length() > 3 && !elements.containsKey(line.substring(0, 3))) {
                elements.put(line.substring(0, 3), line.substring(3).trim());
            }
        }
        license.c = s(elements.containsKey("DAC") ? elements.get("DAC") : elements.get("DCT"));
        license.d = s(elements.get("DAD"));
        license.e = s(elements.get("DCS"));
        license.f = s(elements.get("DBC"));
        license.g = s(elements.get("DAG"));
        license.h = s(elements.get("DAI"));
        license.i = s(elements.get("DAJ"));
        license.j = s(elements.get("DAK"));
        license.k = s(elements.get("DAQ"));
        license.l = s(elements.get("DBD"));
        license.m = s(elements.get("DBA"));
        license.n = s(elements.get("DBB"));
        license.o = s(elements.get("DCG"));
        return license;
    }

    // Builder
    public static class a_2 {
        public a_2(Context context) {
        }

        // build
        public b_2 a() {
            return new b_2();
        }
    }
}
