/*
 * Turns scanned values into Android intents: add a contact or calendar event, dial, send mail or
 * SMS, share, search the web, open a map, copy to the clipboard, or add and join a Wi-Fi network.
 * Each method builds one intent, or one system-service call, from its arguments and starts it with
 * the stored context. Almost every method catches every exception and drops it silently, so no app
 * to handle the intent, a malformed field or a short array all end with nothing happening.
 * dialNumber casts the context to Activity, so that method needs an Activity context.
 */
package com.galdador.up2m.details;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galdador.barcodescanner.R;

import java.util.ArrayList;
import java.util.Calendar;

public class IntentLauncher {

    //region Variables
    private Context context;
    //endregion

    //region Constructor
    public IntentLauncher(Context context) {
        this.context = context;
    }
    //endregion

    //region Methods
    public void addContact(String title, String name, String company, String postAddress, String mail, String notes, String telephone, String scannedData) {
        try {
            Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
            contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            contactIntent
                    .putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title)
                    .putExtra(ContactsContract.Intents.Insert.NAME, name)
                    .putExtra(ContactsContract.Intents.Insert.COMPANY, company)
                    .putExtra(ContactsContract.Intents.Insert.NOTES, notes);
            /////////////////////
            String[] postalAddressSplit = postAddress.split("\n");
            ArrayList<ContentValues> data = new ArrayList<ContentValues>();
            for (int i = 0; i < postalAddressSplit.length; i++) {
                ContentValues addressRow = new ContentValues();
                addressRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                addressRow.put(ContactsContract.CommonDataKinds.StructuredPostal.DATA,
                        postalAddressSplit[i].replaceAll(" \\(Type: [a-zA-Z]*\\)", ""));
                String type = "";
                // A single-line value keeps type "" and falls to the OTHER type. With two or more
                // lines, a line without the suffix makes [1] throw, which aborts the whole contact
                // without a message.
                if (postalAddressSplit.length >= 2) {
                    type = postalAddressSplit[i].split(" \\(Type: ")[1];
                }
                switch (type) {
                    case "Home)":
                        // The constant is turned into text so every branch assigns the same String
                        // variable, and it is parsed back to an int below.
                        type = Integer.toString(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
                        break;
                    case "Work)":
                        type = Integer.toString(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                        break;
                    default:
                        type = Integer.toString(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                        break;

                }
                addressRow.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, Integer.parseInt(type));
                data.add(addressRow);
            }
            ///////////////////
            String[] emailSplit = mail.split("\n");
            for (int i = 0; i < emailSplit.length; i++) {
                ContentValues emailRow = new ContentValues();
                emailRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                emailRow.put(ContactsContract.CommonDataKinds.Email.ADDRESS, emailSplit[i].replaceAll(" \\(Type: [a-zA-Z]*\\)", ""));
                String type = "";
                if (emailSplit.length >= 2) {
                    type = emailSplit[i].split(" \\(Type: ")[1];
                }
                switch (type) {
                    case "Home)":
                        type = Integer.toString(ContactsContract.CommonDataKinds.Email.TYPE_HOME);
                        break;
                    case "Work)":
                        type = Integer.toString(ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                        break;
                    default:
                        type = Integer.toString(ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
                        break;

                }
                emailRow.put(ContactsContract.CommonDataKinds.Email.TYPE, Integer.parseInt(type));
                data.add(emailRow);
            }
            ///////////////////
            String[] phoneSplit = telephone.split("\n");
            for (int i = 0; i < phoneSplit.length; i++) {
                ContentValues phoneRow = new ContentValues();
                phoneRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                phoneRow.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneSplit[i].replaceAll(" \\(Type: [a-zA-Z]*\\)", ""));
                String type = "";
                if (phoneSplit.length >= 2) {
                    // Phone lines follow the same suffix rule as addresses. They also recognize
                    // Fax, which is stored as a work fax, and Mobile.
                    type = phoneSplit[i].split(" \\(Type: ")[1];
                }
                switch (type) {
                    case "Home)":
                        type = Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                        break;
                    case "Work)":
                        type = Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                        break;
                    case "Fax)":
                        type = Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
                        break;
                    case "Mobile)":
                        type = Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                        break;
                    default:
                        type = Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                        break;

                }
                phoneRow.put(ContactsContract.CommonDataKinds.Phone.TYPE, Integer.parseInt(type));
                data.add(phoneRow);
            }
            ///////////////////

            contactIntent.putParcelableArrayListExtra
                    (ContactsContract.Intents.Insert.DATA, data
                    );


            this.context.startActivity(contactIntent);
        } catch (Exception ex) {
        }
    }

    public void addEmailContact(String email) {
        try {
            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            this.context.startActivity(intent);
        } catch (Exception ex) {
        }
    }


    /**
     * fields uses the same order as the event row: 0 location, 1 status, 2 organizer, 3 title, 4
     * description, 5 start, 6 end. Both times default to the current moment, so any parse failure
     * still opens the editor with the current time.
     */
    public void addCalendarEvent(String[] fields) {
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        try {
            ///////////////////////////////////////////
            String[] startDateAndTime = fields[5].split(" ");
            String[] startDate = null;
            String[] startTimeOfDay = null;
            if (startDateAndTime.length >= 2) {
                startDate = startDateAndTime[0].split("-");
            }
            if (startDateAndTime.length >= 2) {
                startTimeOfDay = startDateAndTime[1].split(":");
            }
            if (startDate != null && startDate.length >= 3) {
                // Calendar months are zero-based, hence the minus one; a month of 3 is stored as
                // index 2. The five-argument set keeps the seconds and milliseconds of the current
                // time.
                startTime.set(Integer.parseInt(startDate[2]),
                        Integer.parseInt(startDate[1]) - 1,
                        Integer.parseInt(startDate[0]),
                        Integer.parseInt(startTimeOfDay[0]),
                        Integer.parseInt(startTimeOfDay[1])
                );
            }

            /////////////////////////////////////////////////////
            // without a usable end value the start date and time are used
            String[] endDateAndTime = fields[6].split(" ");
            // If start parsing throws, the whole block exits and the end also stays at the current
            // time. If the start succeeded and the end part throws, only the end keeps the current
            // time.
            String[] endDate = startDate;
            String[] endTimeOfDay = startTimeOfDay;
            if (endDateAndTime.length >= 2) {
                endDate = endDateAndTime[0].split("-");
            }
            if (endDateAndTime.length >= 2) {
                endTimeOfDay = endDateAndTime[1].split(":");
            }
            if (endDate != null && endDate.length >= 3) {
                endTime.set(Integer.parseInt(endDate[2]),
                        Integer.parseInt(endDate[1]) - 1,
                        Integer.parseInt(endDate[0]),
                        Integer.parseInt(endTimeOfDay[0]),
                        Integer.parseInt(endTimeOfDay[1])
                );
            }
            //////////////////////////////////////////////////////////////////
        } catch (Exception ex) {
        }

        try {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            // Fewer than five fields throws here; the catch below swallows it and no editor opens.
            intent.putExtra("eventLocation", fields[0]
            );
            intent.putExtra("eventStatus", fields[1]
            );
            intent.putExtra("organizer", fields[2]
            );
            intent.putExtra("title", fields[3]
            );
            intent.putExtra("description", fields[4]
            );
            // Times are absolute epoch milliseconds taken from the default time zone in which the
            // calendars were built.
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getTimeInMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());

            this.context.startActivity(intent);


        } catch (Exception ex) {
        }
    }

    public void searchWeb(String query) {
        try {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, query);
            this.context.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * From API 23 a missing CALL_PHONE grant only requests it and returns without calling, so the
     * user must trigger the call again after granting. Request code 101 is passed back to the
     * Activity's permission result callback. Both branches build the same ACTION_CALL intent.
     */
    public void dialNumber(String telephone) {
        try {
            Intent callIntent;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Throws ClassCastException, which is swallowed, when the context is not an
                    // Activity.
                    ActivityCompat.requestPermissions((Activity) this.context, new String[]{android.Manifest.permission.CALL_PHONE}, 101);
                    return;
                }
                callIntent = new Intent(Intent.ACTION_CALL);
                // The number is not encoded, so characters such as '#' change how the URI is
                // parsed.
                callIntent.setData(Uri.parse("tel:" + telephone));
                this.context.startActivity(callIntent);
            } else {
                callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + telephone));
                this.context.startActivity(callIntent);
            }
        } catch (Exception ex) {
        }
    }

    public void copyToClipboard(String text) {

        try {
            if (text == null) {
                // A null text is replaced with "" so the clip is still created and copying does
                // not fail.
                text = "";
            }

            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Text", text);
            try {
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                // The success toast shows even when no clipboard service was returned; only an
                // exception from setPrimaryClip or the first toast shows the not-found message.
                Toast.makeText(this.context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Toast.makeText(this.context, R.string.text_not_found, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void openMapCoordinates(String latitude, String longitude) {
        try {
            // Latitude and longitude are inserted as given, so they must already be valid URL
            // text.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude));
            this.context.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    public void searchWebQuery(String query) {
        try {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, query);
            this.context.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike the other methods this has no try block, so any exception from startActivity reaches
     * the caller. The chooser limits the choice to apps that handle message/rfc822.
     */
    public void sendEmail(String mail, String subject, String body) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.setType("message/rfc822");
        this.context.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    public void sendSms(String[] fields) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            // fields[0] is the recipient and fields[1] the body; an array shorter than two throws
            // and nothing opens.
            sendIntent.putExtra("address", fields[0]
            );
            sendIntent.putExtra("sms_body", fields[1]
            );
            sendIntent.setType("vnd.android-dir/mms-sms");
            this.context.startActivity(sendIntent);
        } catch (Exception ex) {
        }
    }

    public void shareText(String text) {
        try {
            Intent share = new Intent();
            // Sends plain text with no chooser, so the system decides how the receiving app is
            // picked.
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, text);
            share.setType("text/plain");
            this.context.startActivity(share);
        } catch (Exception ex) {
        }
    }

    public void openGeoCoordinates(String latitude, String longitude) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("geo:" + latitude + "," + longitude));
            this.context.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Opens a map searching for the given text.
     *
     * @param query the query to search for
     */
    public void openGeoQuery(String query) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("geo:0,0?q=" + Uri.encode(query)));
            this.context.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Starts a web search for the given text.
     *
     * @param text the TEXT value
     */
    public void searchWebText(String text) {
        try {
            Intent i = new Intent(Intent.ACTION_WEB_SEARCH);
            i.putExtra(SearchManager.QUERY, text);
            this.context.startActivity(i);
        } catch (Exception ex) {
        }
    }

    /**
     * Adds the network and connects to it.
     *
     * @param ssid     the SSID value
     * @param password the password value
     */
    public void connectWifi(String ssid, String password) {
        try {
            WifiConfiguration wifiConfig = new WifiConfiguration();
            // WifiConfiguration needs ASCII SSID and key values wrapped in double quotes.
            wifiConfig.SSID = String.format("\"%s\"", ssid);
            wifiConfig.preSharedKey = String.format("\"%s\"", password);
            // A null password throws here, the catch swallows it, and no network is added.
            if (password.isEmpty()) {
                // An open network takes no key.
                wifiConfig.preSharedKey = null;
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }

            // The WifiManager is taken from the application context, not the caller's context.
            final Context applicationContext = this.context.getApplicationContext();
            WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
            // addNetwork returns the new network id, or -1 if the system rejects the
            // configuration.
            int netId = wifiManager.addNetwork(wifiConfig);
            wifiManager.disconnect();
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            // Wi-Fi is disconnected and switched on first; true disables the other saved networks
            // so the device reconnects to this one.
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();
        } catch (Exception ex) {
        }
    }
    //endregion
}
