/*
 * Two-letter codes of the six offered languages, kept as strings for storing and comparing.
 */
package constants;

public class LanguageCode {
    public static final String ENGLISH = "en";
    public static final String HINDI = "hi";
    public static final String MARATHI = "mr";
    public static final String TAMIL = "ta";
    public static final String TELUGU = "te";
    public static final String FRENCH = "fr";
}
