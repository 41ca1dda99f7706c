/*
 * Maps a vehicle to a manufacturer by scanning the enum constants in declaration order. Each
 * constant carries a display name, groups of lowercase or mixed-case labels looked for inside a
 * free-text description, WMI prefixes tested against the start of a VIN, and an optional country
 * restriction. Companion.fromVehicle tries the description search first and falls back to the VIN
 * search only when that yields nothing. Both searches apply the same country rule and return the
 * first matching constant, so reordering constants changes results wherever labels or prefixes
 * overlap.
 */
package com.talrinor.auto.plate.number.model;

import java8.util.Optional;
import java8.util.function.Predicate;
import java8.util.function.Supplier;
import java8.util.stream.RefStreams;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import org.apache.commons.lang3.StringUtils;

/**
 * Declaration order is the tie-breaker for both searches: the first constant whose labels or
 * prefixes match wins, so earlier entries shadow later ones that share a label or prefix.
 */
public enum Brand {

  TALBOT("Talbot", new String[][] { { "talbot" } }, new String[] { "VF4" }),
  /**
   * Restricted to country "gb" and shares W0L and W0V with OPEL; being declared earlier, a VIN
   * starting W0L resolves to VAUXHALL when the vehicle country is exactly "gb" and to OPEL for any
   * other country, including null.
   */
  VAUXHALL("VauxHall", new String[][] { { "vauxhall" } },
      new String[] { "W0L", "W0V" }, "gb"),
  APRILIA("Aprilia", new String[][] { { "aprilia" } }, new String[] { "ZD4" }),
  ASTON_MARTIN("Aston Martin", new String[][] { { "aston martin" } },
      new String[] { "SCF" }),
  ABARTH("Abarth", new String[][] { { "abarth" } }),
  ALFA_ROMEO("Alfa Romeo", new String[][] { { "alfa romeo" } },
      new String[] { "ZAR" }),
  AUDI("Audi", new String[][] { { "audi" } },
      new String[] { "TRU", "WAU", "WUA", "93U", "99A" }),
  /**
   * The seven-character prefix only matches VINs that begin with all seven characters.
   */
  BLUECAR("Bolloré Blue Car", new String[][] { { "bluecar" } },
      new String[] { "ZL0BCEB" }),
  BMW("BMW", new String[][] { { "bmw" } },
      new String[] { "WBA", "WBS", "4US", "WBX", "5U", "98M", "LBV" }),
  CAGIVA("Cagiva", new String[][] { { "cagiva" } }, new String[] { "ZCG" }),
  CFMOTO("Hangzhou Chunfeng Motorcycles (CFMOTO)",
      new String[][] { { "CFMOTO" } }, new String[] { "LCE" }),
  CHEVROLET("Chevrolet", new String[][] { { "chevrolet" } },
      new String[] { "1GC", "1G1", "2G1", "8AG", "8GG", "9BG", "1GB", "6G1" }),
  CHRYSLER("Chrysler", new String[][] { { "chrysler" } },
      new String[] { "1C3", "2C3", "S2D" }),
  /**
   * Two-character prefix, so any VIN starting with KL matches here before later constants are
   * checked.
   */
  DAEWOO("Daewoo", new String[][] { { "daewoo" } }, new String[] { "KL" }),
  DAF("DAF trucks", new String[][] { { "daf" } }, new String[] { "XLR" }),
  DAIHATSU("Daihatsu", new String[][] { { "daihatsu" } },
      new String[] { "JDA" }),
  DERBI_MOTORS("Derbi Motors", new String[][] { { "derby motors" } },
      new String[] { "VTH" }),
  DACIA("Dacia", new String[][] { { "dacia" } }, new String[] { "UU1" }),
  DUCATI("Ducati", new String[][] { { "ducati" } }, new String[] { }),
  HONDA("Honda", new String[][] { { "honda" } },
      new String[] { "JH", "SHS", "SHH", "1H", "2HG", "2HK", "3H", "5F",
          "93H", "MLH", "MHR", "MRH", "NLA", "ZDC" }),
  HYUNDAI("Hyundai", new String[][] { { "hyundai" } },
      new String[] { "AC5", "ADD", "KM", "LBE", "MAL", "NLH", "TMA", "X7M",
          "2HM", "5NP" }),
  FERRARI("Ferrari", new String[][] { { "ferrari" } },
      new String[] { "ZDF", "ZFF" }),
  FIAT("Fiat", new String[][] { { "fiat" } },
      new String[] { "8AP", "9BD", "NM4", "ZFA", "ZFC" }),
  FORD("Ford", new String[][] { { "ford" } },
      new String[] { "1FA", "1FB", "1FC", "1FD", "1FM", "1FT", "2FA",
          "2FB", "2FC", "2FM", "2FT", "3FE", "6F", "8AF", "9BF", "VS6",
          "LVS", "WF0" }),
  FRUEHAUF("Fruehauf", new String[][] { { "fruehauf" } }, new String[] { }),
  GASGAS("Gas Gas", new String[][] { { "gas gas" }, { "gasgas" } },
      new String[] { "VTR" }),
  HARLEY_DAVIDSON("Harley Davidson",
      new String[][] { { "harley davidson" }, { "harley" } },
      new String[] { "1HD", "5HD" }),
  INFINITI("Infiniti", new String[][] { { "infiniti" } }),
  IVECO("Iveco", new String[][] { { "iveco" } }, new String[] { "ZCF" }),
  /**
   * Within one group any single label suffices, so a description containing "iveco" is already
   * claimed by IVECO, which is declared earlier.
   */
  IVECO_MAGIRUS("Iveco Magirus", new String[][] { { "iveco", "magirus" } },
      new String[] { "WJM" }),
  JEEP("Jeep", new String[][] { { "jeep" } }, new String[] { "1J4" }),
  JAGUAR("Jaguar", new String[][] { { "jaguar" } },
      new String[] { "SAD", "SAJ" }),
  KARL_KASSBOHRER_FAHRZUGWERKE("Karl Kässbohrer Fahrzeugwerke",
      new String[][] { { "kassbohrer" } }, new String[] { "WKK" }),
  KAWASAKI("Kawasaki", new String[][] { { "kawasaki" } },
      new String[] { "JK" }),
  KIA("KIA", new String[][] { { "kia" } },
      new String[] { "KNA", "KNB", "KNC", "U5Y", "U6Y", "KN", "MS0" }),
  KYMCO("Kymco", new String[][] { { "kymco" } }, new String[] { }),
  KUBOTA("Kubota", new String[][] { { "kubota" } }, new String[] { }),
  LAMBORGHINI("Lamborghini", new String[][] { { "lamborghini" } },
      new String[] { "ZHW" }),
  LANCIA("Lancia", new String[][] { { "lancia" } }, new String[] { "ZLA" }),
  LAND_ROVER("Land Rover", new String[][] { { "land rover" } },
      new String[] { "SAL" }),
  LEXUS("Lexus", new String[][] { { "lexus" } }),
  LIGIER("Ligier", new String[][] { { "ligier" } }, new String[] { "VJR" }),
  LONCIN("Loncin China", new String[][] { { "loncin" } },
      new String[] { "LLC" }),
  LONDON_TAXIS_INT("London Taxis Int",
      new String[][] { { "london taxi" } }, new String[] { "SCR" }),
  /**
   * An empty pattern array means the description search can never select this constant; only a VIN
   * starting with SCC can.
   */
  LOTUS("Lotus", new String[0][], new String[] { "SCC" }),
  MAN("MAN", new String[][] { { "man" } }, new String[] { "WMA" }),
  MASERATI("Maserati", new String[][] { { "maserati" } },
      new String[] { "ZAM" }),
  MBK("MBK", new String[][] { { "MBK" } }, new String[] { "VG5" }),
  /**
   * Declared before MAZDA, whose "JM" prefix also covers "JMB" and "JMY", so VINs starting with
   * those go to MITSUBISHI.
   */
  MITSUBISHI("Mitsubishi", new String[][] { { "mitsubishi" } },
      new String[] { "JMB", "JMY", "6MM", "7A1", "MMB" }),
  MAZDA("Mazda", new String[][] { { "mazda" } },
      new String[] { "JM", "1YV", "4F" }),
  MERCEDES("Mercedes", new String[][] { { "mercedes" } },
      new String[] { "WDB", "8AC", "9BM", "VSA", "NLE", "4J", "55", "WDC",
          "WDD", "WMX" }),
  MINI("MINI", new String[][] { { "mini" } }, new String[] { "WMW" }),
  NISSAN("Nissan", new String[][] { { "nissan" } },
      new String[] { "VNV", "VSG", "JN", "SJN", "VSK", "VWA", "1N",
          "3N", "5N1", "6F4", "94D" }),
  NIU("Niu", new String[][] { { "niu" } }, new String[] { }),
  OPEL("Opel", new String[][] { { "opel" } },
      new String[] { "VN1", "VSX", "W0L", "W0V" }),
  ORCAL("Orcal", new String[][] { { "orcal" } }, new String[] { }),
  PEUGEOT("Peugeot", new String[][] { { "peugeot" } },
      new String[] { "8AD", "8GD", "VF3", "VR3", "SDB", "936" }),
  PIAGGIO("Piaggio",
      new String[][] { { "piaggio" }, { "gilero" }, { "vespa" } },
      new String[] { "ZAP" }),
  PORSCHE("Porsche", new String[][] { { "porsche" } },
      new String[] { "WP0", "WP1" }),
  RENAULT("Renault", new String[][] { { "renault" } },
      new String[] { "VF1", "VF6", "VFA", "8A1", "93Y", "9FB" }),
  ROLLS_ROYCE("Rolls Royce", new String[][] { { "rolls royce" } },
      new String[] { "SCA" }),
  SAAB("Saab", new String[][] { { "saab" } },
      new String[] { "YK1", "YS3" }),
  SCANIA("Scania", new String[][] { { "scania" } },
      new String[] { "YS2", "YS4", "9BS", "VLU", "XLE" }),
  SEAT("Seat", new String[][] { { "seat" } }, new String[] { "VSS" }),
  SKODA("Skoda", new String[][] { { "skoda" } }, new String[] { "TMB" }),
  SMART("Smart", new String[][] { { "smart" } }),
  SSANGYONG("Ssangyong", new String[][] { { "ssangyong" } },
      new String[] { "KPA", "KPT" }),
  SUZUKI("Suzuki", new String[][] { { "suzuki" } },
      new String[] { "JS", "MA3", "TSM", "8AK" }),
  TESLA("Tesla", new String[][] { { "tesla" } }, new String[] { }),
  TIKI_TREILER("Tiki-Treiler", new String[][] { { "tiki", "treiler" } },
      new String[] { "V6A" }),
  TRIUMPH("Triumph", new String[][] { { "triumph" } },
      new String[] { "SMT", "SAT" }),
  TOYOTA("Toyota", new String[][] { { "toyota" } },
      new String[] { "VNK", "JT", "LTV", "NMT", "SB1" }),
  VOLVO("Volvo", new String[][] { { "volvo" } },
      new String[] { "YV1", "YV4", "YV2", "YV3", "4V1", "4V2", "4V3",
          "4V4", "4V5", "4V6", "4VL", "4VM" }),
  YAMAHA("Yamaha", new String[][] { { "yamaha" } }, new String[] { "JY" }),
  /**
   * The first group holds two alternative labels, and it is declared before CITROEN, so a
   * description containing "citroen" resolves to DS. Because matching is a plain substring test,
   * "ds" also matches any description containing those two letters in a row.
   */
  DS("DS", new String[][] { { "ds", "citroen" }, { "ds" } },
      new String[] { "LPA", "VR1" }),
  CITROEN("Citroen", new String[][] { { "citroen" } },
      new String[] { "VF7", "VR7", "935" }),
  VOLKSWAGEN("Volkswagen",
      new String[][] { { "volkswagen" }, { "VW" } },
      new String[] { "WVW", "WV1", "WV2", "1VW", "3VW", "8AW", "9BW",
          "VWV" });

  /**
   * Static holder for the lookup helpers, mirroring the Companion in VehicleType.
   */
  public static final Companion Companion = new Companion();

  /**
   * Human-readable name; it is not used in any matching.
   */
  public final String brandName;

  // if set, the brand only matches vehicles registered in this country
  public final String country;

  // the list of possible brand names pattern
  public final String[][] patternLabelDiscover;

  // the WMI prefixes matched against the start of the VIN
  public final String[] wmiCodes;

  /**
   * Brands with no WMI list get an empty array and no country restriction, so only a description
   * can find them.
   */
  Brand(
          String brandName,
          String[][] patternLabelDiscover
  ) {
    this(brandName, patternLabelDiscover, new String[0], null);
  }

  /**
   * No country restriction: the brand matches vehicles from any country, including a null country.
   */
  Brand(
          String brandName,
          String[][] patternLabelDiscover,
          String[] wmiCodes
  ) {
    this(brandName, patternLabelDiscover, wmiCodes, null);
  }

  Brand(
          String brandName,
          String[][] patternLabelDiscover,
          String[] wmiCodes,
          String country
  ) {
    this.brandName = brandName;
    this.patternLabelDiscover = patternLabelDiscover;
    this.wmiCodes = wmiCodes;
    this.country = country;
  }

  public String getBrandName() {
    return this.brandName;
  }

  public String getCountry() {
    return this.country;
  }

  /**
   * Returns the stored array itself, so changes a caller makes are visible to every later search.
   */
  public String[][] getPatternLabelDiscover() {
    return this.patternLabelDiscover;
  }

  public String[] getWmiCodes() {
    return this.wmiCodes;
  }

  public static final class Companion {

    public Companion() {
    }

    /**
     * A null brand country matches everything. Otherwise the strings must be equal (null-safe,
     * case-sensitive), so "GB" does not satisfy VAUXHALL's "gb".
     */
    final boolean isBrandCountryMatches(Brand brand, String country) {
      return brand.getCountry() == null || Intrinsics.areEqual(brand.getCountry(), country);
    }

    /**
     * Returns the first brand, in declaration order, having some label contained in the
     * description with a compatible country, or null when none qualifies.
     */
    private Brand searchBrandByDescription(
            final String description,
            final String country
    ) {
      return RefStreams.of(Brand.values())
        .filter(new Predicate<Brand>() {
            public final boolean test(final Brand brand) {
              return RefStreams.of(brand.getPatternLabelDiscover())
                .anyMatch(
                  new Predicate<String[]>() {
                      public final boolean test(String[] labels) {
                        return RefStreams.of(labels)
                          .anyMatch(new Predicate<String>() {
                            public final boolean test(String pattern) {
                                // Only the description loses its accents; labels are compared as
                                // written. For example, "Citroën C3" becomes "Citroen C3" before
                                // the test.
                                String desc = StringUtils.stripAccents(description);

                                // The ignore-case substring test makes "CFMOTO" and "cfmoto"
                                // equivalent. It checks for containment anywhere in the text, not
                                // for whole words.
                                return StringsKt.contains(desc, pattern, true) && isBrandCountryMatches(brand, country);
                            }
                        });
                      }
                  });
            }
        })
        .findFirst().orElse(null);
    }

    /**
     * Same scan as the description search but over WMI prefixes; constants with empty WMI arrays
     * never match. The VIN must be non-null, which fromVehicle ensures.
     */
    final Brand searchBrandByVIN(final String vin, final String country) {
      return RefStreams.of(Brand.values())
        .filter(new Predicate<Brand>() {
            public final boolean test(final Brand brand) {
              return RefStreams.of(brand.getWmiCodes())
                .anyMatch(
                  new Predicate<String>() {
                      public final boolean test(String wmi) {
                          // The prefix test is case-sensitive, so a VIN starting "wba" does not
                          // match BMW's "WBA".
                          return vin.startsWith(wmi) && isBrandCountryMatches(brand, country);
                      }
                  });
          }
        })
        .findFirst().orElse(null);
    }

    // match by description first, then fall back to the VIN's WMI prefix
    public final Brand fromVehicle(final Vehicle vehicle) {
      // Stays null when the description is null or matches nothing, which is what triggers the VIN
      // fallback.
      Brand brand = null;
      String description = vehicle.getDescription();
      final String vin = vehicle.getVin();
      final String country = vehicle.getCountry();
      if (description != null) {
        brand = Brand.Companion.searchBrandByDescription(description, country);
      }

      // Whatever brand the description search returned is wrapped and unwrapped again below, so
      // the net effect is just that value.
      Optional<Brand> found = brand == null ? Optional.<Brand>empty() : Optional.of(brand);
      Supplier<Brand> byVin = new Supplier<Brand>() {
        public final Brand get() {
          // Run lazily, only when the description search failed; a null VIN yields null rather
          // than a search.
          return vin != null ? Brand.Companion.searchBrandByVIN(vin, country) : null;
        }
      };
      Brand value = found.orElse(null);
      // The result is null when neither source identifies a brand; for a Talbot description with a
      // Ford VIN, TALBOT wins because the description is consulted first.
      return value == null ? byVin.get() : value;
    }
  }
}
