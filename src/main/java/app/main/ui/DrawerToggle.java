/*
 * Extends the standard drawer toggle so that opening the navigation drawer first asks the search
 * listener to clear its search. After the base class updates its state, the toggle asks the
 * toolbar listener for info. Both listeners are read from the NavigationItemHandler on each open,
 * so they are whatever that handler holds at that moment, and either may be null.
 */
package app.main.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.talrinor.platenumber.activities.main.components.SearchBarComponent;
import com.talrinor.platenumber.activities.main.components.ToolbarComponent;

import kotlin.jvm.internal.Intrinsics;

public final class DrawerToggle extends ActionBarDrawerToggle {
   public final NavigationItemHandler listener;

   @Override
   public void onDrawerOpened(View drawerView) {
      // Keeps Kotlin's non-null parameter contract: a null view throws before any listener is
      // reached.
      if (drawerView == null) {
         Intrinsics.checkNotNullParameter(drawerView, "drawerView");
         throw null;
      }
      SearchBarComponent.SearchListener searchListener = this.listener.searchListener;
      if (searchListener != null) {
         searchListener.onClearRequested();
      }

      // The base toggle marks the drawer fully open.
      super.onDrawerOpened(drawerView);

      ToolbarComponent.ToolbarListener toolbarListener = this.listener.toolbarListener;
      if (toolbarListener != null) {
         toolbarListener.onInfoRequested();
      }

   }

   public DrawerToggle(NavigationItemHandler listener, Toolbar toolbar, Activity activity, DrawerLayout drawerLayout, Toolbar drawerToolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
      // The base toggle is bound to drawerToolbar, and the two resource ids are the accessibility
      // descriptions for the open and closed states.
      super(activity, drawerLayout, drawerToolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
      this.listener = listener;
   }
}
