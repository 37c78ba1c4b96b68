/*
 * Wraps an APK path as a file entry named by the app's label, with its size and time read from the
 * file when the entry is built.
 */
package app.common;

import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileType;

import java.io.File;

/**
 * An installed app as a file: its APK, named by the app's label.
 */
public class ApkFileItem extends FileEntry {

    public ApkFileItem(String apkPath, String label) {
        super(apkPath, label, FileType.FILE);
        File apk = new File(apkPath);
        length = apk.length();
        lastModified = apk.lastModified();
    }
}
