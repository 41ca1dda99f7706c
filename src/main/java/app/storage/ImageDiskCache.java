package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class ImageDiskCache extends PlateCache {

  public ImageDiskCache(Context context) {
    super(openPreferences(context));
  }

  private static SharedPreferences openPreferences(Context context) {
    // Mode 0 is MODE_PRIVATE; renaming this file stops earlier stored values from being read.
    SharedPreferences sharedPreferences = context.getSharedPreferences("bitmaps", 0);
    return sharedPreferences;
  }
}
