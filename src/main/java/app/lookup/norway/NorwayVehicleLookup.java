/*
 * Plate lookup for Norway that passes the AES helper and HTTP getter straight to
 * PrimaryPlateRepository and only overrides getCountryCode to return "no".
 */
package app.lookup.norway;

import app.proxy.HttpGetter;
import app.crypto.aes.AesUtils;
import app.vehicle.lookup.primary.PrimaryPlateRepository;

public class NorwayVehicleLookup extends PrimaryPlateRepository {

  public NorwayVehicleLookup(AesUtils aesUtils, HttpGetter httpGetter) {
    super(aesUtils, httpGetter);
  }

  @Override
  public String getCountryCode() {
    return "no";
  }
}
