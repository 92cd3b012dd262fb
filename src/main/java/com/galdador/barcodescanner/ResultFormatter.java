/*
 * Turns a stored scan text into a single labelled line. formatContent splits the text on the
 * marker into trimmed pieces; the type number then fixes which pieces are read and which localized
 * label from resources goes before each, and empty pieces are skipped. In the multi-field cases
 * every labelled piece but the last ends in "; " and the last ends in a newline. Any exception
 * inside the method, such as a case reading more pieces than the text holds, gives "\n" in place
 * of the result.
 */
package com.galdador.barcodescanner;

import android.content.res.Resources;

/**
 * It formats the results according to their type.
 */
public class ResultFormatter {

    /**
     * @param type barcode value type
     */
    public String formatContent(Resources resources, int type, String formattedText) {

        // Starts empty and the multi-field cases append to it, so a text whose pieces are all
        // empty yields "" rather than "\n".
        String resultTextFormatted = "";

        try {

            // Fields are separated by the "$^EraScan#2(" marker
            String resultTextFormattedList[] = formattedText.split("\\$\\^EraScan#2\\(");
            // Trimming drops the whitespace around each piece, so "a\n$^EraScan#2(\nb" becomes "a"
            // and "b". split also discards trailing empty strings, so "a$^EraScan#2(" gives a
            // single piece; a null formattedText throws and ends in the catch.
            for (int i = 0; i < resultTextFormattedList.length; i++) resultTextFormattedList[i] = resultTextFormattedList[i].trim();

            // Each case reads fixed indexes; the order of the cases does not matter since each one
            // ends in break.
            switch (type) {

                // Only the first piece is shown, followed by a newline; any further pieces are
                // ignored.
                case 5:
                    resultTextFormatted = resultTextFormattedList[0] + "\n";
                    break;

                // Reads seven pieces, indexes 0 to 6; if the text has fewer, the index throws and
                // the whole result becomes "\n", dropping any labels already appended.
                case 1:
                    if (!resultTextFormattedList[0].equals("")) {
                        resultTextFormatted += resources.getString(R.string.title) + ": "
                                + resultTextFormattedList[0] + "; ";
                    }

                    if (!resultTextFormattedList[1].equals("")) {
                        resultTextFormatted += resources.getString(R.string.name) + ": "
                                + resultTextFormattedList[1] + "; ";
                    }

                    if (!resultTextFormattedList[2].equals("")) {
                        resultTextFormatted += resources.getString(R.string.organization) + ": "
                                + resultTextFormattedList[2] + "; ";
                    }

                    if (!resultTextFormattedList[3].equals("")) {
                        // The regex cuts a suffix like " (Type: Home)" off the label, so a label
                        // "Address (Type: Home)" prints as "Address"; a label without such a
                        // suffix is unchanged.
                        resultTextFormatted += resources.getString(R.string.address).replaceAll(" \\(Type: [a-zA-Z]*\\)", "") + ": "
                                + resultTextFormattedList[3] + "; ";
                    }

                    if (!resultTextFormattedList[4].equals("")) {
                        resultTextFormatted += resources.getString(R.string.phone).replaceAll(" \\(Type: [a-zA-Z]*\\)", "") + ": "
                                + resultTextFormattedList[4] + "; ";
                    }

                    if (!resultTextFormattedList[5].equals("")) {
                        resultTextFormatted += resources.getString(R.string.email).replaceAll(" \\(Type: [a-zA-Z]*\\)", "") + ": "
                                + resultTextFormattedList[5] + "; ";
                    }

                    // Because the newline is only added with the last piece, an empty URL leaves
                    // the text ending in "; ", e.g. a title "T" alone gives "<title>: T; ".
                    if (!resultTextFormattedList[6].equals("")) {
                        resultTextFormatted += resources.getString(R.string.url) + ": "
                                + resultTextFormattedList[6] + "\n";
                    }
                    break;

                // Unlike the cases that show just the first piece plus a newline, this one adds no
                // newline.
                case 3:
                    resultTextFormatted = resultTextFormattedList[0];
                    break;


                // Two pieces; "555$^EraScan#2(mobile" gives "<phone_number>: 555; <type>:
                // mobile\n", with each label taken from resources.
                case 4:
                    if (!resultTextFormattedList[0].equals("")) {
                        resultTextFormatted += resources.getString(R.string.phone_number) + ": "
                                + resultTextFormattedList[0] + "; ";
                    }

                    if (!resultTextFormattedList[1].equals("")) {
                        resultTextFormatted += resources.getString(R.string.type) + ": "
                                + resultTextFormattedList[1] + "\n";
                    }
                    break;


                // Three pieces; here the email label is used as is, without the suffix removal
                // applied in the seven-piece case.
                case 2:
                    if (!resultTextFormattedList[0].equals("")) {
                        resultTextFormatted += resources.getString(R.string.email) + ": "
                                + resultTextFormattedList[0] + "; ";
                    }

                    if (!resultTextFormattedList[1].equals("")) {
                        resultTextFormatted += resources.getString(R.string.subject) + ": "
                                + resultTextFormattedList[1] + "; ";
                    }

                    if (!resultTextFormattedList[2].equals("")) {
                        resultTextFormatted += resources.getString(R.string.body) + ": "
                                + resultTextFormattedList[2] + "\n";
                    }
                    break;


                // Two pieces, a number then a message, in the same "; " and newline pattern.
                case 6:
                    if (!resultTextFormattedList[0].equals("")) {
                        resultTextFormatted += resources.getString(R.string.phone_number) + ": "
                                + resultTextFormattedList[0] + "; ";
                    }

                    if (!resultTextFormattedList[1].equals("")) {
                        resultTextFormatted += resources.getString(R.string.message) + ": "
                                + resultTextFormattedList[1] + "\n";
                    }
                    break;

                // Same output as the first-piece case and the default.
                case 7:
                    resultTextFormatted = resultTextFormattedList[0] + "\n";
                    break;

                // Two pieces; with only the URL present the result is "<url>: U\n".
                case 8:
                    if (!resultTextFormattedList[0].equals("")) {
                        resultTextFormatted += resources.getString(R.string.title) + ": "
                                + resultTextFormattedList[0] + "; ";
                    }

                    if (!resultTextFormattedList[1].equals("")) {
                        resultTextFormatted += resources.getString(R.string.url) + ": "
                                + resultTextFormattedList[1] + "\n";
                    }
                    break;

                // Seven pieces, indexes 0 to 6, labelled from location through end.
                case 11:

                    if (!resultTextFormattedList[0].equals("")) {
                        resultTextFormatted += resources.getString(R.string.location) + ": "
                                + resultTextFormattedList[0] + "; ";
                    }

                    if (!resultTextFormattedList[1].equals("")) {
                        resultTextFormatted += resources.getString(R.string.status) + ": "
                                + resultTextFormattedList[1] + "; ";
                    }

                    if (!resultTextFormattedList[2].equals("")) {
                        resultTextFormatted += resources.getString(R.string.organizer) + ": "
                                + resultTextFormattedList[2] + "; ";
                    }

                    if (!resultTextFormattedList[3].equals("")) {
                        resultTextFormatted += resources.getString(R.string.summary) + ": "
                                + resultTextFormattedList[3] + "; ";
                    }

                    if (!resultTextFormattedList[4].equals("")) {
                        resultTextFormatted += resources.getString(R.string.description) + ": "
                                + resultTextFormattedList[4] + "; ";
                    }

                    if (!resultTextFormattedList[5].equals("")) {
                        resultTextFormatted += resources.getString(R.string.start) + ": "
                                + resultTextFormattedList[5] + "; ";
                    }

                    if (!resultTextFormattedList[6].equals("")) {
                        resultTextFormatted += resources.getString(R.string.end) + ": "
                                + resultTextFormattedList[6] + "\n";
                    }
                    break;

                // Nine fields, from name through issuing country.
                case 12:

                    if (!resultTextFormattedList[0].equals("")) {
                        resultTextFormatted += resources.getString(R.string.name) + ": "
                                + resultTextFormattedList[0] + "; ";
                    }

                    if (!resultTextFormattedList[1].equals("")) {
                        resultTextFormatted += resources.getString(R.string.gender) + ": "
                                + resultTextFormattedList[1] + "; ";
                    }

                    if (!resultTextFormattedList[2].equals("")) {
                        resultTextFormatted += resources.getString(R.string.birth_date) + ": "
                                + resultTextFormattedList[2] + "; ";
                    }

                    if (!resultTextFormattedList[3].equals("")) {
                        // The address label is used as is here, without the suffix removal.
                        resultTextFormatted += resources.getString(R.string.address) + ": "
                                + resultTextFormattedList[3] + "; ";
                    }

                    if (!resultTextFormattedList[4].equals("")) {
                        resultTextFormatted += resources.getString(R.string.document_type) + ": "
                                + resultTextFormattedList[4] + "; ";
                    }

                    if (!resultTextFormattedList[5].equals("")) {
                        resultTextFormatted += resources.getString(R.string.license_number) + ": "
                                + resultTextFormattedList[5] + "; ";
                    }

                    if (!resultTextFormattedList[6].equals("")) {
                        resultTextFormatted += resources.getString(R.string.issue_date) + ": "
                                + resultTextFormattedList[6] + "; ";
                    }

                    if (!resultTextFormattedList[7].equals("")) {
                        resultTextFormatted += resources.getString(R.string.expiry_date) + ": "
                                + resultTextFormattedList[7] + "; ";
                    }

                    if (!resultTextFormattedList[8].equals("")) {
                        resultTextFormatted += resources.getString(R.string.issuing_country) + ": "
                                + resultTextFormattedList[8] + "\n";
                    }

                    break;

                // Three pieces; the password is printed exactly as stored.
                case 9:
                    if (!resultTextFormattedList[0].equals("")) {
                        resultTextFormatted += resources.getString(R.string.ssid) + ": "
                                + resultTextFormattedList[0] + "; ";
                    }

                    if (!resultTextFormattedList[1].equals("")) {
                        resultTextFormatted += resources.getString(R.string.password) + ": "
                                + resultTextFormattedList[1] + "; ";
                    }

                    if (!resultTextFormattedList[2].equals("")) {
                        resultTextFormatted += resources.getString(R.string.network_encryption) + ": "
                                + resultTextFormattedList[2] + "\n";
                    }
                    break;

                // Two pieces; with only the latitude present the text ends in "; " and no newline.
                case 10:
                    if (!resultTextFormattedList[0].equals("")) {
                        resultTextFormatted += resources.getString(R.string.latitude) + ": "
                                + resultTextFormattedList[0] + "; ";
                    }

                    if (!resultTextFormattedList[1].equals("")) {
                        resultTextFormatted += resources.getString(R.string.longitude) + ": "
                                + resultTextFormattedList[1] + "\n";
                    }
                    break;

                // Any other type number, including 0 or a negative one, shows the first piece and
                // a newline.
                default:
                    resultTextFormatted = resultTextFormattedList[0] + "\n";
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Replaces any partial text, so callers always get a non-null string.
            resultTextFormatted = "\n";
        }
        return resultTextFormatted;
    }
 }
