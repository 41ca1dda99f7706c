/*
 * Click listener for a suggestion view in a dialog: it hands the clicked view and the dialog to
 * SearchResultHandler, which copies a TextView's text into the search bar and dismisses the
 * dialog. Of the constructor arguments, only the handler and the dialog are kept.
 */
package app.main.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

public final class SearchSuggestionClickListener implements View.OnClickListener {
   public final SearchResultHandler resultHandler;
   public final AlertDialog dialog;

   @Override
   public final void onClick(View v) {
      Intrinsics.checkExpressionValueIsNotNull(v, "v");
      resultHandler.onSearchSuggestionClicked(v, this.dialog);
   }

   public SearchSuggestionClickListener(TextView textView, SearchResultHandler resultHandler, AlertDialog dialog, LinearLayout layout) {
      this.resultHandler = resultHandler;
      this.dialog = dialog;
   }
}
