/*
 * Provides two shared Function1 string mappers, chosen by kind, for callers that need a String
 * transform as a Kotlin function value.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class StringTrimFunction extends Lambda implements Function1 {
    /**
     * TRIM returns the input without leading and trailing whitespace. PASS_THROUGH returns the input unchanged.
     */
    public static final StringTrimFunction TRIM = new StringTrimFunction(0);
    public static final StringTrimFunction PASS_THROUGH = new StringTrimFunction(1);
    /**
     * 0 for TRIM and 1 for PASS_THROUGH. The constructor is public, so other values can exist and
     * would throw on invoke.
     */
    public final int kind;

    @Override
    public final Object invoke(final Object o) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            String s = (String) o;
            if (s == null) {
                // Null input fails Kotlin's parameter check in both modes rather than being passed
                // through.
                Intrinsics.checkNotNullParameter(s, "s");
                throw null;
            } else {
                return s;
            }
        }
        String it = (String) o;
        if (it == null) {
            Intrinsics.checkNotNullParameter(it, "it");
            throw null;
        } else {
            // StringsKt.trim returns a CharSequence, so toString turns it back into a String. For
            // example, "  AB 12 " becomes "AB 12".
            return StringsKt.trim(it).toString();
        }
    }

    public StringTrimFunction(int kind) {
        // Arity 1 for the Kotlin Lambda base class, matching Function1.
        super(1);
        this.kind = kind;
    }
}
