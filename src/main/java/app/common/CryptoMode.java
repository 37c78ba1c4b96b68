package app.common;

/**
 * Engines an archive may be opened with when its usual one lacks the cipher.
 */
public class CryptoMode {

    /** The 7-Zip engine (see SevenZipSupport). */
    public static final String SEVEN_ZIP = "7z";
}
