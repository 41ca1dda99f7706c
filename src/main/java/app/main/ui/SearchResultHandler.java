/*
 * Handles the outcome of an image-picking activity for the search bar and the choice of a
 * suggested plate. A successful result with data logs an analytics event, reports the search as
 * running, disables the fragment's buttons and starts a PlateExtractTask with the result intent.
 * The task receives this handler and the extraction cache. A picker error shows a short toast
 * instead.
 */
package app.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.plates.recognition.PlateExtractTask;
import app.telemetry.Analytics;
import app.storage.ExtractPlatesCache;
import d.common.media.picker.ImageFileResolver;

import com.talrinor.platenumber.activities.main.components.SearchBarComponent;

import kotlin.jvm.internal.Intrinsics;

public final class SearchResultHandler {
   /**
    * Set once at construction: 2060 on Android 8.0 (API 26) and later, and 1080 below that.
    */
   public final int maxImageSize;
   public final SearchBarComponent.SearchListener searchListener;
   public final Analytics analytics;
   public final ExtractPlatesCache store;
   public final SearchBarComponent searchFragment;

   /**
    * Starts plate extraction only for an OK result that carries data; RESULT_ERROR shows an error
    * toast; any other code is ignored.
    */
   public final void handleActivityResult(Fragment fragment, int resultCode, Intent data) {
      Context fallbackContext = null;
      if (resultCode == Activity.RESULT_OK) {
         if (data != null) {
            Analytics analytics = this.analytics;
            if (analytics != null) {
               analytics.analytics.logEvent("plate_recognition", null);
            }

            SearchBarComponent.SearchListener searchListener = this.searchListener;
            if (searchListener != null) {
               searchListener.onSearchStateChanged(true);
            }

            this.searchFragment.disableButtons();
            // executeOnExecutor with THREAD_POOL_EXECUTOR lets the extraction run in parallel with
            // other AsyncTasks, rather than waiting in the serial default queue.
            new PlateExtractTask(this.searchFragment, this, this.store)
                  .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Intent[]{data});
         }
      } else if (resultCode == ImageFileResolver.RESULT_ERROR) {
         Activity activity = fragment.getActivity();
         Context context = activity != null ? activity.getApplicationContext() : fallbackContext;
         // The resolver turns the returned data into the text of the message.
         Toast.makeText(context, ImageFileResolver.errorMessage(data), Toast.LENGTH_SHORT).show();
      }

   }

   public final void onSearchSuggestionClicked(View v, AlertDialog dialog) {
      // A view that is not a TextView leaves the plate unchanged, but the dialog is dismissed
      // either way.
      TextView textView = v instanceof TextView ? (TextView) v : null;
      if (textView != null) {
         String text = textView.getText().toString();
         this.searchFragment.setPlateNumber(text);
      }

      dialog.dismiss();
   }

   public SearchResultHandler(Analytics analytics, SearchBarComponent searchFragment, SearchBarComponent.SearchListener searchListener) {
      if (searchFragment == null) {
         Intrinsics.checkNotNullParameter(searchFragment, "searchFragment");
         throw null;
      }
      this.analytics = analytics;
      this.searchFragment = searchFragment;
      this.searchListener = searchListener;
      ExtractPlatesCache store;
      // The cache needs a context, so it is null when the fragment is not attached at the time of
      // construction.
      Context context = this.searchFragment.getContext();
      if (context != null) {
         Intrinsics.checkExpressionValueIsNotNull(context, "it");
         store = new ExtractPlatesCache(context);
      } else {
         store = null;
      }

      this.store = store;
      this.maxImageSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 2060 : 1080;
   }
}
