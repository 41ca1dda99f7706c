/*
 * Cancel listener that reports cancellation as a null result through onResult. The stored callback
 * is cast to ActionDelegate, so any other DialogCallback type throws ClassCastException.
 */
package app.util;

import android.content.DialogInterface;

import d.common.media.picker.ActionDelegate;
import d.common.media.picker.callback.DialogCallback;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
	public final DialogCallback callback;

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		((ActionDelegate) this.callback).onResult(null);
	}

	public DialogCancelListener(DialogCallback callback) {
		this.callback = callback;
	}
}
