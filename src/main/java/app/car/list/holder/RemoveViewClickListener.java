package app.car.list.holder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Dismiss handler for the legend dialog; it shares the ad holder with the code that creates the
 * banner, so it sees a banner assigned after construction.
 */
public final class RemoveViewClickListener implements DialogInterface.OnClickListener {
	// Detaches the ad banner (if one was created) from the dialog layout before closing it.
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		View view = (View) ad.element;
		if (view != null) container.removeView(view);
		dialog.dismiss();
	}

	public RemoveViewClickListener(ObjectRef ad, LinearLayout container) {
		this.ad = ad;
		this.container = container;
	}

	public final ObjectRef ad;
	public final LinearLayout container;
}
