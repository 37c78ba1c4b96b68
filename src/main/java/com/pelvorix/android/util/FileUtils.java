package com.pelvorix.android.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class FileUtils {

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    /** The kind of a file by the MIME type of its extension. */
    public static int getFileType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) {
            return TYPE_OTHER;
        }
        if (mime.startsWith("image/")) {
            return TYPE_IMAGE;
        }
        if (mime.startsWith("audio/")) {
            return TYPE_AUDIO;
        }
        return mime.startsWith("video/") ? TYPE_VIDEO : TYPE_OTHER;
    }
}
