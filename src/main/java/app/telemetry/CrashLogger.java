package app.telemetry;

import android.os.Build;

import app.locale.CurrentLocale;

import b.a.b.b.a.q;

public final class CrashLogger {

  public static final CrashLogger instance;
  /**
   * This is a shared, unsynchronised StringBuilder. getInfo returns this same instance, so appends
   * from any caller are seen by every caller and erased by clear().
   */
  public static final StringBuilder info;

  public final StringBuilder getInfo() {
    return info;
  }

  public final void clear() {
    // An empty builder is left alone, and setLength(0) keeps the existing capacity.
    if (info.length() > 0) {
      info.setLength(0);
    }
  }

  static {
    instance = new CrashLogger();
    info = new StringBuilder();
    // The device summary below is built but not kept.
    StringBuilder builder = new StringBuilder();
    builder.append("AUTO PLATE VERSION ");
    builder.append("3.2.6");
    q.a(builder);
    builder.append("LOCALE ");
    builder.append(CurrentLocale.getLocale(CurrentLocale.instance, (String) null, 1).toString());
    q.a(builder);
    builder.append("SDK: ");
    builder.append(Build.VERSION.SDK_INT);
    q.a(builder);
    builder.append("BRAND: ");
    builder.append(Build.BRAND);
    q.a(builder);
    builder.append("MODEL: ");
    builder.append(Build.MODEL);
    q.a(builder);
    builder.append("PRODUCT: ");
    builder.append(Build.PRODUCT);
    q.a(builder);
    builder.append("DEVICE: ");
    builder.append(Build.DEVICE);
    q.a(builder);
    builder.append("OS version: ");
    builder.append(System.getProperty("os.version"));
    q.a(builder);
    builder.append("USER: ");
    builder.append(Build.USER);
    q.a(builder);
    q.a(builder);
    q.a(builder);
  }
}
