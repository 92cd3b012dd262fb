// Stands in for Play Services Vision's BarcodeDetector (com.google.android.gms.vision.barcode.BarcodeDetector), decoding with ZXing.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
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

public class BarcodeDetector extends Detector<Barcode> {
    // Vision's format bits in order: CODE_128 = 1, CODE_39 = 2, ... AZTEC = 4096
    private static final List<BarcodeFormat> FORMATS = Arrays.asList(BarcodeFormat.CODE_128,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC);
    private static final Pattern SUBFILE = Pattern.compile("(DL|ID)(D[A-Z]{2}.*)");

    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, FORMATS);
        reader.setHints(hints);
    }

    // at most one barcode, at key 0
    @Override
    public SparseArray<Barcode> detect(Frame frame) {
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
        SparseArray<Barcode> found = new SparseArray<>();
        if (result != null) {
            // Vision's detector returns every barcode in the frame.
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

    private static Barcode toBarcode(Result result) {
        Barcode barcode = new Barcode();
        String raw = result.getText();
        barcode.format = 1 << FORMATS.indexOf(result.getBarcodeFormat());
        barcode.rawValue = raw;
        if (result.getBarcodeFormat() == BarcodeFormat.PDF_417 && raw.startsWith("@")
                && raw.contains("ANSI ")) {
            barcode.displayValue = raw;
            barcode.valueFormat = Barcode.DRIVER_LICENSE;
            barcode.driverLicense = license(raw);
            return barcode;
        }
        ParsedResult parsed = ResultParser.parseResult(result);
        barcode.displayValue = parsed.getDisplayResult();
        switch (parsed.getType()) {
            case ADDRESSBOOK:
                barcode.valueFormat = Barcode.CONTACT_INFO;
                barcode.contactInfo = contact((AddressBookParsedResult) parsed, raw);
                break;
            case EMAIL_ADDRESS:
                EmailAddressParsedResult mail = (EmailAddressParsedResult) parsed;
                String[] tos = mail.getTos();
                barcode.valueFormat = Barcode.EMAIL;
                barcode.email = email(tos != null && tos.length > 0 ? tos[0] : "", 0);
                barcode.email.subject = s(mail.getSubject());
                barcode.email.body = s(mail.getBody());
                break;
            case ISBN:
                barcode.valueFormat = Barcode.ISBN;
                break;
            case TEL:
                barcode.valueFormat = Barcode.PHONE;
                barcode.phone = phone(((TelParsedResult) parsed).getNumber(), 0);
                break;
            case PRODUCT:
                barcode.valueFormat = Barcode.PRODUCT;
                break;
            case SMS:
                SMSParsedResult sms = (SMSParsedResult) parsed;
                barcode.valueFormat = Barcode.SMS;
                barcode.sms = new Barcode.Sms();
                barcode.sms.message = s(sms.getBody());
                barcode.sms.phoneNumber = sms.getNumbers().length > 0 ? s(sms.getNumbers()[0]) : "";
                break;
            case URI:
                URIParsedResult uri = (URIParsedResult) parsed;
                barcode.valueFormat = Barcode.URL;
                barcode.url = new Barcode.UrlBookmark();
                barcode.url.title = s(uri.getTitle());
                barcode.url.url = s(uri.getURI());
                break;
            case WIFI:
                WifiParsedResult wifi = (WifiParsedResult) parsed;
                String encryption = s(wifi.getNetworkEncryption()).toUpperCase(Locale.ROOT);
                barcode.valueFormat = Barcode.WIFI;
                barcode.wifi = new Barcode.WiFi();
                barcode.wifi.ssid = s(wifi.getSsid());
                barcode.wifi.password = s(wifi.getPassword());
                barcode.wifi.encryptionType = encryption.equals("WEP") ? 3
                        : encryption.isEmpty() || encryption.equals("NOPASS") ? 1 : 2;
                break;
            case GEO:
                GeoParsedResult geo = (GeoParsedResult) parsed;
                barcode.displayValue = raw;
                barcode.valueFormat = Barcode.GEO;
                barcode.geoPoint = new Barcode.GeoPoint();
                barcode.geoPoint.lat = geo.getLatitude();
                barcode.geoPoint.lng = geo.getLongitude();
                break;
            case CALENDAR:
                CalendarParsedResult event = (CalendarParsedResult) parsed;
                Matcher status = Pattern.compile("(?m)^STATUS:([^\r\n]*)").matcher(raw);
                barcode.valueFormat = Barcode.CALENDAR_EVENT;
                barcode.calendarEvent = new Barcode.CalendarEvent();
                barcode.calendarEvent.summary = s(event.getSummary());
                barcode.calendarEvent.description = s(event.getDescription());
                barcode.calendarEvent.location = s(event.getLocation());
                barcode.calendarEvent.organizer = s(event.getOrganizer());
                barcode.calendarEvent.status = status.find() ? status.group(1).trim() : "";
                barcode.calendarEvent.start = dateTime(event.getStartTimestamp());
                barcode.calendarEvent.end = dateTime(event.getEndTimestamp());
                break;
            default:
                barcode.valueFormat = Barcode.TEXT;
        }
        return barcode;
    }

    private static String s(String value) {
        return value == null ? "" : value;
    }

    private static Barcode.Email email(String address, int type) {
        Barcode.Email email = new Barcode.Email();
        email.type = type;
        email.address = s(address);
        return email;
    }

    private static Barcode.Phone phone(String number, int type) {
        Barcode.Phone phone = new Barcode.Phone();
        phone.type = type;
        phone.number = s(number);
        return phone;
    }

    // -1 (no time) leaves every part at -1
    private static Barcode.CalendarDateTime dateTime(long millis) {
        Barcode.CalendarDateTime time = new Barcode.CalendarDateTime();
        if (millis >= 0) {
            // Converts into the device's default time zone; with no isUtc field, a UTC time can't
            // be marked as such the way Vision does.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            time.year = calendar.get(Calendar.YEAR);
            time.month = calendar.get(Calendar.MONTH) + 1;
            time.day = calendar.get(Calendar.DAY_OF_MONTH);
            time.hours = calendar.get(Calendar.HOUR_OF_DAY);
            time.minutes = calendar.get(Calendar.MINUTE);
            time.seconds = calendar.get(Calendar.SECOND);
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
            info.name.last = parts[0].trim();
            info.name.first = parts[1].trim();
            info.name.middle = parts[2].trim();
            info.name.prefix = parts[3].trim();
        } else if (card.getNames() != null && card.getNames().length > 0) {
            String[] words = s(card.getNames()[0]).trim().split("\\s+");
            info.name.first = words[0];
            if (words.length > 1) {
                info.name.last = words[words.length - 1];
                info.name.middle = String.join(" ", Arrays.copyOfRange(words, 1, words.length - 1));
            }
        }
        info.organization = s(card.getOrg());
        info.title = s(card.getTitle());
        String[] phones = card.getPhoneNumbers() == null ? new String[0] : card.getPhoneNumbers();
        info.phones = new Barcode.Phone[phones.length];
        for (int i = 0; i < phones.length; i++) {
            info.phones[i] = phone(phones[i], type(card.getPhoneTypes(), i, true));
        }
        String[] emails = card.getEmails() == null ? new String[0] : card.getEmails();
        info.emails = new Barcode.Email[emails.length];
        for (int i = 0; i < emails.length; i++) {
            info.emails[i] = email(emails[i], type(card.getEmailTypes(), i, false));
        }
        info.urls = card.getURLs() == null ? new String[0] : card.getURLs();
        String[] addresses = card.getAddresses() == null ? new String[0] : card.getAddresses();
        info.addresses = new Barcode.Address[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            info.addresses[i] = new Barcode.Address();
            info.addresses[i].type = type(card.getAddressTypes(), i, false);
            info.addresses[i].addressLines = Arrays.stream(s(addresses[i]).split("\n")).map(String::trim)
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
                if (license.documentType.isEmpty()) {
                    license.documentType = subfile.group(1);
                }
                line = subfile.group(2);
            } else if (header >= 0) {
                continue;
            }
            if (line.length() > 3 && !elements.containsKey(line.substring(0, 3))) {
                elements.put(line.substring(0, 3), line.substring(3).trim());
            }
        }
        license.firstName = s(elements.containsKey("DAC") ? elements.get("DAC") : elements.get("DCT"));
        license.middleName = s(elements.get("DAD"));
        license.lastName = s(elements.get("DCS"));
        license.gender = s(elements.get("DBC"));
        license.addressStreet = s(elements.get("DAG"));
        license.addressCity = s(elements.get("DAI"));
        license.addressState = s(elements.get("DAJ"));
        license.addressZip = s(elements.get("DAK"));
        license.licenseNumber = s(elements.get("DAQ"));
        license.issueDate = s(elements.get("DBD"));
        license.expiryDate = s(elements.get("DBA"));
        license.birthDate = s(elements.get("DBB"));
        license.issuingCountry = s(elements.get("DCG"));
        return license;
    }

    public static class Builder {
        /**
         * Ignores the context and has no setBarcodeFormats, so all formats in FORMATS are always
         * tried; Vision's builder lets callers restrict them.
         */
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
