package app.locale;

import java.util.Locale;

/**
 * The locale the app runs in, as MainActivity read it from the configuration at start.
 */
public final class CurrentLocale {

  public static final CurrentLocale instance = new CurrentLocale();
  /**
   * Once this is set, the language passed to getLocale is ignored.
   */
  public static Locale locale;

  /**
   * The locale read at start, else the given language, else the JVM's default.
   */
  public final Locale getLocale(String language) {
    if (locale != null) {
      return locale;
    }
    // A language alone gives an empty country; for example, Country.fromLocale turns new
    // Locale("it") into France.
    return language != null ? new Locale(language) : Locale.getDefault();
  }

  // Bit 0 of mask set: no language is given.
  public static Locale getLocale(CurrentLocale currentLocale, String language, int mask) {
    // Only bit 0 is read.
    if ((mask & 1) != 0) {
      language = null;
    }
    return currentLocale.getLocale(language);
  }
}
