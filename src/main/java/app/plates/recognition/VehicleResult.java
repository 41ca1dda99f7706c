/*
 * Holds one search outcome: a vehicle on success, or an error text with the plate number that
 * failed. equals, hashCode and toString use all three fields, and any of them may be null.
 */
package app.plates.recognition;

import com.talrinor.auto.plate.number.model.Vehicle;

import kotlin.jvm.internal.Intrinsics;

public final class VehicleResult {
   public final Vehicle vehicle;
   public final String error;
   public final String plateNumber;

   @Override
   public final String toString() {
      return new StringBuilder("VehicleResult(vehicle=").append(this.vehicle).append(", error=").append(this.error)
            .append(", plateNumber=").append(this.plateNumber).append(")").toString();
   }

   @Override
   public final int hashCode() {
      Vehicle vehicle = this.vehicle;
      // Computes (h(vehicle) * 31 + h(error)) * 31 + h(plateNumber), with a null field counting as
      // 0, so an all-null result hashes to 0.
      int result = (vehicle != null ? vehicle.hashCode() : 0) * 31;
      String error = this.error;
      int withError = (result + (error != null ? error.hashCode() : 0)) * 31;
      String plateNumber = this.plateNumber;
      return withError + (plateNumber != null ? plateNumber.hashCode() : 0);
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof VehicleResult) {
            VehicleResult that = (VehicleResult)other;
            if (Intrinsics.areEqual(this.vehicle, that.vehicle) && Intrinsics.areEqual(this.error, that.error)
                  && Intrinsics.areEqual(this.plateNumber, that.plateNumber)) {
               return true;
            }
         }

         return false;
      }

      return true;
   }

   // Bits of mask leave the matching argument unset (null)
   public VehicleResult(Vehicle vehicle, String error, String plateNumber, int mask) {
      // Example: mask 6 keeps only the vehicle, and mask 1 keeps error and plateNumber.
      this.vehicle = (mask & 1) != 0 ? null : vehicle;
      this.error = (mask & 2) != 0 ? null : error;
      this.plateNumber = (mask & 4) != 0 ? null : plateNumber;
   }

   public VehicleResult() {
      // Mask 7 clears all three bits, so every field is null.
      this(null, null, null, 7);
   }
}
