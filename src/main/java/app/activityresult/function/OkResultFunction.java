package app.activityresult.function;

import app.activityresult.callback.OkResultHandler;

import kotlin.jvm.functions.Function1;

/**
 * Runs its function with the ResultEvent of an OK result.
 */
public final class OkResultFunction implements OkResultHandler {
    public final Function1 function;

    /**
     * Function1 is raw, so the argument and return types are not checked when compiling.
     */
    public OkResultFunction(Function1 function) {
        this.function = function;
    }
}
