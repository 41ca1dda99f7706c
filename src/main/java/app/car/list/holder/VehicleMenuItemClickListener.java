/*
 * Forwards each popup menu selection to CarViewHolder.dispatchMenuItem for its holder. It returns
 * true so the click counts as handled.
 */
package app.car.list.holder;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import kotlin.jvm.internal.Intrinsics;

public final class VehicleMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		Intrinsics.checkExpressionValueIsNotNull(item, "item");
		CarViewHolder.dispatchMenuItem(this.holder, item);
		return true;
	}

	public VehicleMenuItemClickListener(CarViewHolder holder) {
		this.holder = holder;
	}

	public final CarViewHolder holder;
}
