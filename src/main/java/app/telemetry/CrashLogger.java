/*
 * Process-wide holder of crash report text, filled once when the class loads. It starts with a
 * device summary, one entry per line: a fixed app version, locale, SDK level, brand, model,
 * product, device, OS version and build user, followed by two blank lines. getInfo exposes the
 * shared builder so other code can append to it, and clear empties it.
 */
package app.telemetry;

import android.os.Build;

import app.locale.CurrentLocale;

import kotlin.text.StringsKt;

public final class CrashLogger {

  public static final CrashLogger instance;
  public static final StringBuilder info;

  public final StringBuilder getInfo() {
    return info;
  }

  public final void clear() {
    // Clearing also removes the device summary, and nothing shown rebuilds it.
    if (info.length() > 0) {
      info.setLength(0);
    }
  }

  static {
    instance = new CrashLogger();
    info = new StringBuilder();
    // The device summary below starts the crash info.
    StringBuilder builder = new StringBuilder();
    builder.append("AUTO PLATE VERSION ");
    builder.append("3.2.6");
    // appendln adds the system line separator after each entry.
    StringsKt.appendln(builder);
    builder.append("LOCALE ");
    // The locale is read once at class load, so later locale changes do not appear in the summary.
    builder.append(CurrentLocale.getLocale(CurrentLocale.instance, null, 1).toString());
    StringsKt.appendln(builder);
    builder.append("SDK: ");
    builder.append(Build.VERSION.SDK_INT);
    StringsKt.appendln(builder);
    builder.append("BRAND: ");
    builder.append(Build.BRAND);
    StringsKt.appendln(builder);
    builder.append("MODEL: ");
    builder.append(Build.MODEL);
    StringsKt.appendln(builder);
    builder.append("PRODUCT: ");
    builder.append(Build.PRODUCT);
    StringsKt.appendln(builder);
    builder.append("DEVICE: ");
    builder.append(Build.DEVICE);
    StringsKt.appendln(builder);
    builder.append("OS version: ");
    // Reads the JVM's os.version system property, which may be null and is then appended as
    // "null".
    builder.append(System.getProperty("os.version"));
    StringsKt.appendln(builder);
    builder.append("USER: ");
    builder.append(Build.USER);
    StringsKt.appendln(builder);
    StringsKt.appendln(builder);
    StringsKt.appendln(builder);
    info.append(builder);
  }
}
