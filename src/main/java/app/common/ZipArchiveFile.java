/*
 * Lists and extracts a zip archive with zip4j. Each call opens the archive afresh with the current
 * password and charset and closes it when done. Extraction walks every header, writes only entries
 * named in the target map and asks for a password the first time an encrypted entry needs one. It
 * checks for a stop before each entry.
 */
package app.common;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * A zip archive, read through zip4j, which also reads encrypted entries (ZipCrypto and AES).
 */
public class ZipArchiveFile extends ArchiveFile {

    public ZipArchiveFile(String path, String charset) {
        super(path, charset);
    }

    private ZipFile openZip() {
        // The password comes from the shared password field, which may be null for an unencrypted
        // archive.
        ZipFile zip = new ZipFile(path, password == null ? null : password.toCharArray());
        // Names flagged as UTF-8 are read so whatever the charset.
        if (charset != null && Charset.isSupported(charset)) {
            // An unknown or missing charset leaves zip4j's own default.
            zip.setCharset(Charset.forName(charset));
        }
        return zip;
    }

    @Override
    protected void listEntries() throws IOException {
        try (ZipFile zip = openZip()) {
            for (FileHeader header : zip.getFileHeaders()) {
                // Records every header, folders included, with its size, time and encryption flag.
                addEntry(header.getFileName(), header.isDirectory(), header.getUncompressedSize(),
                        header.getLastModifiedTimeEpoch(), header.isEncrypted());
            }
        }
    }

    @Override
    protected void readEntries(Map<String, String> targets, ExtractTask task) throws IOException {
        try (ZipFile zip = openZip()) {
            for (FileHeader header : zip.getFileHeaders()) {
                // Targets are keyed by the normalized entry name, so a header's raw name must go
                // through the same normalize before lookup.
                String entryPath = normalize(header.getFileName());
                String target = targets.get(entryPath);
                // Folders and entries not asked for are skipped before any stop check or password
                // prompt.
                if (target == null || header.isDirectory()) {
                    continue;
                }
                // Checked once per entry written, so a stop takes effect between files, not inside
                // one.
                if (isStopped(task)) {
                    return;
                }
                if (header.isEncrypted() && password == null) {
                    // The password is requested once, at the first encrypted entry; when the
                    // request fails, extraction ends with the remaining entries left unwritten.
                    if (!ensurePassword(task)) {
                        return;
                    }
                    // Set on the open archive as well, since it was opened before a password
                    // existed.
                    zip.setPassword(password.toCharArray());
                }
                InputStream in;
                try {
                    in = zip.getInputStream(header);
                } catch (IOException e) {
                    // Opening the entry's data is where zip4j reports a wrong password, so the
                    // error is passed through failure with the entry's encryption flag.
                    throw failure(e, header.isEncrypted());
                }
                // Each entry's stream closes after it is written, before the next header is read.
                try (InputStream data = in) {
                    writeEntry(data, entryPath, target, task);
                }
            }
        }
    }
}
