/*
 * Click listener that reports a null result through onResult for any button, ignoring which. The
 * stored callback is cast to ActionDelegate, so any other DialogCallback type throws
 * ClassCastException.
 */
package app.util;

import android.content.DialogInterface;

import d.common.media.picker.ActionDelegate;
import d.common.media.picker.callback.DialogCallback;

public final class DialogClickListener implements DialogInterface.OnClickListener {
	public final DialogCallback callback;

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		((ActionDelegate) this.callback).onResult(null);
	}

	public DialogClickListener(DialogCallback callback) {
		this.callback = callback;
	}
}
