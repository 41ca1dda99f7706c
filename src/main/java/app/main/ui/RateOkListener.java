package app.main.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talrinor.platenumber.activities.main.components.ToolbarComponent;

/**
 * OK of the rate dialog: opens the app's store page.
 */
public final class RateOkListener implements DialogInterface.OnClickListener {
   public final ToolbarComponent toolbar;

   public void onClick(DialogInterface dialog, int which) {
      // When no app can handle the link, startActivity throws ActivityNotFoundException.
      this.toolbar.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=com.example.platenumber.unofficial")));
   }

   public RateOkListener(ToolbarComponent toolbar) {
      this.toolbar = toolbar;
   }
}
