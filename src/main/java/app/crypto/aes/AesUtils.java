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
        byte[] bytes = passphrase.getBytes(Charsets.UTF_8);
        this.keyBytes = bytes;
    }

    public final String decrypt(String encrypted) throws Exception {
        // Input is hex with two characters per byte, so "0aff" becomes 0x0a, 0xff. An odd trailing
        // character is ignored, and a non-hex pair throws.
        int l = encrypted.length() / 2;
        byte[] encryptedBytes = new byte[l];

        for(int i = 0; i < l; ++i) {
            int index = i * 2;
            String substr = encrypted.substring(index, index + 2);
            encryptedBytes[i] = (byte)Integer.valueOf(substr, 16).intValue();
        }

        SecretKeySpec skeyspec = new SecretKeySpec(this.keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        // 2 is Cipher.DECRYPT_MODE.
        cipher.init(2, skeyspec);
        byte[] decrypted = cipher.doFinal(encryptedBytes);
        return new String(decrypted, Charsets.UTF_8);
    }
}
