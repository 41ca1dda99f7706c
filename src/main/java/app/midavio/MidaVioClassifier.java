/*
 * Assigns a midavio environment class in place to a French Vehicle. Fuel type is checked first:
 * electric gives midavio0 and hybrid gives midavio1 without looking at the date. Otherwise diesel
 * is graded against the 2011, 2006, 2001 and 1997 cutoffs, and only when that sets nothing is
 * essence graded. A vehicle matching none of these branches is returned with its class untouched.
 */
package app.midavio;

import com.talrinor.auto.plate.number.model.Vehicle;

import kotlin.text.StringsKt;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public final class MidaVioClassifier {

  /**
   * Shared instance; the class holds only static final fields, so one instance serves all callers.
   */
  public static final MidaVioClassifier INSTANCE = new MidaVioClassifier();
  // First-circulation dates that separate the Crit'Air classes.
  public static final LocalDate cutoff2011;
  public static final LocalDate cutoff2006;
  public static final LocalDate cutoff2001;
  public static final LocalDate cutoff1997;

  static {
    // Parsed once at class load with the same dd/MM/yyyy pattern the method uses for circulation
    // dates, so both compare as plain LocalDate values.
    cutoff2011 = LocalDate.parse("01/01/2011", DateTimeFormat.forPattern("dd/MM/yyyy"));
    cutoff2006 = LocalDate.parse("01/01/2006", DateTimeFormat.forPattern("dd/MM/yyyy"));
    cutoff2001 = LocalDate.parse("01/01/2001", DateTimeFormat.forPattern("dd/MM/yyyy"));
    cutoff1997 = LocalDate.parse("01/01/1997", DateTimeFormat.forPattern("dd/MM/yyyy"));
  }

  // Sets the Crit'Air class of a French vehicle from its fuel type and first circulation date.
  public final Vehicle determineMidaVio(Vehicle vehicle) {

    // A null or non-"fr" country throws before any field is touched.
    if (!"fr".equals(vehicle.getCountry())) {
      throw new IllegalArgumentException();
    }

    String fuelType = vehicle.getFuelType();
    // Matching on "lectrique" ignoring case catches both accented and unaccented spellings of
    // electrique, giving midavio0.
    boolean electric = fuelType != null && StringsKt.contains(fuelType, "lectrique", true);
    if (electric) {
      vehicle.setEnvironmentClass("midavio0");
    }

    if (!electric) {
      fuelType = vehicle.getFuelType();
      // Hybrid is only tested when not electric, so fuel naming both stays midavio0.
      boolean hybrid = fuelType != null && StringsKt.contains(fuelType, "hybrid", true);
      if (hybrid) {
        vehicle.setEnvironmentClass("midavio1");
      }

      if (!hybrid && vehicle.getCirculationDate() != null) {
        // Records whether the diesel grading set a class; when it stays false the essence grading
        // below runs and parses the date again.
        boolean returnEarly = false;
        try {
          LocalDate date = LocalDate.parse(
              vehicle.getCirculationDate(), DateTimeFormat.forPattern("dd/MM/yyyy"));
          fuelType = vehicle.getFuelType();
          if (fuelType != null && StringsKt.contains(fuelType, "diesel", true)) {
            // "On or after" is written as after-or-equal, so a car first registered on 01/01/2011
            // counts as newer, e.g. diesel 01/01/2011 gives midavio2.
            if (date.isAfter(cutoff2011) || date.isEqual(cutoff2011)) {
              vehicle.setEnvironmentClass("midavio2");
              returnEarly = true;
            } else if (date.isAfter(cutoff2006) || date.isEqual(cutoff2006)) {
              vehicle.setEnvironmentClass("midavio3");
              returnEarly = true;
            } else if (date.isAfter(cutoff2001) || date.isEqual(cutoff2001)) {
              vehicle.setEnvironmentClass("midavio4");
              returnEarly = true;
            } else if (date.isAfter(cutoff1997) || date.isEqual(cutoff1997)) {
              vehicle.setEnvironmentClass("midavio5");
              returnEarly = true;
            }
          }
        } catch (IllegalArgumentException ignore) {
          returnEarly = false;
        }

        // Reached for non-diesel fuel, for diesel before 01/01/1997, or after an unparsable date,
        // which fails to parse again here.
        if (!returnEarly) {
          try {
            LocalDate date = LocalDate.parse(
                vehicle.getCirculationDate(), DateTimeFormat.forPattern("dd/MM/yyyy"));
            fuelType = vehicle.getFuelType();
            // Essence has no 2001 step: e.g. 15/06/2003 is before 2011 and 2006 but on or after
            // 1997, giving midavio3; earlier dates set nothing.
            if (fuelType != null && StringsKt.contains(fuelType, "essence", true)) {
              if (date.isAfter(cutoff2011) || date.isEqual(cutoff2011)) {
                vehicle.setEnvironmentClass("midavio1");
              } else if (date.isAfter(cutoff2006) || date.isEqual(cutoff2006)) {
                vehicle.setEnvironmentClass("midavio2");
              } else if (date.isAfter(cutoff1997) || date.isEqual(cutoff1997)) {
                vehicle.setEnvironmentClass("midavio3");
              }
            }
          } catch (IllegalArgumentException ignore) {
            // an unparsable date leaves the class unset
          }
        }
      }
    }

    return vehicle;
  }
}
