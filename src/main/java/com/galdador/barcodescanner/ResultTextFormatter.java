package com.galdador.barcodescanner;

import android.app.Activity;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Builds the stored text for a scan as fields joined by the separator. Field positions matter, so
 * empty fields still get their separator.
 */
public class ResultTextFormatter {
    // Separator between the stored fields of a scan result
    private static final String scannerDatabaseSeparator = "\n$^EraScan#2(\n";
    /**
     * Only the part of the geo string after this marker is stored.
     */
    private static final String mapUrlParameter = "?q=";

    /**
     * State shared by all builders. getResultText returns whatever the last builder left here.
     */
    private StringBuilder text = new StringBuilder("");

    TypeNameResolver typeNames = new TypeNameResolver();

    /**
     * Uses the same type numbers as ResultTypeLabels. Unknown types get the text icon.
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

        /**
         * Unknown codes fall back to "WPA", the same as 2.
         */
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

    public void appendCalendarText(Barcode barcode) {
        Barcode.CalendarEvent event = barcode.m;
        Barcode.CalendarDateTime start = event.g;
        Barcode.CalendarDateTime end = event.h;
        text = new StringBuilder(event.d).append(scannerDatabaseSeparator)
                .append(event.f).append(scannerDatabaseSeparator)
                .append(event.e).append(scannerDatabaseSeparator)
                .append(event.b).append(scannerDatabaseSeparator)
                .append(event.c).append(scannerDatabaseSeparator);
        // When d is -1, the start part is skipped but its separator is kept, so the end value
        // stays in its own field slot.
        if (start.d != -1) {
            text.append(start.d).append("-").append(start.c).append("-").append(start.b)
                    .append(" ").append(start.e).append(":").append(start.f).append(":")
                    .append(start.g);
        }
        text.append(scannerDatabaseSeparator);
        // The end part has no trailing separator. Without it, the text ends with the separator
        // written above.
        if (end.d != -1) {
            text.append(end.d).append("-").append(end.c).append("-").append(end.b).
                    append(" ").append(end.e).append(":").append(end.f).append(":")
                    .append(end.g);
        }
    }

    public void appendContactText(Barcode barcode) {
        Barcode.ContactInfo info = barcode.n;
        text = new StringBuilder(info.d).append(scannerDatabaseSeparator);
        // The prefix is added only when non-empty, so there is no leading space.
        if (!info.b.d.equals("")) {
            text.append(info.b.d).append(" ");
        }
        text.append(info.b.e).append(" ").append(info.b.f).append(" ").append(info.b.g)
                .append(scannerDatabaseSeparator);
        text.append(info.c).append(scannerDatabaseSeparator);
        // Address lines each get ", ", then the type. For example, lines "A" and "B" with type 2
        // give "A, B,  (Type: Home)". Addresses are separated by newlines.
        for (int i = 0; i < info.h.length; i++) {
            for (int j = 0; j < info.h[i].c.length; j++) {
                text.append(info.h[i].c[j]).append(", ");
            }
            text.append(" (Type: ").append(typeNames.getAddressTypeName(info.h[i].b)).append(")");
            if (i < info.h.length - 1) {
                text.append("\n");
            }
        }
        // Each list section is closed by a separator even when the list is empty, so later fields
        // keep their positions.
        text.append(scannerDatabaseSeparator);
        for (int i = 0; i < info.e.length; i++) {
            text.append(info.e[i].c).append(" (Type: ").
                    append(typeNames.getPhoneTypeName(info.e[i].b)).append(")");
            if (i < info.e.length - 1) {
                text.append("\n");
            }
        }
        text.append(scannerDatabaseSeparator);
        for (int i = 0; i < info.f.length; i++) {
            text.append(info.f[i].c).append(" (Type: ").
                    append(typeNames.getEmailTypeName(info.f[i].b)).append(")");
            // Subject and body lines appear only when non-empty.
            if (!info.f[i].d.equals("")) {
                text.append("\n").append("Subject: ").append(info.f[i].d);
            }
            if (!info.f[i].e.equals("")) {
                text.append("\n").append("Body: ").
                        append(info.f[i].e);
            }
            if (i < info.f.length - 1) {
                text.append("\n");
            }
        }
        text.append(scannerDatabaseSeparator);
        for (int i = 0; i < info.g.length; i++) {
            text.append(info.g[i]);
            if (i < info.g.length - 1) {
                text.append("\n");
            }
        }
    }

    /**
     * Each known format is a single bit value, so any combined value returns "". For example, 256
     * gives "QR_CODE" but 257 gives "".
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


    public void appendDriverLicenseText(Barcode barcode) {
        Barcode.DriverLicense license = barcode.o;
        // The three name parts are joined by spaces into one field.
        text = new StringBuilder(license.c + " " + license.d + " " + license.e + scannerDatabaseSeparator)
                .append(license.f).append(scannerDatabaseSeparator)
                .append(license.n).append(scannerDatabaseSeparator)
                .append(license.g).append(", ").append(license.h).append(", ")
                .append(license.i).append(", ").append(license.j).append(scannerDatabaseSeparator)
                .append(license.b).append(scannerDatabaseSeparator)
                .append(license.k).append(scannerDatabaseSeparator)
                .append(license.l).append(scannerDatabaseSeparator)
                .append(license.m).append(scannerDatabaseSeparator)
                .append(license.o);
    }


    public String getResultText(Activity activity, String type, Barcode barcode) {
        // Dispatches on the label text from getTypeLabel. If no branch matches, the previous
        // call's text is returned, or "" on first use.
        if (type.equals(activity.getResources().getString(R.string.text))) {
            text = new StringBuilder(barcode.c);
        } else if (type.equals(activity.getResources().getString(R.string.email))) {
            text = new StringBuilder(barcode.g.c)
                    .append(scannerDatabaseSeparator).append(barcode.g.d)
                    .append(scannerDatabaseSeparator).append(barcode.g.e);
        } else if (type.equals(activity.getResources().getString(R.string.weblink))) {
            text = new StringBuilder(barcode.k.b)
                    .append(scannerDatabaseSeparator).append(barcode.k.c);
        } else if (type.equals(activity.getResources().getString(R.string.wifi))) {
            text = new StringBuilder(barcode.j.b)
                    .append(scannerDatabaseSeparator).append(barcode.j.c)
                    .append(scannerDatabaseSeparator)
                    .append(typeNames.getWifiEncryptionName(barcode.j.d));
        } else if (type.equals(activity.getResources().getString(R.string.sms))) {
            text = new StringBuilder(barcode.i.c)
                    .append(scannerDatabaseSeparator).append(barcode.i.b);
        } else if (type.equals(activity.getResources().getString(R.string.product))) {
            text = new StringBuilder(barcode.c);
        } else if (type.equals(activity.getResources().getString(R.string.phone))) {
            text = new StringBuilder(barcode.h.c)
                    .append(scannerDatabaseSeparator)
                    .append(typeNames.getPhoneTypeName(barcode.h.b));
        } else if (type.equals(activity.getResources().getString(R.string.isbn))) {
            text = new StringBuilder(barcode.c);
        } else if (type.equals(activity.getResources().getString(R.string.geographic))) {
            // For example, "geo:1,2?q=cafe" stores "cafe". If the marker is absent, substring(-1)
            // throws and the last field stays empty after its separator.
            String geographic = barcode.d;
            text = new StringBuilder(barcode.l.b + scannerDatabaseSeparator)
                    .append(barcode.l.c).append(scannerDatabaseSeparator);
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
