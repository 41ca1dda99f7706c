package app.activityresult.function;

import app.activityresult.callback.CanceledResultHandler;

import kotlin.jvm.functions.Function1;

/**
 * Runs its function with the ResultEvent of a cancelled result.
 */
public final class CanceledResultFunction implements CanceledResultHandler {
    public final Function1 function;

    /**
     * Function1 is raw, so the argument and return types are not checked when compiling.
     */
    public CanceledResultFunction(Function1 function) {
        this.function = function;
    }
}
