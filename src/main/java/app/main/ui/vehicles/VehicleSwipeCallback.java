/*
 * Swipe behaviour for the vehicle cards: moving is refused, and a swipe removes the card at the
 * holder's adapter position from the adapter's list. It then tells the RecyclerView about that
 * single removal and passes the updated list to the adapter's vehicles listener.
 */
package app.main.ui.vehicles;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.car.list.holder.VehicleAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class VehicleSwipeCallback extends ItemTouchHelper.SimpleCallback {
   public final VehicleListController controller;

   @Override
   public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
      if (recyclerView == null) {
         Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
         throw null;
      }
      if (viewHolder == null) {
         Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
         throw null;
      }
      if (target == null) {
         Intrinsics.checkNotNullParameter(target, "target");
         throw null;
      }
      // Returning false means no drag move is ever applied, on top of dragging being turned off.
      return false;
   }

   // The swiped card leaves the list, which is then saved.
   @Override
   public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      VehicleAdapter adapter = this.controller.vehicleAdapter;
      // The position is read before removal, so the list index and notifyItemRemoved refer to the
      // same card; for example, swiping the third card removes index 2.
      int position = viewHolder.getAdapterPosition();
      adapter.vehicles.remove(position);
      adapter.notifyItemRemoved(position);
      adapter.vehiclesListener.onVehiclesChanged(adapter.vehicles);
   }

   public VehicleSwipeCallback(VehicleListController controller, int dragDirs, int swipeDirs) {
      super(dragDirs, swipeDirs);
      this.controller = controller;
   }
}
