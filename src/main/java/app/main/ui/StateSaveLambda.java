package app.main.ui;

import android.content.SharedPreferences;

import plate.lookup.us.State;

import com.talrinor.platenumber.activities.main.components.ToolbarComponent;

import f.d.a.b_2;
import f.d.b.e_2;
import f.d.b.f_2;
import f.h_2;

/**
 * One-argument callback that saves the chosen US state and notifies the toolbar listener.
 */
public final class StateSaveLambda extends f_2 implements b_2 {
   public final ToolbarComponent toolbar;

   @Override
   public Object a(Object value) {
      State state = (State) value;
      if (state == null) {
         e_2.a("state");
         throw null;
      }
      // The enum name is stored, so renaming a constant breaks reading back earlier saved values;
      // apply writes asynchronously.
      SharedPreferences.Editor editor = ToolbarComponent.getUserPreferences(this.toolbar).preferences.edit();
      editor.putString("state", state.name());
      editor.apply();
      // The listener is told after the save is queued, so it may run before the write reaches
      // disk.
      ToolbarComponent.ToolbarListener listener = ToolbarComponent.getListener(this.toolbar);
      if (listener != null) {
         listener.onStateChanged(state);
      }

      return h_2.a;
   }

   public StateSaveLambda(ToolbarComponent toolbar) {
      super(1);
      this.toolbar = toolbar;
   }
}
