package unnamed;

import f.d.a.b_2;
import f.d.b.e_2;
import f.d.b.f_2;
import f.i.p;

public final class StringTrimFunction extends f_2 implements b_2 {
    /**
     * TRIM returns the text of p.c(it). PASS_THROUGH returns the input unchanged.
     */
    public static final StringTrimFunction TRIM = new StringTrimFunction(0);
    public static final StringTrimFunction PASS_THROUGH = new StringTrimFunction(1);
    public final int kind;

    @Override
    public final Object a(final Object o) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            String s = (String) o;
            // A null input never returns a value. Both kinds end in an exception.
            if (s == null) {
                e_2.a("s");
                throw null;
            } else {
                return s;
            }
        }
        String it = (String) o;
        if (it == null) {
            e_2.a("it");
            throw null;
        } else {
            return p.c(it).toString();
        }
    }

    public StringTrimFunction(int kind) {
        super(1);
        this.kind = kind;
    }
}
