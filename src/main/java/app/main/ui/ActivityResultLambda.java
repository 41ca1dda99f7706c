/*
 * Adapts a two-argument Kotlin function to the handler's activity-result method: it unboxes the
 * result code, casts the data to an Intent and forwards both, with the handler's own search
 * fragment as the fragment.
 */
package app.main.ui;

import android.content.Intent;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class ActivityResultLambda extends Lambda implements Function2 {
   public final SearchResultHandler handler;

   @Override
   public Object invoke(Object resultCode, Object data) {
      // Any boxed numeric type is accepted here; an argument that is not a Number throws
      // ClassCastException.
      int code = ((Number) resultCode).intValue();
      Intent intent = (Intent) data;
      handler.handleActivityResult(handler.searchFragment, code, intent);
      return Unit.INSTANCE;
   }

   public ActivityResultLambda(SearchResultHandler handler) {
      super(2);
      this.handler = handler;
   }
}
