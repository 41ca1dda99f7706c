/*
 * Reads user settings from the private userPreferences file; getState returns the saved US state.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import plate.lookup.us.State;

public final class UserPreferences extends PlateCache {

  public UserPreferences(Context context) {
    super(openPreferences(context));
  }

  private static SharedPreferences openPreferences(Context context) {
    return context.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
  }

  // Bit 0 of mask set: the given state is replaced by ALABAMA as the default.
  public static State getState(UserPreferences userPreferences, State state, int mask) {
    if ((mask & 1) != 0) {
      state = State.ALABAMA;
    }

    // A stored name wins over the default. For example, mask 1 with nothing stored gives ALABAMA,
    // and a stored name that matches no constant makes valueOf throw.
    String stateName = userPreferences.preferences.getString("state", state.name());
    return State.valueOf(stateName);
  }
}
