/*
 * Implements the top toolbar of the main screen as a fragment: it inflates the toolbar layout, and
 * the hosting activity then calls setup to install it as the action bar, show the country flag and
 * wire the state selector. The country field decides whether the state label and its expand arrow
 * are shown, and updateState and setCountryFlag re-apply that rule whenever the country or state
 * changes. showStatePicker builds a scrolling dialog with one row per State. Menu selections log
 * analytics events, forward to a ToolbarListener taken from the host activity in onAttach, or open
 * about, rate and share screens. setup must run after onCreateView, because setup and updateState
 * both use the toolbar view that onCreateView stores.
 */
package com.talrinor.platenumber.activities.main.components;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.internal.view.SupportMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.telemetry.Analytics;
import app.ui.ids.ViewIds;
import app.main.ui.DismissNoticeListener;
import app.main.ui.DismissWarningListener;
import app.main.ui.RateOkListener;
import app.main.ui.StateSaveLambda;
import app.countries.Country;
import app.ui2.DialogActionListener;
import app.ui2.DismissDialogListener;
import app.storage.UserPreferences;
import plate.lookup.us.State;

import com.talrinor.platenumber.unofficial.R;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import unnamed.StateClickListener;

/**
 * Component containing the toolbar and navigation options at the top.
 */
public final class ToolbarComponent extends Fragment {
    /**
     * Host activity cast in onAttach, or null when the activity does not implement
     * ToolbarListener, so every use checks for null first.
     */
    public ToolbarListener listener;
    /**
     * Assigned in onCreateView; it is null before that, so setup, setCountryFlag and updateState
     * would throw NullPointerException if called earlier.
     */
    public Toolbar toolbar;
    public UserPreferences userPreferences;
    public TextView stateTextView;
    /**
     * Read by updateState: the state controls are visible only when this equals Country.USA.
     */
    public Country country;
    /**
     * Null until setup runs, so menu selections made before that skip their analytics events.
     */
    public Analytics tracker;
    // cache of views looked up through the synthetic view accessors
    public HashMap viewCache;

    /**
     * Throws any Throwable, checked ones included, without a throws clause. At the call sites T is
     * inferred as RuntimeException, so callers can write "throw sneakyThrow(t)". That outer throw
     * never runs and only tells the compiler the path ends.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    // accessors used by the listeners created for this component
    public static final ToolbarListener getListener(ToolbarComponent component) {
        return component.listener;
    }

    public static final UserPreferences getUserPreferences(ToolbarComponent component) {
        return component.userPreferences;
    }

    public static final void showStatePicker(ToolbarComponent component, AppCompatActivity activity) {
        component.showStatePicker(activity);
    }

    /**
     * Returns null when no fragment has the toolbar id or when that fragment is of another type.
     */
    public static final ToolbarComponent fromFragmentManager(FragmentManager supportFragmentManager) {
        Fragment fragment = supportFragmentManager.findFragmentById(R.id.toolbar);
        return fragment instanceof ToolbarComponent ? (ToolbarComponent) fragment : null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        listener = activity instanceof ToolbarListener ? (ToolbarListener) activity : null;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container itself.
        View view = inflater.inflate(R.layout.toolbar, container, false);
        View toolbarView = view.findViewById(R.id.toolbar);
        this.toolbar = (Toolbar) toolbarView;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears cached view lookups so views from the destroyed hierarchy are not returned after
        // the view is re-created.
        clearViewCache();
    }

    /**
     * The order matters: the toolbar must be the support action bar before getSupportActionBar can
     * return it. country is stored before setCountryFlag and updateState read it. The state text
     * is set last by updateState(state), after setCountryFlag has called updateState(null).
     * Returns the same toolbar created in onCreateView.
     */
    public final Toolbar setup(AppCompatActivity activity, Analytics analytics, Country country, State state, UserPreferences userPreferences) {
        this.tracker = analytics;
        activity.setSupportActionBar(toolbar);
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        this.userPreferences = userPreferences;
        View stateView = activity.findViewById(R.id.state);
        this.stateTextView = (TextView) stateView;
        TextView textView = this.stateTextView;
        // The label and the expand arrow get listeners that share this component and the activity
        // and differ only in their first argument.
        textView.setOnClickListener(new StateClickListener(0, this, activity));
        ((ImageView) activity.findViewById(R.id.expand_state)).setOnClickListener(new StateClickListener(1, this, activity));
        this.country = country;
        setCountryFlag(country);
        updateState(state);
        return toolbar;
    }

    public final void showStatePicker(AppCompatActivity activity) {
        final AlertDialog alertDialog;
        final LinearLayout linearLayout;
        // One row is created per State value, in the enum's declared order.
        final State[] states = State.values();
        // Created once and passed to every row's click listener.
        StateSaveLambda stateSaveLambda = new StateSaveLambda(this);
        alertDialog = new AlertDialog.Builder(activity, R.style.aboutDialog).create();
        // A touch outside does not close the dialog; it closes only through the button or a row's
        // listener.
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.gravity = Gravity.CENTER;
            }
        }
        linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(linearLayout);
        int length = states.length;
        for (int i = 0; i < length; i++) {
            final State state = states[i];
            TextView textView = new TextView(activity);
            textView.setGravity(Gravity.START);
            textView.setText(state.getDisplayName());
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f);
            // Each row's listener receives the row, its State, the dialog, the save lambda and the
            // row container.
            DialogActionListener dialogActionListener = new DialogActionListener(textView, state, activity, alertDialog, stateSaveLambda, linearLayout);
            textView.setOnClickListener(dialogActionListener);
            linearLayout.addView(textView);
        }
        Resources resources = activity.getResources();
        // Converts 20dp to pixels, truncating toward zero; at display density 2.0 this gives 40
        // px. The same value pads the left, top and right, and the bottom gets 0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, resources.getDisplayMetrics());
        alertDialog.setView(scrollView, padding, padding, padding, 0);
        // The positive button carries the cancel label and only dismisses the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getText(R.string.action_cancel), DismissDialogListener.INSTANCE);
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns false, so the selection is never reported as consumed here.
        switch (item.getItemId()) {
            case R.id.about:
                Analytics analytics = this.tracker;
                if (analytics != null) {
                    analytics.analytics.logEvent("read_about", null);
                }
                ToolbarListener toolbarListener = this.listener;
                if (toolbarListener != null) {
                    toolbarListener.onInfoRequested();
                }
                FragmentActivity activity = getActivity();
                AlertDialog aboutDialog;
                if (activity != null) {
                    // When the fragment is detached, getActivity returns null and the dialog stays
                    // null, so each later dialog step is skipped.
                    aboutDialog = new AlertDialog.Builder(activity, R.style.aboutDialog).create();
                } else {
                    aboutDialog = null;
                }
                if (aboutDialog != null) {
                    aboutDialog.setCanceledOnTouchOutside(false);
                }
                if (aboutDialog != null) {
                    aboutDialog.setTitle(R.string.about);
                }
                if (aboutDialog != null) {
                    Window window = aboutDialog.getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        if (attributes != null) {
                            attributes.gravity = Gravity.CENTER;
                        }
                    }
                }
                if (aboutDialog != null) {
                    aboutDialog.setIcon(R.mipmap.ic_launcher);
                }
                TextView textView = new TextView(getContext());
                // MessageFormat replaces the {0} placeholder in the about text with the given
                // string argument.
                String aboutText = MessageFormat.format(getText(R.string.about_text).toString(), "3.2.6");
                textView.setText(aboutText);
                textView.setAutoLinkMask(-1);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                // LinkMovementMethod makes the links in the text
                // clickable.
                Linkify.addLinks(textView, Linkify.EMAIL_ADDRESSES);
                Resources aboutResources = getResources();
                // 32dp in pixels, truncated: at density 3.0 this is 96 px, used for the left, top
                // and right padding with 0 at the bottom.
                int aboutPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, aboutResources.getDisplayMetrics());
                if (aboutDialog != null) {
                    aboutDialog.setView(textView, aboutPadding, aboutPadding, aboutPadding, 0);
                }
                if (aboutDialog != null) {
                    aboutDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.OK), DismissWarningListener.instance);
                }
                if (aboutDialog != null) {
                    aboutDialog.show();
                }
                return false;
            case R.id.allow_gps:
                ToolbarListener gpsListener = this.listener;
                if (gpsListener != null) {
                    gpsListener.allowGps();
                }
                return false;
            case R.id.check_for_update:
                ToolbarListener updateListener = this.listener;
                if (updateListener != null) {
                    // true is passed because the user asked for the update check from the menu.
                    updateListener.checkForUpdate(true);
                }
                return false;
            case R.id.clear_all:
                ToolbarListener clearAllListener = this.listener;
                if (clearAllListener != null) {
                    clearAllListener.clearAll();
                }
                return false;
            case R.id.clear_bitmaps:
                ToolbarListener clearBitmapsListener = this.listener;
                if (clearBitmapsListener != null) {
                    clearBitmapsListener.clearBitmaps();
                }
                return false;
            case R.id.rate_app:
                Analytics rateAnalytics = this.tracker;
                if (rateAnalytics != null) {
                    rateAnalytics.analytics.logEvent("rate", null);
                }
                ToolbarListener rateListener = this.listener;
                if (rateListener != null) {
                    rateListener.onInfoRequested();
                }
                FragmentActivity rateActivity = getActivity();
                AlertDialog rateDialog;
                if (rateActivity != null) {
                    rateDialog = new AlertDialog.Builder(rateActivity, R.style.aboutDialog).create();
                } else {
                    rateDialog = null;
                }
                if (rateDialog != null) {
                    // Title is the rate title and the app name joined by a single space.
                    rateDialog.setTitle(getText(R.string.rate_title).toString() + " " + getText(R.string.app_name));
                }
                if (rateDialog != null) {
                    rateDialog.setCanceledOnTouchOutside(false);
                }
                if (rateDialog != null) {
                    Window rateWindow = rateDialog.getWindow();
                    if (rateWindow != null) {
                        WindowManager.LayoutParams rateAttributes = rateWindow.getAttributes();
                        if (rateAttributes != null) {
                            rateAttributes.gravity = Gravity.CENTER;
                        }
                    }
                }
                if (rateDialog != null) {
                    rateDialog.setIcon(R.mipmap.ic_launcher);
                }
                TextView rateTextView = new TextView(getContext());
                rateTextView.setText(getText(R.string.rate_text).toString());
                Resources rateResources = getResources();
                int ratePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, rateResources.getDisplayMetrics());
                if (rateDialog != null) {
                    rateDialog.setView(rateTextView, ratePadding, ratePadding, ratePadding, 0);
                }
                if (rateDialog != null) {
                    // The positive button's action comes from RateOkListener; the negative
                    // button only dismisses the dialog.
                    rateDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.OK), new RateOkListener(this));
                }
                if (rateDialog != null) {
                    rateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.NO_MERCY), DismissNoticeListener.instance);
                }
                if (rateDialog != null) {
                    rateDialog.show();
                }
                return false;
            case R.id.share_app:
                try {
                    // Plain-text ACTION_SEND: the subject is the app name and the body is the
                    // share message followed by the store link.
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    Context context = getContext();
                    intent.putExtra("android.intent.extra.SUBJECT", context != null ? context.getString(R.string.app_name) : null);
                    Context textContext = getContext();
                    intent.putExtra("android.intent.extra.TEXT", String.valueOf(textContext != null ? textContext.getString(R.string.share_message) : null) + "https://play.google.com/store/apps/details?id=com.example.platenumber.unofficial\n\n");
                    // startActivity throws IllegalStateException when the fragment is not attached
                    // to an activity. It is caught and logged, and the share_app event below is
                    // still logged either way.
                    startActivity(Intent.createChooser(intent, "choose one"));
                } catch (IllegalStateException e) {
                    Log.e("shareApp", "Was unable to share", e);
                }
                Analytics shareAnalytics = this.tracker;
                if (shareAnalytics != null) {
                    shareAnalytics.analytics.logEvent("share_app", null);
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Returns true so the inflated menu is shown. Any throwable from inflation or reflection is
     * rethrown unchecked through sneakyThrow, except NoSuchMethodException, which is only logged.
     */
    public final boolean inflateMainMenu(MenuInflater menuInflater, Menu menu) {
        try {
            menuInflater.inflate(R.menu.menu_main, menu);
            // The support menu type is checked first. A plain platform Menu has
            // setGroupDividerEnabled only from API 28, so below that no dividers are set.
            if (menu instanceof SupportMenu) {
                ((SupportMenu) menu).setGroupDividerEnabled(true);
            } else if (Build.VERSION.SDK_INT >= 28) {
                menu.setGroupDividerEnabled(true);
            }
            // Matched by simple class name only, so any class named MenuBuilder in any package
            // takes this path.
            if (Intrinsics.areEqual(menu.getClass().getSimpleName(), "MenuBuilder")) {
                try {
                    // the menu implementation hides item icons unless this hidden setter is called
                    Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    // Needed because the setter is not public; without this, invoke would throw
                    // IllegalAccessException, which the outer catch rethrows.
                    method.setAccessible(true);
                    method.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                    Log.e("activity", "onMenuOpened", e);
                }
            }
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * If no flag drawable matches the code, the exception propagates before this.country is
     * assigned, so the stored country and the shown flag both keep their previous values.
     */
    public final void setCountryFlag(Country country) {
        try {
            // flag drawables are looked up by name: flag_<country code>
            StringBuilder builder = new StringBuilder().append("flag_").append(country.code);
            // Reads the static int field named flag_<code> from R.drawable, e.g. code "fr"
            // reads flag_fr. A country with no such field throws NoSuchFieldException, which is
            // rethrown.
            int flagId = R.drawable.class.getField(builder.toString()).getInt(null);
            this.country = country;
            ((ImageView) toolbar.findViewById(ViewIds.plate_country)).setImageResource(flagId);
            // Passing null re-applies the USA visibility rule for the new country and leaves the
            // state text unchanged.
            updateState(null);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * A null state only refreshes visibility. A non-null state also replaces the label text with
     * its display name, even when the label is hidden.
     */
    public final void updateState(State state) {
        TextView textView = (TextView) toolbar.findViewById(ViewIds.state);
        // The state label and its expand arrow are VISIBLE only for Country.USA and GONE
        // for every other country, including a null country.
        textView.setVisibility(country == Country.USA ? View.VISIBLE : View.GONE);
        ImageView imageView = (ImageView) toolbar.findViewById(ViewIds.expand_state);
        // Same rule as the label, written with the comparison inverted.
        imageView.setVisibility(country != Country.USA ? View.GONE : View.VISIBLE);
        if (state != null) {
            TextView stateView = (TextView) toolbar.findViewById(ViewIds.state);
            stateView.setText(state.getDisplayName());
        }
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        // The map may be null, in which case there is nothing to clear.
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Implemented by the host activity and picked up in onAttach; each listener menu item calls
     * the matching method.
     */
    public interface ToolbarListener {
        void onInfoRequested();

        void onStateSelected(State state);

        void onCountrySelected(Country country);

        void checkForUpdate(boolean userRequested);

        void allowGps();

        void clearAll();

        void clearBitmaps();
    }
}
