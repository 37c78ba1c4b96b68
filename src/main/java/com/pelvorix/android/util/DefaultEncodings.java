/*
 * A fixed list of charset names offered for the names of entries in an archive, with the first one
 * as the default.
 */
package com.pelvorix.android.util;

/**
 * The charsets offered for the names in an archive; the first is the default.
 */
public class DefaultEncodings {

    public static final String[] ENCODINGS = {
            "UTF-8", "GBK", "Big5", "Shift_JIS", "EUC-KR", "windows-1251", "ISO-8859-1"
    };

    public static String getDefault() {
        // The default is whatever name comes first, so reordering ENCODINGS changes it.
        return ENCODINGS[0];
    }
}
