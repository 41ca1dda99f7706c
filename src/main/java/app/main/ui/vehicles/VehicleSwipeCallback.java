package app.main.ui.vehicles;

import androidx.recyclerview.widget.RecyclerView;

import c.s.a.x;

import f.d.b.e_2;

/**
 * Swipe callback for the vehicle list; moving items by drag is never accepted.
 */
public final class VehicleSwipeCallback extends x.d_2 {
   public final VehicleListController controller;

   @Override
   public boolean b(RecyclerView recyclerView, RecyclerView.w viewHolder, RecyclerView.w target) {
      if (recyclerView == null) {
         e_2.a("recyclerView");
         throw null;
      }
      if (viewHolder == null) {
         e_2.a("viewHolder");
         throw null;
      }
      if (target == null) {
         e_2.a("target");
         throw null;
      }
      // Always false: rows are never reordered.
      return false;
   }

   public VehicleSwipeCallback(VehicleListController controller, int dragDirs, int swipeDirs) {
      super(dragDirs, swipeDirs);
      this.controller = controller;
   }
}
