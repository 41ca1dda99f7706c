/*
 * Links the fragment's listener to a dispatcher, through which the fragment delivers results.
 */
package app.activityresult;

public class ResultListenerAdapter implements ActivityResultFragment.ResultListener {

    public final ResultDispatcher dispatcher;

    public ResultListenerAdapter(ResultDispatcher resultDispatcher) {
        dispatcher = resultDispatcher;
    }

}
