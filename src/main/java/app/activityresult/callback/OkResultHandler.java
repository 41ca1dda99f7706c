/*
 * Marker for OK-result handlers; dispatch casts each to OkResultFunction.
 */
package app.activityresult.callback;

public interface OkResultHandler {
}
