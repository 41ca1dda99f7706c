package app.ui2;

import android.content.Context;
import android.widget.Toast;

import com.talrinor.platenumber.unofficial.R;

import kotlin.jvm.internal.Intrinsics;

public final class ToastMessages {
	public static final ToastMessages INSTANCE = new ToastMessages();
	/**
	 * Static flags, so each hint is shown once per process, not once per user.
	 */
	public static boolean slideHintShown = true;
	public static boolean zoomHintShown = true;

	public final void showRequestSaveRights(Context context) {
		if (context != null) {
			// Duration 1 is Toast.LENGTH_LONG.
			Toast.makeText(context, R.string.request_save_rights, 1).show();
		} else {
			Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
	}

	public final void showSaveErrorToast(Context context) {
		if (context != null) {
			Toast.makeText(context, R.string.save_error, 1).show();
		} else {
			Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
	}

	public final void showSaveSuccessToast(Context context) {
		if (context != null) {
			Toast.makeText(context, R.string.save_success, 1).show();
		} else {
			Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
	}

	public final void showSlideHintOnce(Context context) {
		if (context != null) {
			if (slideHintShown) {
				Toast.makeText(context, R.string.slide_hint, 1).show();
				// Cleared after the first toast, so later calls do nothing until the process
				// restarts.
				slideHintShown = false;
			}
		} else {
			Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
	}

	public final void showZoomHintOnce(Context context) {
		if (context != null) {
			if (zoomHintShown) {
				Toast.makeText(context, R.string.zoom_hint, 1).show();
				zoomHintShown = false;
			}
		} else {
			Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
	}
}
