/*
 * Plate lookup for Sweden that passes the AES helper and HTTP getter straight to
 * PrimaryPlateRepository and only overrides getCountryCode to return "se".
 */
package app.lookup.sweden;

import app.proxy.HttpGetter;
import app.crypto.aes.AesUtils;
import app.vehicle.lookup.primary.PrimaryPlateRepository;

public class SwedenVehicleLookup extends PrimaryPlateRepository {

  public SwedenVehicleLookup(AesUtils aesUtils, HttpGetter httpGetter) {
    super(aesUtils, httpGetter);
  }

  @Override
  public String getCountryCode() {
    return "se";
  }
}
