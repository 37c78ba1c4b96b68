/*
 * Password encryption of single files. Each call derives 48 bytes by PBKDF2 from the password and
 * a fresh random salt: the first 32 form the AES key, and the last 16 are stored in plain so
 * decrypt can reject a wrong password before it writes any output. On disk the file holds a 4-byte
 * MAGIC, 16 bytes of salt, 16 bytes of IV and 16 check bytes, followed by the CBC body with the
 * original name (writeUTF) and then the raw content. Both directions write beside the source and
 * delete the source only after the output is closed.
 */
package com.pelvorix.android.pop.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a file with a password into "<name>.eslock" (or a random name when the name is to be
 * hidden too) and back. The file holds a header, a check of the key and then, encrypted with
 * AES, the original name and content.
 */
public class FileEncryptor {

    public static final String EXTENSION = ".eslock";
    private static final int MAGIC = 0x45534c31;
    /**
     * PBKDF2 rounds; decrypt derives with the same count, so changing it makes files written with
     * the old count unreadable.
     */
    private static final int ITERATIONS = 10000;

    public static class WrongPasswordException extends GeneralSecurityException {
    }

    /** Writes the encrypted file beside the source, deletes the source and returns the new file. */
    public static File encrypt(File source, String password, boolean encryptName)
            throws IOException, GeneralSecurityException {
        // A new salt and IV on every call, so the same file and password never give the same
        // output.
        byte[] salt = new byte[16];
        byte[] iv = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        random.nextBytes(iv);
        byte[] key = deriveKey(password, salt);
        // With encryptName the visible name is the 32 hex characters of a random UUID; the real
        // name still travels inside the encrypted body.
        String name = encryptName ? UUID.randomUUID().toString().replace("-", "") : source.getName();
        // uniqueFile keeps an existing file of the same name from being overwritten.
        File target = FileOperationUtils.uniqueFile(source.getParentFile(), name + EXTENSION);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(target))) {
            out.writeInt(MAGIC);
            out.write(salt);
            out.write(iv);
            out.write(check(key));
            DataOutputStream body = new DataOutputStream(new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, key, iv)));
            body.writeUTF(source.getName());
            try (InputStream in = new FileInputStream(source)) {
                copy(in, body);
            }
            // Closing writes the final padded block and also closes out; without it the file would
            // end short and fail to decrypt.
            body.close();
        }
        // Reached only when nothing above threw, so a failed encryption leaves the source in
        // place.
        source.delete();
        return target;
    }

    /** Restores the original file beside the encrypted one, deletes that and returns the result. */
    public static File decrypt(File source, String password) throws IOException, GeneralSecurityException {
        File target;
        try (DataInputStream in = new DataInputStream(new FileInputStream(source))) {
            // The magic int is read first, so a file of another kind fails with an IOException and
            // not with a password error.
            if (in.readInt() != MAGIC) {
                throw new IOException("Not an encrypted file: " + source);
            }
            byte[] salt = new byte[16];
            byte[] iv = new byte[16];
            byte[] check = new byte[16];
            in.readFully(salt);
            in.readFully(iv);
            in.readFully(check);
            byte[] key = deriveKey(password, salt);
            // The stored check must equal the last 16 derived bytes; MessageDigest.isEqual
            // compares every byte.
            if (!MessageDigest.isEqual(check, check(key))) {
                throw new WrongPasswordException();
            }
            DataInputStream body = new DataInputStream(new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, key, iv)));
            // The name comes from the decrypted body and is made unique in the encrypted file's
            // folder.
            target = FileOperationUtils.uniqueFile(source.getParentFile(), body.readUTF());
            try (OutputStream out = new FileOutputStream(target)) {
                copy(body, out);
            }
        }
        source.delete();
        return target;
    }

    /** 48 bytes from the password: a 32-byte AES key and 16 bytes that only check it. */
    private static byte[] deriveKey(String password, byte[] salt) throws GeneralSecurityException {
        // 48 * 8 = 384 bits, since PBEKeySpec takes the key length in bits.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 48 * 8);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    }

    private static byte[] check(byte[] key) {
        return Arrays.copyOfRange(key, 32, 48);
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Only bytes 0 to 31 are used, which makes an AES-256 key.
        cipher.init(mode, new SecretKeySpec(key, 0, 32, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
