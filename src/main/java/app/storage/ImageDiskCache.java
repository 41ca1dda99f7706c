package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class ImageDiskCache extends PlateCache {

  public ImageDiskCache(Context context) {
    super(openPreferences(context));
  }

  private static SharedPreferences openPreferences(Context context) {
    // Renaming this file stops earlier stored values from being read.
    return context.getSharedPreferences("bitmaps", Context.MODE_PRIVATE);
  }
}
