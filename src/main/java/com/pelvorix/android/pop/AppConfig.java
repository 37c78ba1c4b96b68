package com.pelvorix.android.pop;

import java.io.File;

public class AppConfig {

    /** Where archive entries are extracted to be opened; on Android java.io.tmpdir is the app's cache. */
    public static final String TEMP_PATH = new File(System.getProperty("java.io.tmpdir"), "archive").getPath();
}
