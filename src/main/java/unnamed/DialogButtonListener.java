/*
 * Handles a dialog button press by the kind chosen at construction. Kind 0 always invokes the
 * callback. Kind 1 invokes the callback if there is one and otherwise just dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            Function0 action = (Function0) callback;
            if (action != null) {
                action.invoke();
                return;
            }
            // With no callback the button still closes the dialog instead of doing nothing.
            dialog.dismiss();
            return;
        }
        ((Function0) callback).invoke();
    }

    public final int kind;

    public final Object callback;

    public DialogButtonListener(int kind, Object callback) {
        this.kind = kind;
        this.callback = callback;
    }
}
