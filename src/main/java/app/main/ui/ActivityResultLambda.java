package app.main.ui;

import android.content.Intent;

import f.d.a.c_2;
import f.d.b.f_2;
import f.h_2;

/**
 * Two-argument callback that takes a result code and an intent and forwards them to the handler,
 * using its own search fragment.
 */
public final class ActivityResultLambda extends f_2 implements c_2 {
   public final SearchResultHandler handler;

   @Override
   public Object a(Object resultCode, Object data) {
      // The result code arrives boxed; unboxing fails if it is null.
      int code = ((Number) resultCode).intValue();
      Intent intent = (Intent) data;
      SearchResultHandler handler = this.handler;
      handler.handleActivityResult(handler.searchFragment, code, intent);
      return h_2.a;
   }

   public ActivityResultLambda(SearchResultHandler handler) {
      super(2);
      this.handler = handler;
   }
}
