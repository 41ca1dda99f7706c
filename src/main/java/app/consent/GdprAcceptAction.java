/*
 * No-argument function object that, when invoked, writes true under the "gdpr" key of the given
 * main activity's user preferences.
 */
package app.consent;

import android.content.SharedPreferences;

import com.talrinor.platenumber.activities.main.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Stores that the user has accepted the GDPR notice
public final class GdprAcceptAction extends Lambda implements Function0 {
   public final MainActivity activity;

   @Override
   public final Object invoke() {
      SharedPreferences.Editor editor = MainActivity.getUserPreferences(this.activity).preferences.edit();
      editor.putBoolean("gdpr", true);
      // apply queues the write to disk and returns at once, so invoke does not wait for storage.
      editor.apply();
      return Unit.INSTANCE;
   }

   public GdprAcceptAction(MainActivity activity) {
      super(0);
      this.activity = activity;
   }
}
