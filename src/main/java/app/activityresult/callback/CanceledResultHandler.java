package app.activityresult.callback;

/**
 * Declares nothing; ResultDispatcher casts each entry to CanceledResultFunction before use.
 */
public interface CanceledResultHandler {
}
