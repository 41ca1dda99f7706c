package app.crypto.aes;

import kotlin.text.Charsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES key is the UTF-8 bytes of the passphrase, so it must be 16, 24 or 32 bytes long or init
 * throws.
 */
public class AesUtils {

    public byte[] keyBytes;

    public AesUtils(String passphrase) {
        this.keyBytes = passphrase.getBytes(Charsets.UTF_8);
    }

    public final String decrypt(String encrypted) throws Exception {
        // Input is hex with two characters per byte, so "0aff" becomes 0x0a, 0xff. An odd trailing
        // character is ignored, and a non-hex pair throws.
        int length = encrypted.length() / 2;
        byte[] encryptedBytes = new byte[length];

        for(int i = 0; i < length; ++i) {
            int index = i * 2;
            String substr = encrypted.substring(index, index + 2);
            encryptedBytes[i] = (byte)Integer.valueOf(substr, 16).intValue();
        }

        SecretKeySpec keySpec = new SecretKeySpec(this.keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        byte[] decrypted = cipher.doFinal(encryptedBytes);
        return new String(decrypted, Charsets.UTF_8);
    }
}
