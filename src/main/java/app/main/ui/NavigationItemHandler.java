/*
 * Reacts to drawer menu selections by mapping the menu item id to a Country and acting on its
 * support level. A country that is not fully supported triggers the toolbar info callback and a
 * centered warning dialog that names the country. Any country whose support is not NO is then
 * passed to the toolbar listener as the selection, and the drawer is closed in every case. The
 * listeners come from the activity at construction, so they exist only when the activity
 * implements those interfaces.
 */
package app.main.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.countries.Country;

import com.talrinor.platenumber.activities.main.components.SearchBarComponent;
import com.talrinor.platenumber.activities.main.components.ToolbarComponent;
import com.talrinor.platenumber.unofficial.R;
import com.google.android.material.navigation.NavigationView;

import kotlin.jvm.internal.Intrinsics;

import java.text.MessageFormat;

public final class NavigationItemHandler implements NavigationView.OnNavigationItemSelectedListener {
   /**
    * Not set in this class; while it stays null, selections leave the drawer open.
    */
   public DrawerLayout drawerLayout;
   public ToolbarComponent.ToolbarListener toolbarListener;
   public SearchBarComponent.SearchListener searchListener;
   public final Activity activity;

   public boolean onNavigationItemSelected(MenuItem item) {
      if (item == null) {
         Intrinsics.checkNotNullParameter(item, "item");
         throw null;
      }
      Country country = Country.Companion.fromItemId(item.getItemId());
      // Every support value other than FULL_OP shows the warning, NO included: a NO country gets
      // the warning but no selection, while any other partly supported country gets both.
      if (country.support != Country.Support.FULL_OP) {
         ToolbarComponent.ToolbarListener toolbarListener = this.toolbarListener;
         if (toolbarListener != null) {
            toolbarListener.onInfoRequested();
         }

         // Builds the warning dialog with the about-dialog theme
         Activity activity = this.activity;
         AlertDialog dialog = new AlertDialog.Builder(activity, R.style.aboutDialog).create();
         dialog.setTitle(R.string.warning);
         Window window = dialog.getWindow();
         if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
               // The warning is centered on screen.
               lp.gravity = Gravity.CENTER;
            }
         }

         dialog.setIcon(R.drawable.warning);
         TextView view = new TextView(this.activity);
         // The country becomes argument 0 of the MessageFormat pattern and is formatted through
         // its toString().
         view.setText(MessageFormat.format(this.activity.getText(R.string.warning_country).toString(), country));
         Resources resources = this.activity.getResources();
         Intrinsics.checkExpressionValueIsNotNull(resources, "activity.resources");
         // Converts 32dp to pixels for the screen density, e.g. 64 px at density 2.0; this is used
         // as the left, top and right spacing, with none below the text.
         int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0F, resources.getDisplayMetrics());
         dialog.setView(view, px, px, px, 0);
         dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.activity.getText(R.string.OK), DismissOptionListener.instance);
         dialog.show();
      }

      if (country.support != Country.Support.NO) {
         ToolbarComponent.ToolbarListener toolbarListener = this.toolbarListener;
         if (toolbarListener != null) {
            toolbarListener.onCountrySelected(country);
         }
      }

      DrawerLayout drawerLayout = this.drawerLayout;
      if (drawerLayout != null) {
         // Closes the drawer at the start edge
         drawerLayout.closeDrawer(GravityCompat.START);
      }

      // Returning true tells the NavigationView to show the item as selected.
      return true;
   }

   public NavigationItemHandler(Activity activity) {
      if (activity == null) {
         Intrinsics.checkNotNullParameter(activity, "activity");
         throw null;
      }
      this.activity = activity;
      Activity current = this.activity;
      // The activity is cast only when it implements each interface; otherwise that listener stays
      // null and its callbacks are skipped.
      this.toolbarListener = current instanceof ToolbarComponent.ToolbarListener ? (ToolbarComponent.ToolbarListener) current : null;
      this.searchListener = current instanceof SearchBarComponent.SearchListener ? (SearchBarComponent.SearchListener) current : null;
   }
}
