package app.storage;

import com.talrinor.auto.plate.number.model.Vehicle;

import java.util.List;

/**
 * Its field b supplies the parse type used in loadVehicles.
 */
public final class VehicleListCache extends d.f.d.c.a_2<List<Vehicle>> {
}
