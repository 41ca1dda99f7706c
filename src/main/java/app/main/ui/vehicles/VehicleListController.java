package app.main.ui.vehicles;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.car.list.holder.VehicleAdapter;
import app.plates.client.analytics.Analytics;

import c.f.h.c_2;
import c.s.a.x;

import com.talrinor.auto.plate.number.model.Vehicle;
import com.talrinor.platenumber.unofficial.R;

import f.d.b.e_2;

import java.util.ArrayList;

/**
 * Owns the vehicle card list, its adapter and swipe handling.
 */
public final class VehicleListController {
   public VehicleAdapter vehicleAdapter;
   public RecyclerView cardRecyclerView;
   public final Analytics analytics;

   /**
    * Must run after the activity's layout containing the recycler view has been set.
    */
   public final void setUp(Activity activity) {
      if (activity == null) {
         e_2.a("activity");
         throw null;
      }
      View view = activity.findViewById(R.id.recycler);
      e_2.a(view, "activity.findViewById(R.id.recycler)");
      this.cardRecyclerView = (RecyclerView) view;
      RecyclerView recyclerView = this.cardRecyclerView;
      if (recyclerView == null) {
         e_2.b("cardRecyclerView");
         throw null;
      }

      // Vertical list that is not reversed.
      recyclerView.setLayoutManager(new LinearLayoutManager(activity, 1, false));
      Analytics analytics = this.analytics;
      ArrayList<Vehicle> vehicles = new ArrayList<>();
      // Starts empty; vehicles are added through the adapter later.
      this.vehicleAdapter = new VehicleAdapter(activity, analytics, vehicles);
      recyclerView = this.cardRecyclerView;
      if (recyclerView == null) {
         e_2.b("cardRecyclerView");
         throw null;
      }

      // Item animations are off, so changes to the list show at once.
      recyclerView.setItemAnimator(null);
      recyclerView = this.cardRecyclerView;
      if (recyclerView == null) {
         e_2.b("cardRecyclerView");
         throw null;
      }

      VehicleAdapter adapter = this.vehicleAdapter;
      if (adapter == null) {
         e_2.b("vehicleAdapter");
         throw null;
      }

      recyclerView.setAdapter(adapter);
      // Drag directions 0 turn dragging off; swipe directions 12 combine flags 4 and 8.
      x touchHelper = new x(new VehicleSwipeCallback(this, 0, 12));
      recyclerView = this.cardRecyclerView;
      if (recyclerView == null) {
         e_2.b("cardRecyclerView");
         throw null;
      }

      // Detaches the touch helper from its previous list and attaches it to this one
      RecyclerView attached = touchHelper.r;
      // Re-attaching to the same list does nothing, so listeners are never added twice.
      if (attached != recyclerView) {
         // Before it moves to another list, the helper removes its listeners and pending recover
         // animations, and resets its selection and gesture state.
         if (attached != null) {
            attached.b((RecyclerView.h_2) touchHelper);
            touchHelper.r.b(touchHelper.B);
            touchHelper.r.b((RecyclerView.k_2) touchHelper);
            for (int i = touchHelper.p.size() - 1; i >= 0; i--) {
               x.c_2 recoverAnimation = touchHelper.p.get(0);
               touchHelper.m.a(touchHelper.r, recoverAnimation.e);
            }
            touchHelper.p.clear();
            touchHelper.x_2 = null;
            touchHelper.y = -1;
            touchHelper.a();
            x.b_2 gestureListener = touchHelper.A_2;
            if (gestureListener != null) {
               gestureListener.a = false;
               touchHelper.A_2 = null;
            }
            if (touchHelper.z != null) {
               touchHelper.z = null;
            }
         }
         touchHelper.r = recyclerView;
         if (recyclerView != null) {
            Resources resources = recyclerView.getResources();
            // Swipe velocity bounds and touch slop come from the new list's resources and context,
            // so they follow its density.
            touchHelper.f = resources.getDimension(c.s.a_2.item_touch_helper_swipe_escape_velocity);
            touchHelper.g = resources.getDimension(c.s.a_2.item_touch_helper_swipe_escape_max_velocity);
            touchHelper.q = ViewConfiguration.get(touchHelper.r.getContext()).getScaledTouchSlop();
            touchHelper.r.a((RecyclerView.h_2) touchHelper);
            touchHelper.r.a(touchHelper.B);
            touchHelper.r.a((RecyclerView.k_2) touchHelper);
            // A new gesture detector is bound to the new list's context.
            touchHelper.A_2 = touchHelper.new b_2();
            touchHelper.z = new c_2(touchHelper.r.getContext(), touchHelper.A_2);
         }
      }
   }

   public VehicleListController(Analytics analytics) {
      this.analytics = analytics;
   }
}
