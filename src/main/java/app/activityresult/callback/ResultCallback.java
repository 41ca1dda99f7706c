/*
 * Callback told of OK results through onSucceeded and of canceled ones through onCanceled.
 */
package app.activityresult.callback;

import app.activityresult.ResultEvent;

public interface ResultCallback {
    void onSucceeded(ResultEvent event);
    void onCanceled(ResultEvent event);
}
