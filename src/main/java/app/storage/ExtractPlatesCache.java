package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class ExtractPlatesCache extends PlateCache {

  public ExtractPlatesCache(Context context) {
    super(openPreferences(context));
  }

  private static SharedPreferences openPreferences(Context context) {
    // Renaming this file stops earlier stored values from being read.
    return context.getSharedPreferences("PlatesRecognitionCache", Context.MODE_PRIVATE);
  }
}
