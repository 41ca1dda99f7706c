/*
 * Stand-in for the image picker library the app calls (not served): takes the chooser's answer for
 * a request that may use either source.
 */
package d.common.media.picker;

import android.app.Activity;

import d.common.media.picker.callback.DialogCallback;
import d.common.media.picker.source.ImageSource;

import kotlin.jvm.functions.Function2;

public final class ActionDelegate implements DialogCallback {
    private final ImageFileResolver.Request request;
    private final Function2 callback;

    public ActionDelegate(ImageFileResolver.Request request, Function2 callback) {
        this.request = request;
        this.callback = callback;
    }

    /** Starts the request with the chosen source. */
    public void pick(ImageSource source) {
        request.kind = source;
        request.start(callback);
    }

    /** The chooser was closed without a choice: the caller gets a cancelled result. */
    public void onResult(Object result) {
        callback.invoke(Activity.RESULT_CANCELED, null);
    }
}
