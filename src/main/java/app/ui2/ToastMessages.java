/*
 * Singleton of long-duration toasts for save outcomes, a storage-rights request and two hints. The
 * static hint flags start true and are cleared after their toast, so each hint appears once while
 * the flag stays false, and every caller shares that state. Every method fails the Kotlin null
 * check on a null context.
 */
package app.ui2;

import android.content.Context;
import android.widget.Toast;

import com.talrinor.platenumber.unofficial.R;

import kotlin.jvm.internal.Intrinsics;

public final class ToastMessages {
	public static final ToastMessages INSTANCE = new ToastMessages();
	/**
	 * true means the hint is still pending; the matching show method clears it.
	 */
	public static boolean slideHintShown = true;
	public static boolean zoomHintShown = true;

	public final void showRequestSaveRights(Context context) {
		if (context != null) {
			Toast.makeText(context, R.string.request_save_rights, Toast.LENGTH_LONG).show();
		} else {
			Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
	}

	public final void showSaveErrorToast(Context context) {
		if (context != null) {
			Toast.makeText(context, R.string.save_error, Toast.LENGTH_LONG).show();
		} else {
			Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
	}

	public final void showSaveSuccessToast(Context context) {
		if (context != null) {
			Toast.makeText(context, R.string.save_success, Toast.LENGTH_LONG).show();
		} else {
			Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
	}

	public final void showSlideHintOnce(Context context) {
		if (context != null) {
			if (slideHintShown) {
				Toast.makeText(context, R.string.slide_hint, Toast.LENGTH_LONG).show();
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
				Toast.makeText(context, R.string.zoom_hint, Toast.LENGTH_LONG).show();
				zoomHintShown = false;
			}
		} else {
			Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
	}
}
