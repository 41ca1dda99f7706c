package app.storage;

import com.talrinor.auto.plate.number.model.Vehicle;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Its getType() supplies the parse type used in loadVehicles.
 */
public final class VehicleListType extends TypeToken<List<Vehicle>> {
}
