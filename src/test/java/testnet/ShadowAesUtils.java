package testnet;

import app.crypto.aes.AesUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The app's key can't decrypt its hidden values in this build, so a lookup can't be built with it.
 * Tests that run a lookup use this shadow (with {@code @Config(shadows = ShadowAesUtils.class,
 * instrumentedPackages = "app.crypto.aes")}): each hidden value becomes a test address made from its
 * first hex digits, with one {@code %s} slot, which the test network answers. No hidden text is read.
 */
@Implements(AesUtils.class)
public class ShadowAesUtils {
    @Implementation
    public final String decrypt(String encrypted) {
        return "http://lookup.test/" + encrypted.substring(0, 8).toLowerCase() + "/%s";
    }
}
