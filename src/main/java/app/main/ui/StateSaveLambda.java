/*
 * One-argument Kotlin function called with a chosen US State: it stores the state's enum name
 * under the "state" key in the toolbar's user preferences and then notifies the toolbar's
 * listener, if there is one.
 */
package app.main.ui;

import android.content.SharedPreferences;

import plate.lookup.us.State;

import com.talrinor.platenumber.activities.main.components.ToolbarComponent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class StateSaveLambda extends Lambda implements Function1 {
   public final ToolbarComponent toolbar;

   @Override
   public Object invoke(Object value) {
      State state = (State) value;
      if (state == null) {
         Intrinsics.checkNotNullParameter(state, "state");
         throw null;
      }
      SharedPreferences.Editor editor = ToolbarComponent.getUserPreferences(this.toolbar).preferences.edit();
      editor.putString("state", state.name());
      // apply() updates the in-memory preferences at once and writes to disk in the background, so
      // a listener that reads the value back already sees the new state.
      editor.apply();
      ToolbarComponent.ToolbarListener listener = ToolbarComponent.getListener(this.toolbar);
      if (listener != null) {
         listener.onStateSelected(state);
      }

      return Unit.INSTANCE;
   }

   public StateSaveLambda(ToolbarComponent toolbar) {
      super(1);
      this.toolbar = toolbar;
   }
}
