/*
 * Click handler for a choice in a dialog: it passes the stored State to onSelected and then
 * dismisses the dialog. The callback runs first, so it is invoked while the dialog is still
 * showing.
 */
package app.ui2;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function1;

import plate.lookup.us.State;

public final class DialogActionListener implements View.OnClickListener {
	public final State state;
	public final AlertDialog dialog;
	public final Function1 onSelected;

	public DialogActionListener(TextView textView, State state, Activity activity, AlertDialog alertDialog, Function1 onSelected, LinearLayout linearLayout) {
		this.state = state;
		this.dialog = alertDialog;
		this.onSelected = onSelected;
	}

	@Override
	public final void onClick(View view) {
		this.onSelected.invoke(this.state);
		this.dialog.dismiss();
	}
}
