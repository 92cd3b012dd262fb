// Stands in for Play Services Vision's barcode result (com.google.android.gms.vision.barcode.Barcode).
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int CONTACT_INFO = 1, EMAIL = 2, ISBN = 3, PHONE = 4, PRODUCT = 5, SMS = 6,
            TEXT = 7, URL = 8, WIFI = 9, GEO = 10, CALENDAR_EVENT = 11, DRIVER_LICENSE = 12;

    // format, rawValue, displayValue, valueFormat
    public int b;
    public String c = "";
    public String d = "";
    public int e;
    public Email g;
    public Phone h;
    public Sms i;
    public WiFi j;
    public UrlBookmark k;
    public GeoPoint l;
    public CalendarEvent m;
    public ContactInfo n;
    public DriverLicense o;

    // type, address, subject, body
    public static class Email {
        public int b;
        public String c = "", d = "", e = "";
    }

    // type, number
    public static class Phone {
        public int b;
        public String c = "";
    }

    // message, phoneNumber
    public static class Sms {
        public String b = "", c = "";
    }

    // ssid, password, encryptionType
    public static class WiFi {
        public String b = "", c = "";
        public int d;
    }

    // title, url
    public static class UrlBookmark {
        public String b = "", c = "";
    }

    // lat, lng
    public static class GeoPoint {
        public double b, c;
    }

    // summary, description, location, organizer, status, start, end
    public static class CalendarEvent {
        public String b = "", c = "", d = "", e = "", f = "";
        public CalendarDateTime g = new CalendarDateTime(), h = new CalendarDateTime();
    }

    // year, month (1-based), day, hours, minutes, seconds; -1 when absent
    public static class CalendarDateTime {
        public int b = -1, c = -1, d = -1, e = -1, f = -1, g = -1;
    }

    // name, organization, title, phones, emails, urls, addresses
    public static class ContactInfo {
        public PersonName b = new PersonName();
        public String c = "", d = "";
        public Phone[] e = {};
        public Email[] f = {};
        public String[] g = {};
        public Address[] h = {};
    }

    // prefix, first, middle, last
    public static class PersonName {
        public String d = "", e = "", f = "", g = "";
    }

    // type, addressLines
    public static class Address {
        public int b;
        public String[] c = {};
    }

    // documentType, firstName, middleName, lastName, gender, addressStreet, addressCity, addressState,
    // addressZip, licenseNumber, issueDate, expiryDate, birthDate, issuingCountry
    public static class DriverLicense {
        public String b = "", c = "", d = "", e = "", f = "", g = "", h = "", i = "", j = "", k = "",
                l = "", m = "", n = "", o = "";
    }
}
