package app.ui2;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache keys for picked images: the MD5 of the file's bytes, so the same picture gives the same
 * key whatever file it was copied to.
 */
public final class FileKeys {

    public static String keyFor(File file) throws IOException {
        try {
            // The whole file is read into memory at once.
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            // Signum 1 keeps the number non-negative, and %032x restores the leading zeros that
            // BigInteger drops, so 16 bytes always give 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform; this failure would surface as an
            // IOException, like a read error.
            throw new IOException(e);
        }
    }
}
