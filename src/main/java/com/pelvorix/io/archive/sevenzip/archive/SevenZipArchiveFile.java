/*
 * Lists and extracts the entries of a 7z or tar archive for the shared archive base, choosing the
 * reader from the path's type on every call. listEntries passes each entry's name, kind, size,
 * time and encryption flag to addEntry. readEntries streams each entry the caller asked for to its
 * mapped target path and checks for a stop as it goes. For 7z, a missing password is requested
 * through ensurePassword before extraction, and other read errors are handed to failure along with
 * the archive's encryption state.
 */
package com.pelvorix.io.archive.sevenzip.archive;

import com.pelvorix.android.util.FileUtils;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorStreamFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import app.common.ArchiveFile;
import app.common.ExtractTask;

/**
 * A 7z archive, or a tar (plain, gzip, bzip2 or xz), read through commons-compress; 7z entries
 * encrypted with AES are read with the password.
 */
public class SevenZipArchiveFile extends ArchiveFile {

    public SevenZipArchiveFile(String path, String charset, String password) {
        super(path, charset);
        this.password = password;
    }

    /** Whether a served library reads this kind of archive. */
    public boolean isSupported() {
        return FileUtils.isSupportedArchive(path);
    }

    private boolean isSevenZip() {
        return FileUtils.isSevenZipFile(path);
    }

    private SevenZFile openSevenZip() throws IOException {
        SevenZFile.Builder builder = SevenZFile.builder().setFile(path);
        if (password != null) {
            builder.setPassword(password.toCharArray());
        }
        return builder.get();
    }

    private TarArchiveInputStream openTar() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            in = new CompressorStreamFactory().createCompressorInputStream(in);
        } catch (CompressorException e) {
            // Not compressed: a plain tar.
        }
        // The charset decodes the entry names stored in the tar headers.
        return new TarArchiveInputStream(in, charset);
    }

    private static boolean isEncrypted(SevenZArchiveEntry entry) {
        if (entry.getContentMethods() != null) {
            for (SevenZMethodConfiguration method : entry.getContentMethods()) {
                // An entry counts as encrypted when any step of its coder chain is AES, whatever
                // compression comes with it.
                if (method.getMethod() == SevenZMethod.AES256SHA256) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A 7z archive whose names are encrypted cannot be listed without the password. */
    @Override
    public boolean isEncrypted() throws IOException {
        try {
            return super.isEncrypted();
        } catch (PasswordRequiredException e) {
            return true;
        }
    }

    @Override
    protected void listEntries() throws IOException {
        if (isSevenZip()) {
            try (SevenZFile archive = openSevenZip()) {
                for (SevenZArchiveEntry entry : archive.getEntries()) {
                    addEntry(entry.getName(), entry.isDirectory(), entry.getSize(),
                            entry.getHasLastModifiedDate() ? entry.getLastModifiedTime().toMillis() : 0,
                            isEncrypted(entry));
                }
            } catch (IOException e) {
                // PasswordRequiredException passes up unchanged so the caller can ask for a
                // password; any other failure is wrapped by failure with true.
                throw e instanceof PasswordRequiredException ? e : failure(e, true);
            }
            return;
        }
        try (TarArchiveInputStream tar = openTar()) {
            TarArchiveEntry entry;
            while ((entry = tar.getNextEntry()) != null) {
                // Tar entries are always reported as not encrypted.
                addEntry(entry.getName(), entry.isDirectory(), entry.getSize(),
                        entry.getModTime().getTime(), false);
            }
        }
    }

    @Override
    protected void readEntries(Map<String, String> targets, ExtractTask task) throws IOException {
        if (isSevenZip()) {
            // When a 7z has no password and turns out to be encrypted, ensurePassword must succeed
            // first; if it returns false, the method returns without writing anything.
            if (password == null && isEncrypted() && !ensurePassword(task)) {
                return;
            }
            try (SevenZFile archive = openSevenZip()) {
                for (SevenZArchiveEntry entry : archive.getEntries()) {
                    // The entry name is normalized before the lookup, and the same normalized name
                    // is passed to writeEntry; folders are never written.
                    String target = targets.get(normalize(entry.getName()));
                    // The stop check runs per entry, so after a stop the loop still walks the
                    // remaining entries but writes none of them.
                    if (target != null && !entry.isDirectory() && !isStopped(task)) {
                        writeEntry(archive.getInputStream(entry), normalize(entry.getName()), target, task);
                    }
                }
            } catch (IOException e) {
                // An error whose message names a wrong password passes up unchanged; any other
                // error is wrapped, and isEncrypted is asked again to give failure the archive's
                // state.
                throw e.getMessage() != null && e.getMessage().contains("WRONG PASSWORD") ? e : failure(e, isEncrypted());
            }
            return;
        }
        try (TarArchiveInputStream tar = openTar()) {
            TarArchiveEntry entry;
            // For tar, the stop check ends the loop itself, and writeEntry reads straight from the
            // tar stream, which yields only the current entry's bytes until getNextEntry moves on.
            while ((entry = tar.getNextEntry()) != null && !isStopped(task)) {
                String target = targets.get(normalize(entry.getName()));
                if (target != null && !entry.isDirectory()) {
                    writeEntry(tar, normalize(entry.getName()), target, task);
                }
            }
        }
    }
}
