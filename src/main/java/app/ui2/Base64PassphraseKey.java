package app.ui2;

import android.util.Base64;

import app.crypto.aes.AesUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class Base64PassphraseKey extends AesUtils {

	private static String validate(String passphrase) {
		if (passphrase != null) {
			return passphrase;
		}
		Intrinsics.checkNotNullParameter(passphrase, "passphrase");
		throw null;
	}

	/* A wrapped passphrase carries two layers of Base64 between a six-character prefix and a trailing character; otherwise it is used as given. */
	public Base64PassphraseKey(String wrappedPassphrase) {
		// The superclass receives the raw string, while keyBytes is replaced below with the bytes of
		// the unwrapped passphrase.
		super(validate(wrappedPassphrase));
		String passphrase = wrappedPassphrase;
		try {
			// Strips six leading characters and the last one. A string shorter than seven characters
			// throws StringIndexOutOfBoundsException and, like bad Base64, is used as given.
			String inner = wrappedPassphrase.substring(6, StringsKt.getLastIndex(wrappedPassphrase));
			Intrinsics.checkExpressionValueIsNotNull(inner, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
			byte[] onceDecoded = Base64.decode(inner, Base64.URL_SAFE | Base64.NO_PADDING);
			Intrinsics.checkExpressionValueIsNotNull(onceDecoded, "Base64.decode(r, Base64.\u2026DDING or Base64.URL_SAFE)");
			byte[] twiceDecoded = Base64.decode(new String(onceDecoded, Charsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING);
			Intrinsics.checkExpressionValueIsNotNull(twiceDecoded, "Base64.decode(\n         \u202664.URL_SAFE\n            )");
			passphrase = new String(twiceDecoded, Charsets.UTF_8);
		} catch (IllegalArgumentException | IndexOutOfBoundsException unused) {
		}
		byte[] bytes = passphrase.getBytes(Charsets.UTF_8);
		Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
		this.keyBytes = bytes;
	}
}
