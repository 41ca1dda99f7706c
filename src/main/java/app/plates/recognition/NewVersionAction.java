package app.plates.recognition;

import android.content.Intent;
import android.net.Uri;

import com.talrinor.platenumber.activities.main.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Opens the app's store page, where the newer version is
public final class NewVersionAction extends Lambda implements Function0 {
   public final MainActivity activity;

   @Override
   public final Object invoke() {
      // When no app can handle the link, startActivity throws ActivityNotFoundException.
      this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=com.example.platenumber.unofficial")));
      return Unit.INSTANCE;
   }

   public NewVersionAction(MainActivity activity) {
      // An arity of 0 means the function takes no arguments.
      super(0);
      this.activity = activity;
   }
}
