package app.ui2;

import android.util.Base64;

import app.crypto.aes.AesUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class Base64PassphraseKey extends AesUtils {

	private static String validate(String str) {
		if (str != null) {
			return str;
		}
		Intrinsics.checkNotNullParameter(str, "passphrase");
		throw null;
	}

	/* A wrapped passphrase carries two layers of Base64 between a six-character prefix and a trailing character; otherwise it is used as given. */
	public Base64PassphraseKey(String str) {
		// The superclass receives the raw string, while keyBytes is replaced below with the bytes of
		// the unwrapped passphrase.
		super(validate(str));
		String passphrase = str;
		try {
			// Strips six leading characters and the last one. A string shorter than seven characters
			// throws StringIndexOutOfBoundsException and, like bad Base64, is used as given.
			String substring = str.substring(6, StringsKt.getLastIndex(str));
			Intrinsics.checkExpressionValueIsNotNull(substring, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
			// Flag 9 is URL_SAFE combined with NO_PADDING.
			byte[] decode = Base64.decode(substring, 9);
			Intrinsics.checkExpressionValueIsNotNull(decode, "Base64.decode(r, Base64.\u2026DDING or Base64.URL_SAFE)");
			byte[] decode2 = Base64.decode(new String(decode, Charsets.UTF_8), 9);
			Intrinsics.checkExpressionValueIsNotNull(decode2, "Base64.decode(\n         \u202664.URL_SAFE\n            )");
			passphrase = new String(decode2, Charsets.UTF_8);
		} catch (IllegalArgumentException | IndexOutOfBoundsException unused) {
		}
		byte[] bytes = passphrase.getBytes(Charsets.UTF_8);
		Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
		this.keyBytes = bytes;
	}
}
