/*
 * Base for storage classes whose subclasses open a named private SharedPreferences file and hand
 * it here.
 */
package app.storage;

import android.content.SharedPreferences;

public abstract class PlateCache {

  public final SharedPreferences preferences;

  public PlateCache(SharedPreferences sharedPreferences) {
    super();
    this.preferences = sharedPreferences;
  }
}
