/*
 * Picks the reader by checking the file: zip files get ZipArchiveFile, other supported archives
 * get SevenZipArchiveFile, and anything else raises an IOException. No entries are read here; the
 * returned ArchiveFile reads them when it is opened.
 */
package app.common;

import com.pelvorix.android.util.FileUtils;
import com.pelvorix.io.archive.sevenzip.archive.SevenZipArchiveFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * Opens an archive with the library that reads its kind: zip through zip4j, 7z and tar through
 * commons-compress. Each opening reads the file anew, so reload asks for nothing more; only one
 * engine of each kind is served, so the crypto mode (CryptoMode) picks none other.
 */
public class ArchiveOpener {

    public static ArchiveFile open(String path, String charset, boolean reload) throws IOException {
        return open(path, charset, reload, null);
    }

    public static ArchiveFile open(String path, String charset, boolean reload, String cryptoMode) throws IOException {
        // A missing path or a directory fails with FileNotFoundException before any type check.
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        // The zip check comes first, so a zip never reaches the 7z reader.
        if (FileUtils.isZipFile(path)) {
            return new ZipArchiveFile(path, charset);
        }
        if (FileUtils.isSupportedArchive(path)) {
            return new SevenZipArchiveFile(path, charset, null);
        }
        throw new IOException("Not a supported archive: " + path);
    }

    /** props: "charset_name", "reload" ("true"/"false") and "password" (may be null). */
    public static ArchiveFile openWithOptions(String path, HashMap<String, String> props, String cryptoMode)
            throws IOException {
        ArchiveFile archive = open(path, props.get("charset_name"), "true".equals(props.get("reload")), cryptoMode);
        // The password is set after the archive is created. A null password leaves the archive to
        // ask the extract task for one.
        archive.setPassword(props.get("password"));
        return archive;
    }
}
