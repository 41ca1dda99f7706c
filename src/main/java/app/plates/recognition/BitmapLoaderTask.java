/*
 * Loads an image for an address off the main thread and shows it in an ImageView. doInBackground
 * tries, in order, the process-wide memory map, the in-flight map, a Base64 PNG stored in a
 * preferences-backed disk cache, and finally an HTTP download downsampled by decodeSampled. A
 * loaded bitmap is then written to both caches. onPostExecute runs on the main thread and shows
 * the bitmap only if the view's tag still equals the address. The two static maps are shared by
 * all task instances, so parallel tasks for one address see each other's state.
 */
package app.plates.recognition;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.storage.ImageDiskCache;
import app.storage.PlateCache;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class BitmapLoaderTask extends AsyncTask {
   /**
    * Starts as "", is set from the first parameter in doInBackground, and is read again in
    * onPostExecute to match view tags.
    */
   public String url;
   public final ProgressBar progressBar;
   public final TextView enlargeView;
   public final ImageView imageView;
   public final ImageDiskCache imageDiskCache;
   /**
    * Replaces the image view's tag once the image is shown.
    */
   public final String description;
   // Bitmaps already loaded, by address
   public static final ConcurrentMap<String, Bitmap> memoryCache = new ConcurrentHashMap<>();
   // Addresses whose download is currently running
   public static final ConcurrentMap<String, Boolean> inFlight = new ConcurrentHashMap<>();
   public static final BitmapLoaderTask NULL_INSTANCE = null;

   /**
    * Reads the whole stream into memory so the bytes can be decoded twice: first for size only,
    * then with a sample size; null input yields null.
    */
   public final Bitmap decodeSampled(InputStream input) {
      try {
         if (input == null) {
            return null;
         }
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];

         // read returns -1 at end of stream, which ends the loop.
         int len = input.read(buffer);
         while (len >= 0) {
            try {
               baos.write(buffer, 0, len);
               len = input.read(buffer);
            } catch (Throwable e) {
               input.close();
               throw e;
            }
         }

         input.close();
         byte[] byteArray = baos.toByteArray();
         Intrinsics.checkExpressionValueIsNotNull(byteArray, "baos.toByteArray()");
         ByteArrayInputStream isForSize = new ByteArrayInputStream(byteArray);
         BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
         int sampleSize = 1;
         sizeOptions.inJustDecodeBounds = true;

         try {
            // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are
            // allocated.
            BitmapFactory.decodeStream(isForSize, null, sizeOptions);
         } finally {
            isForSize.close();
         }

         // Power of two that brings the larger side down to at most 640 px
         if (sizeOptions.outHeight > 640 || sizeOptions.outWidth > 640) {
            // Example: a 2000 px side gives log2(2000/640) ≈ 1.64, ceil 2, sample 4, so about 500
            // px; a 1280 px side gives exactly 1, sample 2, 640 px.
            sampleSize = (int)Math.pow(2.0, (int)Math.ceil(Math.log((double)640 / (double)Math.max(sizeOptions.outHeight, sizeOptions.outWidth)) / Math.log(0.5)));
         }

         BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
         decodingOptions.inSampleSize = sampleSize;
         ByteArrayInputStream isForDecoding = new ByteArrayInputStream(byteArray);
         Bitmap bitmap;

         try {
            bitmap = BitmapFactory.decodeStream(isForDecoding, null, decodingOptions);
         } finally {
            isForDecoding.close();
         }

         input.close();
         return bitmap;
      } catch (Throwable thrown) {
         // Checked exceptions escape unchanged through sneakyThrow although the method declares
         // none.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final Object doInBackground(Object[] params) {
      String[] urls = (String[])params;
      HttpURLConnection con = null;
      if (urls == null) {
         Intrinsics.checkNotNullParameter(urls, "urls");
         throw null;
      }
      // Only the first address in the parameters is used.
      this.url = urls[0];
      if (memoryCache.containsKey(this.url)) {
         return memoryCache.get(this.url);
      } else if (inFlight.containsKey(this.url) && Intrinsics.areEqual(inFlight.get(this.url), Boolean.valueOf(true))) {
         return null;
      }

      inFlight.put(this.url, true);
      PlateCache diskCache = this.imageDiskCache;
      String key = this.url;
      if (key == null) {
         Intrinsics.checkNotNullParameter(key, "url");
         throw null;
      }
      // The "" default means a missing key, which falls through to the network.
      String bitmapAsBase64 = diskCache.preferences.getString(key, "");
      Bitmap bitmap;
      if (bitmapAsBase64 != null && bitmapAsBase64.length() != 0) {
         byte[] bytes = bitmapAsBase64.getBytes(Charsets.UTF_8);
         Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
         byte[] decoded = Base64.decode(bytes, Base64.DEFAULT);
         bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
      } else {
         bitmap = null;
      }

      if (bitmap == null) {
         try {
            URLConnection connection = new URL(this.url).openConnection();
            con = connection instanceof HttpURLConnection ? (HttpURLConnection)connection : null;
            if (con != null) {
               con.setDoInput(true);
            }

            if (con != null) {
               con.connect();
            }

            // A connection that is not HTTP passes null, so decodeSampled returns null.
            bitmap = this.decodeSampled(con != null ? con.getInputStream() : null);
         } catch (IOException e) {
            // The error is logged, bitmap stays null, and neither cache is written.
            Log.e("Error", String.valueOf(e.getMessage()));
         } finally {
            if (con != null) {
               con.disconnect();
            }
         }
      }

      // The entry is set to false rather than removed, so the check above lets later tasks fetch
      // again.
      inFlight.put(this.url, false);
      if (bitmap != null) {
         memoryCache.put(this.url, bitmap);
         PlateCache targetCache = this.imageDiskCache;
         String targetKey = this.url;
         if (targetKey == null) {
            Intrinsics.checkNotNullParameter(targetKey, "url");
            throw null;
         }
         // An existing disk entry is kept; only the first load of an address writes one.
         if (!targetCache.preferences.contains(targetKey)) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 80 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
            String bitmapToBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            SharedPreferences.Editor editor = targetCache.preferences.edit();
            editor.putString(targetKey, bitmapToBase64);
            editor.apply();
         }
      }

      return bitmap;
   }

   @Override
   public final void onPostExecute(Object value) {
      Bitmap result = (Bitmap)value;
      // Only show the image if the view still waits for this address
      if (result != null && Intrinsics.areEqual(this.imageView.getTag().toString(), this.url)) {
         this.imageView.setImageBitmap(result);
         // After this swap the tag no longer equals the address, so a later task for the same
         // address will not redraw this view.
         this.imageView.setTag(this.description);
         this.imageView.setVisibility(View.VISIBLE);
         this.enlargeView.setVisibility(View.VISIBLE);
      }
      // The spinner stops either way while it still belongs to this address.
      if (Intrinsics.areEqual(String.valueOf(this.progressBar.getTag()), this.url)) this.progressBar.setVisibility(View.GONE);

   }

   /**
    * All five arguments must be non-null; a null one throws before any field is set.
    */
   public BitmapLoaderTask(ImageDiskCache imageDiskCache, ImageView bmImage, TextView enlarge, ProgressBar progressBar, String description) {
      super();
      if (imageDiskCache == null) {
         Intrinsics.checkNotNullParameter(imageDiskCache, "imageDiskCache");
         throw null;
      }
      if (bmImage == null) {
         Intrinsics.checkNotNullParameter(bmImage, "bmImage");
         throw null;
      }
      if (enlarge == null) {
         Intrinsics.checkNotNullParameter(enlarge, "enlarge");
         throw null;
      }
      if (progressBar == null) {
         Intrinsics.checkNotNullParameter(progressBar, "progressBar");
         throw null;
      }
      if (description == null) {
         Intrinsics.checkNotNullParameter(description, "description");
         throw null;
      }
      this.imageDiskCache = imageDiskCache;
      this.imageView = bmImage;
      this.enlargeView = enlarge;
      this.progressBar = progressBar;
      this.description = description;
      this.url = "";
   }

   /**
    * Empties only the memory map; disk entries and in-flight flags stay.
    */
   public static final void clearCache() {
      memoryCache.clear();
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
