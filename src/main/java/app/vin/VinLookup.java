package app.vin;

import com.talrinor.auto.plate.number.model.Vehicle;

/**
 * Type for VIN decoders: a vehicle from its VIN.
 */
public interface VinLookup {
  Vehicle decodeVin(String vin, String countryCode);
}
