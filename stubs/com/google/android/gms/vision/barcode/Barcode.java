// Stands in for Play Services Vision's barcode result (com.google.android.gms.vision.barcode.Barcode).
package com.google.android.gms.vision.barcode;

public class Barcode {
    /**
     * Only value-format constants; Vision's symbology constants such as QR_CODE are absent.
     */
    public static final int CONTACT_INFO = 1, EMAIL = 2, ISBN = 3, PHONE = 4, PRODUCT = 5, SMS = 6,
            TEXT = 7, URL = 8, WIFI = 9, GEO = 10, CALENDAR_EVENT = 11, DRIVER_LICENSE = 12;

    /**
     * No cornerPoints or bounding box, which Vision's Barcode carries.
     */
    public int format;
    public String rawValue = "";
    public String displayValue = "";
    public int valueFormat;
    public Email email;
    public Phone phone;
    public Sms sms;
    public WiFi wifi;
    public UrlBookmark url;
    public GeoPoint geoPoint;
    public CalendarEvent calendarEvent;
    public ContactInfo contactInfo;
    public DriverLicense driverLicense;

    public static class Email {
        public int type;
        public String address = "", subject = "", body = "";
    }

    public static class Phone {
        public int type;
        public String number = "";
    }

    public static class Sms {
        public String message = "", phoneNumber = "";
    }

    public static class WiFi {
        public String ssid = "", password = "";
        public int encryptionType;
    }

    public static class UrlBookmark {
        public String title = "", url = "";
    }

    public static class GeoPoint {
        public double lat, lng;
    }

    public static class CalendarEvent {
        public String summary = "", description = "", location = "", organizer = "", status = "";
        public CalendarDateTime start = new CalendarDateTime(), end = new CalendarDateTime();
    }

    // month is 1-based; every part is -1 when absent
    public static class CalendarDateTime {
        /**
         * Lacks Vision's isUtc and rawValue fields.
         */
        public int year = -1, month = -1, day = -1, hours = -1, minutes = -1, seconds = -1;
    }

    public static class ContactInfo {
        public PersonName name = new PersonName();
        public String organization = "", title = "";
        public Phone[] phones = {};
        public Email[] emails = {};
        public String[] urls = {};
        public Address[] addresses = {};
    }

    public static class PersonName {
        public String prefix = "", first = "", middle = "", last = "";
    }

    public static class Address {
        public int type;
        public String[] addressLines = {};
    }

    public static class DriverLicense {
        public String documentType = "", firstName = "", middleName = "", lastName = "", gender = "",
                addressStreet = "", addressCity = "", addressState = "", addressZip = "",
                licenseNumber = "", issueDate = "", expiryDate = "", birthDate = "", issuingCountry = "";
    }
}
