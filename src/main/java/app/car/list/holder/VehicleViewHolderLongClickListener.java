/*
 * On a long press, opens the holder's overflow menu and returns true, which consumes the event so
 * no regular click follows.
 */
package app.car.list.holder;

import android.view.View;

public final class VehicleViewHolderLongClickListener implements View.OnLongClickListener {
	@Override
	public final boolean onLongClick(View view) {
		CarViewHolder.showOverflowMenu(holder);
		return true;
	}

	public VehicleViewHolderLongClickListener(CarViewHolder holder) {
		this.holder = holder;
	}

	public final CarViewHolder holder;
}
