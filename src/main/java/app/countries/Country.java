package app.countries;

import app.crypto.aes.AesUtils;
import app.plate.parser.PlateLookup;
import app.proxy.HttpGetter;
import app.ui.ids.ViewIds;
import app.ui2.Base64PassphraseKey;
import app.util.JsonUtils;

import com.talrinor.auto.plate.number.model.Vehicle;

import java.net.ConnectException;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.jalvovia.HttpRequester;

/**
 * The countries a plate can be searched in: each with its code, the ad provider it names, its
 * drawer item, its lookup (built once) and how fully the app supports it.
 */
public enum Country {
  /**
   * The declaration order is the order of values(), used by fromLocale's search and by
   * getCountries' list.
   */
  DENMARK("dk", ViewIds.denmark, Support.FULL_OP),
  FRANCE("fr", ViewIds.france, Support.FULL_OP),
  IRELAND("ie", ViewIds.ireland, Support.FULL_OP),
  ITALY("it", ViewIds.italia, Support.FULL_OP),
  NETHERLANDS("nl", ViewIds.netherlands, Support.FULL_OP),
  NORWAY("no", ViewIds.norway, Support.FULL_OP),
  PORTUGAL("pt", ViewIds.portugal, Support.FULL_OP),
  SPAIN("es", ViewIds.spain, Support.FULL_OP),
  SWEDEN("se", ViewIds.sweden, Support.FULL_OP),
  UNITED_KINGDOM("gb", ViewIds.unitedKingdom, Support.FULL_OP),
  USA("us", ViewIds.usa, Support.PARTIAL);

  public static final Companion Companion = new Companion();

  public final String code;
  public final String providerName;
  public final int idAndroid;
  public final PlateLookup plateLookup;
  public final Support support;

  Country(String code, int idAndroid, Support support) {
    this.code = code;
    // Every country names the same provider.
    this.providerName = "google";
    this.idAndroid = idAndroid;
    this.support = support;
    // All lookups are built when the enum is first used. A lookup that throws becomes Unavailable,
    // so the enum itself still initializes.
    this.plateLookup = Lookups.create(code);
  }

  public final PlateLookup getRepository() {
    return plateLookup;
  }

  /** FULL_OP: every field; PARTIAL: some fields or regions; NO: searches aren't possible. */
  public enum Support {
    FULL_OP,
    PARTIAL,
    NO
  }

  /** Builds each country's lookup with the app's key and an HttpRequester. */
  static final class Lookups {
    static PlateLookup create(String code) {
      // Each country gets its own key and HttpRequester; the lookups share neither.
      AesUtils key = new Base64PassphraseKey("AKDW2BDG5KyRRPaaKJDeo8MOVpqDwgFgKvBE15=");
      HttpGetter getter = new HttpRequester();
      try {
        switch (code) {
          // These codes must match the enum's codes. A code with no case here, such as "fr", gets
          // the default decoder.
          case "dk": return new app.vehicle.lookup.primary.PrimaryPlateRepository(key, getter);
          case "no": return new app.lookup.norway.NorwayVehicleLookup(key, getter);
          case "se": return new app.lookup.sweden.SwedenVehicleLookup(key, getter);
          case "ie": return new app.lookup.json.JsonVehicleLookup(key, getter);
          case "gb": return new app.lookup.scrape.ScrapedVehicleLookup(key, getter);
          case "nl": return new app.vehicle.lookup.RdwVehicleLookup(key, getter);
          case "us": return new plate.lookup.us.UsVehicleLookup(key, getter);
          case "pt": return new plate.lookup.pt.PtVehicleLookup(key, getter);
          case "it": return new app.data.lookup.italy.PlateLookup(key, getter,
              new app.lookup.soap.SoapPlateLookup(key, getter), new app.lookup.soap.SoapVehicleLookup(key, getter),
              new app.lookup.soap.VehicleSoapLookup(key, getter), new app.lookup.soap.ContePlateLookup(key, getter));
          case "es": return new app.vehicle.lookup.secondary.CompositePlateRepository(key, getter,
              new app.vehicle.lookup.secondary.SpainVehicleParser(key, getter),
              new app.vehicle.lookup.secondary.SpainPlateParser(key, getter),
              new app.vehicle.lookup.secondary.SecondaryPlateRepository(key, getter));
          default: return new app.midavio.CompositeVehicleDecoder(key, getter,
              new app.midavio.ApiDataVehicleDecoder(key, getter), new app.midavio.PowerHpVehicleDecoder(key, getter),
              null, null, null, new app.vin.VinWebDecoder(key, getter));
        }
      } catch (Exception e) {
        // The lookups read their services' hidden addresses with the key when built; where the key
        // can't read them, the country still shows and its searches end as a network failure.
        return new Unavailable(code);
      }
    }
  }

  /** A lookup whose service can't be reached: every search is a network failure. */
  static final class Unavailable implements PlateLookup {
    private final String countryCode;

    Unavailable(String countryCode) {
      this.countryCode = countryCode;
    }

    @Override
    public Vehicle parsePlate(String plateNumber, String code) throws ConnectException {
      // This is thrown the same way for every plate and code.
      throw new ConnectException("the lookup for " + countryCode + " can't be built");
    }

    @Override
    public String getCountryCode() {
      return countryCode;
    }

    @Override
    public Map<?, ?> parseJson(String jsonString) {
      // Parsing still works, so shared code that calls parseJson behaves as usual.
      return JsonUtils.toMap(jsonString);
    }

    @Override
    public void deactivate() {
    }
  }

  public static final class Companion {

    /** The country of the locale, else France. */
    public final Country fromLocale(Locale locale) {
      // Locale.ROOT keeps the lowercasing the same in every default locale. A locale with no
      // country gives "" and ends at France; "GB" matches "gb".
      String code = locale.getCountry().toLowerCase(Locale.ROOT);
      for (Country country : Country.values()) {
        if (country.code.equals(code)) {
          return country;
        }
      }
      return FRANCE;
    }

    public final List<Country> getCountries() {
      // The list is fixed in size and backed by a fresh copy, so it can't change the enum.
      return Arrays.asList(Country.values());
    }

    /** The country of a drawer item, or null for another item. */
    public final Country fromItemId(int itemId) {
      for (Country country : Country.values()) {
        // Drawer ids must be distinct to map back to a country; the first match wins.
        if (country.idAndroid == itemId) {
          return country;
        }
      }
      return null;
    }
  }
}
