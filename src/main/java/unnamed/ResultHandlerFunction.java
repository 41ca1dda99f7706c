/*
 * Each ResultEvent passed to invoke is unpacked into its resultCode and data, which are handed to
 * a Function2 callback. This lets a two-argument result handler be registered where a one-argument
 * Kotlin function is expected. Kind is set at construction and selects the branch; a value outside
 * 0 to 3 throws a NullPointerException.
 */
package unnamed;

import app.activityresult.ResultEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * All four kinds behave the same way. A non-null result passes its resultCode and data to
 * callback, and Unit.INSTANCE is always returned.
 */
public final class ResultHandlerFunction extends Lambda implements Function1 {
    @Override
    public final Object invoke(final Object it) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        throw null;
                    }
                    // The cast throws ClassCastException if the argument is not a ResultEvent,
                    // before the null check runs.
                    ResultEvent result = (ResultEvent) it;
                    if (result == null) {
                        // A null event fails Kotlin's parameter check, so the callback never sees
                        // a missing result.
                        Intrinsics.checkNotNullParameter(result, "result");
                        throw null;
                    }
                    // The callback is cast to Function2 on every call, so a callback of the wrong
                    // type fails here at invoke time, not at construction.
                    Function2 onResult = (Function2) this.callback;
                    // callback may be null. In that case the result is dropped and Unit.INSTANCE is still
                    // returned.
                    if (onResult != null) {
                        onResult.invoke(result.resultCode, result.data);
                    }
                    return Unit.INSTANCE;
                }
                ResultEvent result = (ResultEvent) it;
                if (result == null) {
                    Intrinsics.checkNotNullParameter(result, "result");
                    throw null;
                }
                Function2 onResult = (Function2) this.callback;
                if (onResult != null) {
                    onResult.invoke(result.resultCode, result.data);
                }
                return Unit.INSTANCE;
            }
            ResultEvent result = (ResultEvent) it;
            if (result == null) {
                Intrinsics.checkNotNullParameter(result, "result");
                throw null;
            }
            Function2 onResult = (Function2) this.callback;
            if (onResult != null) {
                onResult.invoke(result.resultCode, result.data);
            }
            return Unit.INSTANCE;
        }
        ResultEvent result = (ResultEvent) it;
        if (result == null) {
            Intrinsics.checkNotNullParameter(result, "result");
            throw null;
        }
        Function2 onResult = (Function2) this.callback;
        if (onResult != null) {
            onResult.invoke(result.resultCode, result.data);
        }
        return Unit.INSTANCE;
    }

    /**
     * Only picks a branch in invoke, so choosing 0, 1, 2 or 3 does not change what the caller gets
     * back.
     */
    public final int kind;

    /**
     * May be null. Each branch checks for null before calling it.
     */
    public final Object callback;

    public ResultHandlerFunction(int kind, Object callback) {
        // Arity 1 tells the Kotlin Lambda base class that this function takes one argument,
        // matching Function1.
        super(1);
        this.kind = kind;
        this.callback = callback;
    }
}
