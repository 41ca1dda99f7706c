package app.countries;

import app.crypto.aes.AesUtils;
import app.plate.parser.PlateLookup;
import app.proxy.HttpGetter;
import app.ui.ids.ViewIds;
import app.ui2.Base64PassphraseKey;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.jalvovia.HttpRequester;

/**
 * The countries a plate can be searched in: each with its code, the ad provider it names, its
 * drawer item, its lookup (built once) and how fully the app supports it.
 */
public enum Country {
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
  public static final Companion companion = Companion;

  public final String code;
  public final String providerName;
  public final int idAndroid;
  public final PlateLookup plateLookup;
  public final Support support;

  Country(String code, int idAndroid, Support support) {
    this.code = code;
    this.providerName = "google";
    this.idAndroid = idAndroid;
    this.support = support;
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
      AesUtils key = new Base64PassphraseKey("AKWI1CQT1QtCFQqoJXNtw4GWNgtGpfCbDdEO44=");
      HttpGetter getter = new HttpRequester();
      // The countries' lookup classes join as their issues land.
      return null;
    }
  }

  public static final class Companion {

    /** The country of the locale, else France. */
    public final Country fromLocale(Locale locale) {
      String code = locale.getCountry().toLowerCase(Locale.ROOT);
      for (Country country : Country.values()) {
        if (country.code.equals(code)) {
          return country;
        }
      }
      return FRANCE;
    }

    public final List<Country> getCountries() {
      return Arrays.asList(Country.values());
    }

    /** The country of a drawer item, or null for another item. */
    public final Country fromItemId(int itemId) {
      for (Country country : Country.values()) {
        if (country.idAndroid == itemId) {
          return country;
        }
      }
      return null;
    }
  }
}
