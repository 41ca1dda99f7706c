/*
 * Immutable holder for the result code and the returned data Intent of one activity result, built
 * by the dispatcher.
 */
package app.activityresult;

import android.content.Intent;

public class ResultEvent {

    public final Intent data;

    public final int resultCode;

    public ResultEvent(ResultDispatcher resultDispatcher,
                       int requestCode,
                       int resultCode,
                       Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
