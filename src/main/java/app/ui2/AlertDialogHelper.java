/*
 * Builds and shows one alert dialog per call, using the aboutDialog style, centered, with the
 * launcher icon, and not closed by touches outside it. The positive button is either a yes button
 * that runs onYes through DialogButtonListener or, when onYes is null, an OK button that only
 * dismisses. showAlertWithDefaults turns a bit mask into null or false values for the optional
 * arguments, then delegates to showAlert.
 */
package app.ui2;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.talrinor.platenumber.unofficial.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import unnamed.DialogButtonListener;

public final class AlertDialogHelper {
	public static final AlertDialogHelper INSTANCE = new AlertDialogHelper();

	/**
	 * A null activity, title or message fails the Kotlin parameter check and throws before any
	 * dialog is built.
	 */
	public final void showAlert(Activity activity, String title, String message, Function0<Unit> onYes, boolean withNegative, Function0<Unit> onNo) {
		if (activity == null) {
			Intrinsics.checkNotNullParameter(activity, "activity");
			throw null;
		} else if (title == null) {
			Intrinsics.checkNotNullParameter(title, "title");
			throw null;
		} else if (message == null) {
			Intrinsics.checkNotNullParameter(message, "message");
			throw null;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.aboutDialog);
			AlertDialog alertDialog = builder.create();
			Intrinsics.checkExpressionValueIsNotNull(alertDialog, "alertDialog");
			Window window = alertDialog.getWindow();
			// The window can be null, so gravity is set only when both the window and its
			// attributes exist.
			WindowManager.LayoutParams attributes = window != null ? window.getAttributes() : null;
			if (attributes != null) {
				attributes.gravity = Gravity.CENTER;
			}
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setTitle(title);
			alertDialog.setIcon(R.mipmap.ic_launcher);
			alertDialog.setMessage(message);
			if (onYes != null) {
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getText(R.string.yes), new DialogButtonListener(0, onYes));
			} else {
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getText(R.string.OK), DismissDialogButtonListener.INSTANCE);
			}
			// The no button appears if either argument asks for it: withNegative false with a
			// non-null onNo still adds it.
			if (withNegative || onNo != null) {
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getText(R.string.no), new DialogButtonListener(1, onNo));
			}
			alertDialog.show();
		}
	}

	public static void showAlertWithDefaults(AlertDialogHelper alertDialogHelper, Activity activity, String title, String message, Function0 onYes, boolean withNegative, Function0 onNo, int mask) {
		// Bits 8, 16 and 32 reset onYes, withNegative and onNo. LocationTracker passes 56, which
		// sets all three bits and so yields an OK-only dialog.
		if ((mask & 8) != 0) {
			onYes = null;
		}
		if ((mask & 16) != 0) {
			withNegative = false;
		}
		if ((mask & 32) != 0) {
			onNo = null;
		}
		alertDialogHelper.showAlert(activity, title, message, onYes, withNegative, onNo);
	}
}
