/*
 * On a tap, opens the holder's overflow menu through CarViewHolder.showOverflowMenu.
 */
package app.car.list.holder;

import android.view.View;

public final class VehicleViewHolderClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		CarViewHolder.showOverflowMenu(holder);
	}

	public VehicleViewHolderClickListener(CarViewHolder holder) {
		this.holder = holder;
	}

	public final CarViewHolder holder;
}
