/*
 * Wrapper that keeps a FirebaseAnalytics instance in a final field.
 */
package app.telemetry;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class Analytics {
  public final FirebaseAnalytics analytics;

  public Analytics(FirebaseAnalytics firebaseAnalytics) {
    super();
    this.analytics = firebaseAnalytics;
  }
}
