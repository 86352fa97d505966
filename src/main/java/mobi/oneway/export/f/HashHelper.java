/*
 * Computes MD5 digests as hex text. hashFile reads the whole file into one array sized by its
 * length and hands the bytes to hashBytes, which digests them and formats the result.
 */
package mobi.oneway.export.f;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest of a plugin file or download, in hex (the server's hash, upper-case).
 */
public class HashHelper {
    private HashHelper() {
    }

    public static String hashFile(File file) throws IOException {
        // readFully fills the array exactly, so a file shorter than its reported length fails with
        // an exception instead of hashing a partly filled array.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return hashBytes(data);
    }

    public static String hashBytes(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x writes two hex digits per byte, keeping leading zeros (byte 0x0a becomes
                // "0a"), so the 16 digest bytes always give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard JDK algorithm, so this only rethrows unchecked and callers need
            // not declare the exception.
            throw new IllegalStateException(e);
        }
    }
}
