/*
 * Wires up the activity's vehicle list. setUp finds the RecyclerView, gives it a vertical layout,
 * creates a VehicleAdapter over a new empty list with the analytics helper, turns off item
 * animations and attaches a swipe helper. VehicleSwipeCallback reads the adapter field when a card
 * is swiped, so setUp must run before any swipe; calling it again replaces the adapter and its
 * list.
 */
package app.main.ui.vehicles;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.car.list.holder.VehicleAdapter;
import app.telemetry.Analytics;

import com.talrinor.auto.plate.number.model.Vehicle;
import com.talrinor.platenumber.unofficial.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class VehicleListController {
   /**
    * Assigned in setUp and null until then.
    */
   public VehicleAdapter vehicleAdapter;
   public RecyclerView cardRecyclerView;
   public final Analytics analytics;

   public final void setUp(Activity activity) {
      if (activity == null) {
         Intrinsics.checkNotNullParameter(activity, "activity");
         throw null;
      }
      View view = activity.findViewById(R.id.recycler);
      // Throws at once if the layout has no view with the recycler id, instead of failing later on
      // a null list.
      Intrinsics.checkNotNullExpressionValue(view, "activity.findViewById(R.id.recycler)");
      this.cardRecyclerView = (RecyclerView) view;
      RecyclerView recyclerView = this.cardRecyclerView;
      // Each read of the field is checked again, but straight after the assignment above these
      // checks cannot fail.
      if (recyclerView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("cardRecyclerView");
         throw null;
      }

      recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
      Analytics analytics = this.analytics;
      // The adapter is built over an empty list, so no cards show until that list is filled.
      ArrayList<Vehicle> vehicles = new ArrayList<>();
      this.vehicleAdapter = new VehicleAdapter(activity, analytics, vehicles);
      recyclerView = this.cardRecyclerView;
      if (recyclerView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("cardRecyclerView");
         throw null;
      }

      // With no item animator, a removed card disappears at once without animation.
      recyclerView.setItemAnimator(null);
      recyclerView = this.cardRecyclerView;
      if (recyclerView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("cardRecyclerView");
         throw null;
      }

      VehicleAdapter adapter = this.vehicleAdapter;
      if (adapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("vehicleAdapter");
         throw null;
      }

      recyclerView.setAdapter(adapter);
      // Drag directions 0 turn dragging off; cards are swiped away to the left or right.
      ItemTouchHelper touchHelper = new ItemTouchHelper(new VehicleSwipeCallback(this, 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT));
      recyclerView = this.cardRecyclerView;
      if (recyclerView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("cardRecyclerView");
         throw null;
      }

      // Attaching twice to the same list does nothing.
      touchHelper.attachToRecyclerView(recyclerView);
   }

   public VehicleListController(Analytics analytics) {
      this.analytics = analytics;
   }
}
