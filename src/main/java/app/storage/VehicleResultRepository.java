/*
 * Stores a vehicle list as one Gson JSON string under the key "results" and reads it back. Each
 * save replaces the whole list. Loading rebuilds the list through VehicleListType and falls back
 * to an empty list.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talrinor.auto.plate.number.model.Vehicle;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class VehicleResultRepository extends PlateCache {

  public VehicleResultRepository(Context context) {
    super(openPreferences(context));
  }

  private static SharedPreferences openPreferences(Context context) {
    return context.getSharedPreferences("", Context.MODE_PRIVATE);
  }

  public final void saveVehicles(List<Vehicle> vehicles) {
    try {
      SharedPreferences.Editor editor = this.preferences.edit();
      // Serializes the entire list, so a save overwrites earlier results rather than merging with
      // them.
      editor.putString("results", (new Gson()).toJson(vehicles));
      // apply updates the in-memory map at once, so loadVehicles sees the new value before the
      // disk write finishes.
      editor.apply();
    } catch (JsonIOException exception) {
      // Failures are only logged. Because putString never ran, the previously stored value stays
      // in place.
      Log.e("VehicleResultRepository", "Unable to save vehicles");
    } catch (AssertionError error) {
      Log.e("VehicleResultRepository", "Unable to save vehicles");
    }
  }

  /**
   * A missing or empty value, or a thrown JsonSyntaxException, gives a new empty list.
   */
  public final List<Vehicle> loadVehicles() {
    List<Vehicle> vehicles;
    Gson converter = new Gson();
    String json = this.preferences.getString("results", "");
    if (json != null && !(json.length() == 0)) {
      try {
        // The TypeToken subclass keeps Vehicle as the element type, so Gson builds Vehicle objects
        // instead of generic maps.
        Type type = (new VehicleListType()).getType();
        Object parsed = converter.fromJson(json, type);
        vehicles = (List<Vehicle>) parsed;
      } catch (JsonSyntaxException exception) {
        Log.e("VehicleResultRepository", "Unable to load vehicles");
        return new ArrayList<>();
      }
    } else {
      vehicles = new ArrayList<>();
    }
    return vehicles;
  }
}
