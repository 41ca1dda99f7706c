package unnamed;

import app.activityresult.ResultEvent;

import f.h_2;
import f.d.a.b_2;
import f.d.a.c_2;
import f.d.b.e_2;
import f.d.b.f_2;

/**
 * All four kinds behave the same way. A non-null result passes its resultCode and data to
 * callback, and h_2.a is always returned.
 */
public final class ResultHandlerFunction extends f_2 implements b_2 {
    @Override
    public final Object a(final Object it) {
        // Kinds outside 0 to 3 throw NullPointerException.
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        throw null;
                    }
                    ResultEvent result = (ResultEvent) it;
                    // A null result never reaches the callback; it ends in an exception.
                    if (result == null) {
                        e_2.a("result");
                        throw null;
                    }
                    c_2 function2 = (c_2) this.callback;
                    // callback may be null. In that case the result is dropped and h_2.a is still
                    // returned.
                    if (function2 != null) {
                        h_2 noParams = (h_2) function2.a(result.resultCode, result.data);
                    }
                    return h_2.a;
                }
                ResultEvent result = (ResultEvent) it;
                if (result == null) {
                    e_2.a("result");
                    throw null;
                }
                c_2 function2 = (c_2) this.callback;
                if (function2 != null) {
                    h_2 noParams = (h_2) function2.a(result.resultCode, result.data);
                }
                return h_2.a;
            }
            ResultEvent result = (ResultEvent) it;
            if (result == null) {
                e_2.a("result");
                throw null;
            }
            c_2 function2 = (c_2) this.callback;
            if (function2 != null) {
                h_2 noParams = (h_2) function2.a(result.resultCode, result.data);
            }
            return h_2.a;
        }
        ResultEvent result = (ResultEvent) it;
        if (result == null) {
            e_2.a("result");
            throw null;
        }
        c_2 function2 = (c_2) this.callback;
        if (function2 != null) {
            h_2 noParams = (h_2) function2.a(result.resultCode, result.data);
        }
        return h_2.a;
    }

    public final int kind;

    public final Object callback;

    public ResultHandlerFunction(int kind, Object callback) {
        super(1);
        this.kind = kind;
        this.callback = callback;
    }
}
