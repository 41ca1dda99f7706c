/*
 * Collects handlers and callbacks and routes a single activity result to them by result code. OK
 * results go first to each OK handler and then to each callback's onSucceeded. Canceled results go
 * to each cancel handler and then to onCanceled. Any other result code reaches no one. Each list
 * is walked in the order it was filled.
 */
package app.activityresult;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.activityresult.callback.CanceledResultHandler;
import app.activityresult.callback.OkResultHandler;
import app.activityresult.callback.ResultCallback;
import app.activityresult.function.CanceledResultFunction;
import app.activityresult.function.OkResultFunction;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ResultDispatcher {

  public final Reference<FragmentActivity>
          activityRef;

  public final ActivityResultFragment.ResultListener resultListener;

  /**
   * These callbacks receive both onSucceeded and onCanceled.
   */
  public final List<ResultCallback>
          resultCallbacks = new ArrayList();

  public final List<OkResultHandler>
          okHandlers = new ArrayList();
  public final List<CanceledResultHandler> cancelHandlers = new ArrayList();
  
  /**
   * A null handler is skipped, and returning this lets calls be chained.
   */
  public ResultDispatcher addCancelHandler(CanceledResultHandler handler) {
    if (handler != null) {
      cancelHandlers.add(handler);
    }
    return this;
  }

  public ResultDispatcher(FragmentActivity activity) {
    // The adapter wraps this dispatcher, and the fragment reaches dispatchResult through it.
    resultListener = new ResultListenerAdapter(this);
    if (activity != null) {
      activityRef = new WeakReference<FragmentActivity>(activity);
    } else {
      activityRef = new WeakReference(null);
    }
  }

  public final void dispatchResult(int requestCode, int resultCode, Intent data) {

    // One event object is shared by every receiver of this result.
    ResultEvent event = new ResultEvent(this, requestCode, resultCode, data);

    if (resultCode == Activity.RESULT_OK) {
      // Each OK handler must be an OkResultFunction, or the cast throws ClassCastException before
      // any callback runs.
      for (OkResultHandler handler : okHandlers) {
        ((OkResultFunction) handler).function.invoke(event);
      }
      for (ResultCallback callback : resultCallbacks) {
        callback.onSucceeded(event);
      }

    } else if (resultCode == Activity.RESULT_CANCELED) {

      // Each cancel handler must be a CanceledResultFunction for the cast to succeed.
      for (CanceledResultHandler cancelHandler : cancelHandlers) {

        ((CanceledResultFunction) cancelHandler).function.invoke(event);
      }
      for (ResultCallback callback : resultCallbacks) {

        callback.onCanceled(event);
      }
    }
  }

}
