/*
 * Turns a decoded barcode into one string of fields joined by a fixed separator, choosing the
 * layout from the type label passed to getResultText. It also maps numeric result types, barcode
 * format codes and sub-type codes to icons and display names. The three append methods and
 * getResultText all write into the shared text builder, and getResultText returns its contents, so
 * an instance carries the previous result until another call replaces it. Type labels are matched
 * against the activity's string resources, the same ones ResultTypeLabels returns for each result
 * type code.
 */
package com.galdador.barcodescanner;

import android.app.Activity;

import com.google.android.gms.vision.barcode.Barcode;

public class ResultTextFormatter {
    // Separator between the stored fields of a scan result
    private static final String scannerDatabaseSeparator = "\n$^EraScan#2(\n";
    /**
     * Marker looked for in a geographic barcode's display value; the text after it becomes the
     * third geographic field.
     */
    private static final String mapUrlParameter = "?q=";

    /**
     * Holds the latest result. Each formatting path replaces it with a new builder rather than
     * appending to the old one.
     */
    private StringBuilder text = new StringBuilder("");

    TypeNameResolver typeNames = new TypeNameResolver();

    /**
     * The code pairing matches ResultTypeLabels.getTypeLabel: for example, 9 gives the wifi icon
     * here and the wifi label there. Any code outside 1 to 12 falls back to the text icon.
     */
    public int getResultIconRes(int resultType) {
        switch (resultType) {
            case 7: {
                return R.drawable.ic_text_thumbnail_96px;
            }
            case 3: {
                return R.drawable.ic_isbn_thumbnail_96px;
            }
            case 5: {
                return R.drawable.ic_product_thumbnail_96px;
            }
            case 1: {
                return R.drawable.ic_contact_info_thumbnail_96px;
            }
            case 9: {
                return R.drawable.ic_wifi_thumbnail_96px;
            }
            case 4: {
                return R.drawable.ic_phone_thumbnail_96px;
            }
            case 2: {
                return R.drawable.ic_email_thumbnail_96px;
            }
            case 6: {
                return R.drawable.ic_sms_thumbnail_96px;
            }
            case 8: {
                return R.drawable.ic_weblink_thumbnail_96px;
            }
            case 10: {
                return R.drawable.ic_geo_thumbnail_96px;
            }
            case 12: {
                return R.drawable.ic_driver_license_thumbnail_96px;
            }
            case 11: {
                return R.drawable.ic_calendar_events_thumbnail_96px;
            }
            default: {
                return R.drawable.ic_text_thumbnail_96px;
            }
        }
    }

    /**
     * Unlisted sub-type codes read Unknown, except for wifi encryption, which falls back to WPA,
     * so codes 0 and 2 both read WPA.
     */
    private class TypeNameResolver {
        private String getPhoneTypeName(int type) {
            switch (type) {
                case 0:
                    return "Unknown";
                case 1:
                    return "Work";
                case 2:
                    return "Home";
                case 3:
                    return "Fax";
                case 4:
                    return "Mobile";
                default:
                    return "Unknown";
            }
        }

        private String getAddressTypeName(int type) {
            switch (type) {
                case 0:
                    return "Unknown";
                case 1:
                    return "Work";
                case 2:
                    return "Home";
                default:
                    return "Unknown";
            }
        }

        private String getEmailTypeName(int type) {
            switch (type) {
                case 0:
                    return "Unknown";
                case 1:
                    return "Work";
                case 2:
                    return "Home";
                default:
                    return "Unknown";
            }
        }

        private String getWifiEncryptionName(int type) {
            switch (type) {
                case 1:
                    return "OPEN";
                case 2:
                    return "WPA";
                case 3:
                    return "WEP";
                default:
                    return "WPA";
            }
        }
    }

    /**
     * Builds seven fields: location, status, organizer, summary, description, start and end. Date
     * parts are appended as plain numbers with no zero padding, so hours 9 and minutes 5 give 9:5.
     */
    public void appendCalendarText(Barcode barcode) {
        Barcode.CalendarEvent event = barcode.calendarEvent;
        Barcode.CalendarDateTime start = event.start;
        Barcode.CalendarDateTime end = event.end;
        text = new StringBuilder(event.location).append(scannerDatabaseSeparator)
                .append(event.status).append(scannerDatabaseSeparator)
                .append(event.organizer).append(scannerDatabaseSeparator)
                .append(event.summary).append(scannerDatabaseSeparator)
                .append(event.description).append(scannerDatabaseSeparator);
        // When day is -1, the start part is skipped but its separator is kept, so the end value
        // stays in its own field slot.
        if (start.day != -1) {
            text.append(start.day).append("-").append(start.month).append("-").append(start.year)
                    .append(" ").append(start.hours).append(":").append(start.minutes).append(":")
                    .append(start.seconds);
        }
        text.append(scannerDatabaseSeparator);
        if (end.day != -1) {
            text.append(end.day).append("-").append(end.month).append("-").append(end.year).
                    append(" ").append(end.hours).append(":").append(end.minutes).append(":")
                    .append(end.seconds);
        }
    }

    /**
     * Builds seven fields: title, full name, organization, addresses, phones, emails and URLs.
     * Within a list field, entries are joined by newlines with none after the last, and an empty
     * array leaves the field empty between its separators.
     */
    public void appendContactText(Barcode barcode) {
        Barcode.ContactInfo info = barcode.contactInfo;
        text = new StringBuilder(info.title).append(scannerDatabaseSeparator);
        // The prefix and its space are added only when non-empty. First, middle and last names are
        // always joined with single spaces, so an empty middle name leaves two spaces between
        // first and last.
        if (!info.name.prefix.equals("")) {
            text.append(info.name.prefix).append(" ");
        }
        text.append(info.name.first).append(" ").append(info.name.middle).append(" ").append(info.name.last)
                .append(scannerDatabaseSeparator);
        text.append(info.organization).append(scannerDatabaseSeparator);
        for (int i = 0; i < info.addresses.length; i++) {
            for (int j = 0; j < info.addresses[i].addressLines.length; j++) {
                // Each address line is followed by a comma and a space before the type, so lines A
                // and B with type 2 give "A, B,  (Type: Home)".
                text.append(info.addresses[i].addressLines[j]).append(", ");
            }
            text.append(" (Type: ").append(typeNames.getAddressTypeName(info.addresses[i].type)).append(")");
            if (i < info.addresses.length - 1) {
                text.append("\n");
            }
        }
        text.append(scannerDatabaseSeparator);
        for (int i = 0; i < info.phones.length; i++) {
            text.append(info.phones[i].number).append(" (Type: ").
                    append(typeNames.getPhoneTypeName(info.phones[i].type)).append(")");
            if (i < info.phones.length - 1) {
                text.append("\n");
            }
        }
        text.append(scannerDatabaseSeparator);
        for (int i = 0; i < info.emails.length; i++) {
            text.append(info.emails[i].address).append(" (Type: ").
                    append(typeNames.getEmailTypeName(info.emails[i].type)).append(")");
            // Subject and body each get their own labelled line only when non-empty.
            if (!info.emails[i].subject.equals("")) {
                text.append("\n").append("Subject: ").append(info.emails[i].subject);
            }
            if (!info.emails[i].body.equals("")) {
                text.append("\n").append("Body: ").
                        append(info.emails[i].body);
            }
            if (i < info.emails.length - 1) {
                text.append("\n");
            }
        }
        text.append(scannerDatabaseSeparator);
        for (int i = 0; i < info.urls.length; i++) {
            text.append(info.urls[i]);
            if (i < info.urls.length - 1) {
                text.append("\n");
            }
        }
    }

    /**
     * Each known format code is a distinct power of two. Any other value, including a sum of two
     * codes such as 3, returns an empty string.
     */
    public String getBarcodeFormatName(int format) {
        switch (format) {
            case 1:
                return "CODE_128";
            case 2:
                return "CODE_39";
            case 4:
                return "CODE_93";
            case 8:
                return "CODABAR";
            case 16:
                return "DATA_MATRIX";
            case 32:
                return "EAN_13";
            case 64:
                return "EAN_8";
            case 128:
                return "ITF";
            case 256:
                return "QR_CODE";
            case 512:
                return "UPC_A";
            case 1024:
                return "UPC_E";
            case 2048:
                return "PDF417";
            case 4096:
                return "AZTEC";
            default:
                return "";
        }
    }


    /**
     * Builds nine fields: full name, gender, birth date, address, document type, license number,
     * issue date, expiry date and issuing country. Street, city, state and ZIP are joined by
     * commas, so the address stays in one slot.
     */
    public void appendDriverLicenseText(Barcode barcode) {
        Barcode.DriverLicense license = barcode.driverLicense;
        text = new StringBuilder(license.firstName + " " + license.middleName + " " + license.lastName + scannerDatabaseSeparator)
                .append(license.gender).append(scannerDatabaseSeparator)
                .append(license.birthDate).append(scannerDatabaseSeparator)
                .append(license.addressStreet).append(", ").append(license.addressCity).append(", ")
                .append(license.addressState).append(", ").append(license.addressZip).append(scannerDatabaseSeparator)
                .append(license.documentType).append(scannerDatabaseSeparator)
                .append(license.licenseNumber).append(scannerDatabaseSeparator)
                .append(license.issueDate).append(scannerDatabaseSeparator)
                .append(license.expiryDate).append(scannerDatabaseSeparator)
                .append(license.issuingCountry);
    }


    /**
     * type must come from the same localized resources, as ResultTypeLabels provides it. Text,
     * product and ISBN return the raw value unchanged. If type matches no branch, text is not
     * reset, so the previous result is returned, or an empty string on a new instance.
     */
    public String getResultText(Activity activity, String type, Barcode barcode) {
        if (type.equals(activity.getResources().getString(R.string.text))) {
            text = new StringBuilder(barcode.rawValue);
        } else if (type.equals(activity.getResources().getString(R.string.email))) {
            text = new StringBuilder(barcode.email.address)
                    .append(scannerDatabaseSeparator).append(barcode.email.subject)
                    .append(scannerDatabaseSeparator).append(barcode.email.body);
        } else if (type.equals(activity.getResources().getString(R.string.weblink))) {
            text = new StringBuilder(barcode.url.title)
                    .append(scannerDatabaseSeparator).append(barcode.url.url);
        } else if (type.equals(activity.getResources().getString(R.string.wifi))) {
            text = new StringBuilder(barcode.wifi.ssid)
                    .append(scannerDatabaseSeparator).append(barcode.wifi.password)
                    .append(scannerDatabaseSeparator)
                    .append(typeNames.getWifiEncryptionName(barcode.wifi.encryptionType));
        } else if (type.equals(activity.getResources().getString(R.string.sms))) {
            text = new StringBuilder(barcode.sms.phoneNumber)
                    .append(scannerDatabaseSeparator).append(barcode.sms.message);
        } else if (type.equals(activity.getResources().getString(R.string.product))) {
            text = new StringBuilder(barcode.rawValue);
        } else if (type.equals(activity.getResources().getString(R.string.phone))) {
            text = new StringBuilder(barcode.phone.number)
                    .append(scannerDatabaseSeparator)
                    .append(typeNames.getPhoneTypeName(barcode.phone.type));
        } else if (type.equals(activity.getResources().getString(R.string.isbn))) {
            text = new StringBuilder(barcode.rawValue);
        } else if (type.equals(activity.getResources().getString(R.string.geographic))) {
            String geographic = barcode.displayValue;
            // Geographic results have three fields: latitude, longitude and the query taken from
            // the display value. For a display value ending "?q=cafe", substring starts at the
            // marker and replaceFirst strips it, leaving "cafe". The pattern escapes "?" because
            // replaceFirst takes a regular expression.
            text = new StringBuilder(barcode.geoPoint.lat + scannerDatabaseSeparator)
                    .append(barcode.geoPoint.lng).append(scannerDatabaseSeparator);
            try {
                text.append(geographic.substring(geographic.
                        indexOf(mapUrlParameter)).replaceFirst("\\?q=", ""));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (type.equals(activity.getResources().getString(R.string.driver_license))) {
            appendDriverLicenseText(barcode);
        } else if (type.equals(activity.getResources().getString(R.string.contact))) {
            appendContactText(barcode);
        } else if (type.equals(activity.getResources().getString(R.string.calendar_events))) {
            appendCalendarText(barcode);
        }
        return text.toString();
    }
}
