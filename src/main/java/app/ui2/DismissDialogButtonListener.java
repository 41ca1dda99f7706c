/*
 * Shared stateless listener whose only action is to dismiss the dialog, whichever button was
 * pressed.
 */
package app.ui2;

import android.content.DialogInterface;

public final class DismissDialogButtonListener implements DialogInterface.OnClickListener {
	public static final DismissDialogButtonListener INSTANCE = new DismissDialogButtonListener();

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
	}
}
