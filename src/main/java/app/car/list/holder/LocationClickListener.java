/*
 * Opens the stored coordinate pair through VehicleAdapter.openLocationFor. VehicleAdapter sets
 * this listener on a card's date text only when the vehicle has a location.
 */
package app.car.list.holder;

import android.view.View;

import kotlin.Pair;

public final class LocationClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		VehicleAdapter.openLocationFor(adapter, location);
	}

	public LocationClickListener(Pair location, VehicleAdapter adapter, CarViewHolder holder) {
		this.location = location;
		this.adapter = adapter;
	}

	public final Pair location;
	public final VehicleAdapter adapter;
}
