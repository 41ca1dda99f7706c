package app.crypto.aes

import android.util.Base64
import app.ui2.Base64PassphraseKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class AesUtilsTest {
    private val passphrase = "0123456789abcdef"

    private fun encryptHex(text: String): String {
        // The bare "AES" name uses the provider's default mode and padding; the 16-character
        // passphrase gives a 16-byte key, which is AES-128.
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(passphrase.toByteArray(), "AES"))
        // Lowercase hex, two digits per byte, the form AesUtils.decrypt reads.
        return cipher.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    @Test
    fun decryptsHexWithThePassphrase() {
        assertEquals("made by the test", AesUtils(passphrase).decrypt(encryptHex("made by the test")))
    }

    @Test
    fun wrappedPassphraseIsUnwrappedTwice() {
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        val inner = Base64.encodeToString(passphrase.toByteArray(), flags)
        // Text is added on both sides of a passphrase that is Base64 encoded twice; the key must
        // strip it and decode twice.
        val wrapped = "prefix" + Base64.encodeToString(inner.toByteArray(), flags) + "z"
        assertEquals("made by the test", Base64PassphraseKey(wrapped).decrypt(encryptHex("made by the test")))
        // Too short to hold a wrapping: used as given.
        assertEquals("short", String(Base64PassphraseKey("short").keyBytes))
    }
}
