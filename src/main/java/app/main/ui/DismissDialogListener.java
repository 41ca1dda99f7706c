/*
 * A shared, stateless dialog button listener that dismisses whichever dialog it is attached to,
 * whatever button was pressed.
 */
package app.main.ui;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
   public static final DismissDialogListener instance;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }

   static {
      instance = new DismissDialogListener();
   }
}
