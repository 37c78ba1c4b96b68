/*
 * Holds the input tag sent with the log page intent.
 */
package com.pelvorix.android.ui.floatingwindows;

public class FloatingWindowConstants {
    /** The log page was opened by a tap on the new-file bubble. */
    public static final String INPUT_FLOAT = "float";
}
