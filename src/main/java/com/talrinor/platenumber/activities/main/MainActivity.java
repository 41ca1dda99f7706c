/*
 * MainActivity runs the plate lookup screen. onCreate builds the preferences, both caches,
 * analytics and the location tracker, then picks the country from the saved preference or the
 * device locale. It then wires the search bar and toolbar fragments, the side drawer with its
 * country flags and the vehicle card list, and starts an update check and, when consent is still
 * missing, the GDPR dialog. A plate search shows the progress bar, disables the search buttons and
 * runs SearchVehicleTask on the thread pool; addVehicle and showError each hide the bar and enable
 * the buttons again. selectedCountry and selectedState feed the next search, and the country also
 * sets the ad provider name; location updates run from onCreate/onResume until onPause/onStop.
 */
package com.talrinor.platenumber.activities.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.AndroidRuntimeException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talrinor.auto.plate.number.model.Vehicle;
import com.talrinor.platenumber.activities.main.components.SearchBarComponent;
import com.talrinor.platenumber.activities.main.components.ToolbarComponent;
import com.talrinor.platenumber.unofficial.R;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

import app.ads.AdProvider;
import app.telemetry.Analytics;
import app.telemetry.CrashLogger;
import app.countries.Country;
import app.locale.CurrentLocale;
import app.ui2.AlertDialogHelper;
import app.ui2.LocationTracker;
import app.ui2.ToastMessages;
import app.storage.ExtractPlatesCache;
import app.storage.ImageDiskCache;
import app.storage.UserPreferences;
import app.ui.ids.ViewIds;
import app.consent.ExitAppAction;
import app.consent.GdprAcceptAction;
import app.plates.recognition.BitmapLoaderTask;
import app.plates.recognition.CheckAppVersionTask;
import app.plates.recognition.SearchVehicleTask;
import app.main.ui.DrawerToggle;
import app.main.ui.NavigationItemHandler;
import app.main.ui.vehicles.VehicleListController;
import app.car.list.holder.VehicleAdapter;
import app.plate.parser.PlateLookup;
import plate.lookup.us.State;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * The search bar and toolbar components call back into the overridden methods below through these
 * listener interfaces. The fields are public so that collaborating classes can read and set them
 * directly, as onCreate does with sideBarComponent.drawerLayout.
 */
public final class MainActivity extends AppCompatActivity implements SearchBarComponent.SearchListener, ToolbarComponent.ToolbarListener {
    public SearchBarComponent searchBarComponent;
    public ToolbarComponent toolbarComponent;
    public NavigationItemHandler sideBarComponent;
    public VehicleListController vehicleCardsComponent;
    public ProgressBar progressBar;
    public Country selectedCountry;
    public State selectedState;
    public ImageDiskCache imageDiskCache;
    public ExtractPlatesCache extractPlatesCache;
    public UserPreferences userPreferences;
    public Analytics analytics;
    public LocationTracker locationHelper;
    /**
     * Incremented once per addVehicle call; its parity decides when an interstitial ad is shown.
     */
    public int addCount;
    /**
     * Raw map from view id to View, created lazily by findCachedViewById.
     */
    public HashMap viewCache;

    /**
     * Static accessor for the activity's preferences object, so code holding only the activity can
     * reach it.
     */
    public static final UserPreferences getUserPreferences(MainActivity activity)
    {
        return activity.userPreferences;
    }

    @Override
    public void onClearRequested()
    {
        // The search bar comes from the fragment manager and may be absent, hence the null check
        // here and at every later use.
        if (searchBarComponent != null)
            searchBarComponent.clearError();
    }

    @Override
    public Analytics getHelper()
    {
        return analytics;
    }

    @Override
    public void allowGps()
    {
        locationHelper.checkGpsAccess(true);
    }

    /**
     * Empties the card list and the typed plate number, and logs the clear.
     */
    @Override
    public void clearAll()
    {
        if (analytics != null) {
            analytics.analytics.logEvent("clear_vehicles", null);
        }
        VehicleAdapter vehicleAdapter = vehicleCardsComponent.vehicleAdapter;
        // The size is read before clear() because the removal notification needs the old count;
        // with 3 cards this sends notifyItemRangeRemoved(0, 3), while after clear() the size would
        // be 0.
        int size = vehicleAdapter.vehicles.size();
        vehicleAdapter.vehicles.clear();
        vehicleAdapter.notifyItemRangeRemoved(0, size);
        // The listener receives the now empty list so that dependent views can follow the change.
        vehicleAdapter.vehiclesListener.onVehiclesChanged(vehicleAdapter.vehicles);
        if (searchBarComponent != null)
            searchBarComponent.clearPlateNumber();

    }

    /**
     * Wipes the two SharedPreferences-backed caches and the in-memory cache kept by
     * BitmapLoaderTask; apply() writes to disk asynchronously.
     */
    @Override
    public void clearBitmaps()
    {
        if (analytics != null)
            analytics.analytics.logEvent("clear_image_cache", null);
        imageDiskCache.preferences.edit().clear().apply();
        extractPlatesCache.preferences.edit().clear().apply();
        BitmapLoaderTask.clearCache();
    }

    public final void initAds()
    {
        // The selector hands out the provider matching the name set from selectedCountry, so that
        // name must be set first, as onCreate does.
        AdProvider.selector.getProvider().initialize(this);
        AdProvider provider = AdProvider.selector.getProvider();
        LinearLayout adContainer = (LinearLayout) findCachedViewById(ViewIds.mainLayout);
        // The banner goes into the main layout, looked up through the view cache.
        provider.createBanner(this, adContainer, 3);
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open start-edge drawer and is consumed; only with the drawer closed
        // or missing does the default back handling run.
        DrawerLayout drawerLayout = sideBarComponent.drawerLayout;
        boolean drawerWasOpen = true;
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            DrawerLayout openDrawerLayout = sideBarComponent.drawerLayout;
            if (openDrawerLayout != null)
                openDrawerLayout.closeDrawer(GravityCompat.START);
        }
        else
        {
            drawerWasOpen = false;
        }

        if (!drawerWasOpen)
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Any Throwable from setup, including checked ones such as the reflective field lookup
        // below, is rethrown unchanged through sneakyThrow.
        try
        {
            super.onCreate(savedInstanceState);
            // permitAll turns off StrictMode detection on this thread, so disk or network work on
            // the main thread is not reported, such as the Geocoder call in addVehicle.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            JodaTimeAndroid.init(this);
            try
            {
                // ProviderInstaller updates the security provider through Play services, then a
                // TLSv1.2 context is initialised with default managers. Each of the four
                // exceptions is only printed, and startup continues.
                ProviderInstaller.installIfNeeded(getApplicationContext());
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            }
            catch(GooglePlayServicesRepairableException e)
            {
                e.printStackTrace();
            }
            catch(GooglePlayServicesNotAvailableException e)
            {
                e.printStackTrace();
            }
            catch(NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch(KeyManagementException e)
            {
                e.printStackTrace();
            }

            // Preferences are created first because the location tracker takes them; analytics
            // must exist before the toolbar and vehicle list receive it.
            userPreferences = new UserPreferences(this);
            imageDiskCache = new ImageDiskCache(this);
            extractPlatesCache = new ExtractPlatesCache(this);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            analytics = new Analytics(firebaseAnalytics);
            locationHelper = new LocationTracker(this, userPreferences);
            // Updates start here and again in every onResume.
            locationHelper.startLocationUpdates();

            // Falls back to the last known locale when the configuration gives none
            Resources resources = getResources();
            Locale currentLocale;
            if (resources != null)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    Configuration configuration = resources.getConfiguration();
                    CurrentLocale.locale = configuration.getLocales().get(0);
                    currentLocale = CurrentLocale.locale;
                }
                else
                {
                    CurrentLocale.locale = resources.getConfiguration().locale;
                    currentLocale = CurrentLocale.locale;
                }
                if (currentLocale == null)
                    currentLocale = CurrentLocale.locale;
            }
            else
            {
                currentLocale = CurrentLocale.locale;
            }
            // Only when the configuration and the stored CurrentLocale both give no locale does
            // startup stop with this exception.
            if (currentLocale == null)
                throw new AndroidRuntimeException("Locale cannot be determined");
            Country currentCountry = Country.Companion.fromLocale(currentLocale);

            // A saved country name wins over the locale-derived one; Country.valueOf throws
            // IllegalArgumentException if the stored string matches no constant.
            selectedCountry = Country.valueOf(userPreferences.preferences.getString("country", currentCountry.name()));
            selectedState = UserPreferences.getState(userPreferences, null, 1);
            // The ad provider follows the country from the start, before any ad code asks the
            // selector.
            AdProvider.selector.setProviderName(selectedCountry.providerName);

            // The layout must be set before the fragments and views below can be found.
            setContentView(R.layout.activity_main);
            searchBarComponent = SearchBarComponent.companion.find(getSupportFragmentManager());
            toolbarComponent = ToolbarComponent.fromFragmentManager(getSupportFragmentManager());

            Toolbar toolbar = null;

            // Without a toolbar component the toolbar stays null and is handed to the drawer
            // toggle as null.
            if (toolbarComponent != null)
                toolbar = toolbarComponent.setup(this, analytics, selectedCountry, selectedState, userPreferences);


            View progressBarView = findViewById(R.id.progressBar);
            progressBar = (ProgressBar)progressBarView;
            vehicleCardsComponent = new VehicleListController(analytics);
            vehicleCardsComponent.setUp(this);
            sideBarComponent = new NavigationItemHandler(this);

            View drawerView = sideBarComponent.activity.findViewById(R.id.drawer_layout);
            // The view is cast only when it is a DrawerLayout; otherwise the handler holds null
            // and the drawer steps below are skipped.
            sideBarComponent.drawerLayout = (DrawerLayout) (!(drawerView instanceof DrawerLayout) ? null : drawerView);
            Activity sideBarActivity = sideBarComponent.activity;
            DrawerLayout drawerLayout = sideBarComponent.drawerLayout;
            // The toggle is registered only when a drawer layout exists, and syncState brings its
            // icon in line with the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new DrawerToggle(sideBarComponent, toolbar, sideBarActivity, drawerLayout, toolbar,
                    R.string.yes, R.string.no);
            DrawerLayout toggleDrawerLayout = sideBarComponent.drawerLayout;
            if (toggleDrawerLayout != null)
                toggleDrawerLayout.addDrawerListener(toggle);
            toggle.syncState();
            View navView = sideBarComponent.activity.findViewById(R.id.nav_view);
            // Same pattern: null unless the found view is a NavigationView, and each following
            // step checks that.
            NavigationView navigationView = (NavigationView) (!(navView instanceof NavigationView) ? null : navView);
            if (navigationView != null)
                navigationView.setNavigationItemSelectedListener(sideBarComponent);
            if (navigationView != null)
                navigationView.setItemIconTintList(null);
            if (navigationView != null)
            {
                View headerView = navigationView.getHeaderView(0);
                if (headerView != null)
                {
                    TextView versionView = (TextView) headerView.findViewById(R.id.version);
                    if (versionView != null)
                        versionView.setText("3.2.6");
                }
            }
            if (navigationView != null)
            {
                Menu menu = navigationView.getMenu();
                for (Country country : Country.Companion.getCountries())
                {
                    // Flag drawables are looked up by name, e.g. flag_<code>_off
                    StringBuilder builder = new StringBuilder().append("flag_").append(country.code).append("_off");
                    // The drawable id is read from a static field of R.drawable, hence
                    // getInt(null); a missing field throws NoSuchFieldException, which leaves
                    // onCreate through sneakyThrow. Each country's idAndroid must name an item in
                    // this menu for setIcon to have a target.
                    int flagId = R.drawable.class.getField(builder.toString()).getInt(null);
                    MenuItem item = menu.findItem(country.idAndroid);
                    item.setIcon(ContextCompat.getDrawable(sideBarComponent.activity, flagId));
                }
            }

            // Startup check with showNoUpdates false.
            checkForUpdate(false);

            // The consent dialog appears on each start until the "gdpr" preference becomes true;
            // the accept action receives this activity, and the exit action is a shared instance.
            if(!userPreferences.preferences.getBoolean("gdpr", false))
            {
                String title = getText(R.string.gdpr_information).toString();
                String message = getText(R.string.gdpr_text).toString();
                GdprAcceptAction gdprAcceptAction = new GdprAcceptAction(this);
                ExitAppAction exitAppAction = ExitAppAction.instance;

                AlertDialogHelper.showAlertWithDefaults(AlertDialogHelper.INSTANCE, this, title, message, gdprAcceptAction, false,
                        exitAppAction, 16);
            }
        }
        catch (Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false tells Android not to show the options menu, which is the result when the
        // toolbar component is missing.
        boolean canCreate = false;

        if(toolbarComponent != null)
        {
            MenuInflater menuInflater = getMenuInflater();
            canCreate = toolbarComponent.inflateMainMenu(menuInflater, menu);
        }
        return canCreate;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // False, meaning not handled, when there is no toolbar component to handle the item.
        boolean canProcess = false;

        if(toolbarComponent != null)
        {
            canProcess = toolbarComponent.onOptionsItemSelected(item);
        }
        return canProcess;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The tracker itself is passed to removeUpdates as the listener; a tracker without a
        // LocationManager has nothing to stop.
        LocationManager locationManager = locationHelper.locationManager;
        if (locationManager != null)
            locationManager.removeUpdates(locationHelper);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        boolean gpsEnabled = false;

        // Only request code 305 is handled; its result is saved under the "gps" preference and
        // logged as gps_on or gps_off.
        if(requestCode == 305)
        {
            // An empty result array, as from a cancelled request, counts as denied.
            boolean hasAccess = grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            gpsEnabled = hasAccess;
            SharedPreferences.Editor editor = userPreferences.preferences.edit();
            editor.putBoolean("gps", gpsEnabled);
            editor.apply();
            if(analytics != null)
            {
                String eventName = gpsEnabled ? "gps_on" : "gps_off";
                analytics.analytics.logEvent(eventName, null);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restarts the updates that onPause removed.
        locationHelper.startLocationUpdates();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Removes location updates as onPause does, for the stop stage of the lifecycle.
        LocationManager locationManager = locationHelper.locationManager;
        if (locationManager != null)
            locationManager.removeUpdates(locationHelper);
    }

    @Override
    public void onPlateSearch(String plateNumber)
    {
        // A visible progress bar marks a search already in flight, and a
        // second search is dropped rather than queued.
        if(progressBar.getVisibility() == View.VISIBLE)
            return;

        if(analytics != null)
        {
            Country country = selectedCountry;
            State state = selectedState;
            Bundle bundle = new Bundle();
            bundle.putString("search_term", plateNumber);
            // The state code is added only for the USA, the one country for which a state is sent
            // with the event.
            bundle.putString("country", country.code);
            if(country == Country.USA)
                bundle.putString("state", state.getCode());
            analytics.analytics.logEvent("search", bundle);
        }
        // Showing the bar here is what the guard above checks, so it must happen before the task
        // starts.
        progressBar.setVisibility(View.VISIBLE);
        if(searchBarComponent != null)
            searchBarComponent.disableButtons();

        PlateLookup plateLookup = selectedCountry.plateLookup;
        // The task gets this activity, analytics, the selected country's PlateLookup and the
        // current state, so later country or state changes do not affect a search already started.
        SearchVehicleTask searchVehicleTask = new SearchVehicleTask(this, analytics, plateLookup, selectedState);
        // The plate is the single element of the task's varargs.
        searchVehicleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{plateNumber});
    }

    @Override
    public void checkForUpdate(boolean showNoUpdates)
    {
        if(analytics != null)
            analytics.analytics.logEvent("check_update_app", null);
        CheckAppVersionTask checkAppVersionTask = new CheckAppVersionTask(this, showNoUpdates);
        // The task receives this activity and showNoUpdates, and takes no arguments, hence the
        // empty Unit array.
        checkAppVersionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Unit[0]);
    }

    /**
     * Ends a failed search: shows the message, enables the buttons again and hides the bar, which
     * allows a new search.
     */
    public final void showError(String error)
    {
        if(searchBarComponent != null)
            searchBarComponent.showError(error);
        if(searchBarComponent != null)
            searchBarComponent.enableButtons();

        progressBar.setVisibility(ProgressBar.INVISIBLE);
        CrashLogger.instance.clear();
    }

    @Override
    public void onSearchStateChanged(boolean isSearching)
    {
        // This visibility is the same state onPlateSearch checks, so a caller that sets it to
        // searching blocks new searches until it is cleared.
        progressBar.setVisibility(isSearching ? ProgressBar.VISIBLE : ProgressBar.INVISIBLE);
    }

    @Override
    public void onPlateInput(EditText inputEditText)
    {
        Object systemService = getSystemService(INPUT_METHOD_SERVICE);
        // The service is cast only when it is an InputMethodManager; otherwise no keyboard is
        // hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) (systemService instanceof InputMethodManager ? systemService : null);
        if(inputMethodManager != null)
        {
            // Hides the soft keyboard using the window token of the input field.
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onCountrySelected(Country country)
    {
        // Picking the current country again changes nothing and logs nothing.
        if(selectedCountry == country) return;

        if(analytics != null) {
            analytics.analytics.logEvent("country_change", null);
        }
        if (searchBarComponent != null)
            searchBarComponent.clearError();

        selectedCountry = country;
        AdProvider.AdProviderSelector adProviderSelector = AdProvider.selector;
        String countryProviderName = selectedCountry.providerName;
        // The ad provider switches with the country, matching what onCreate does at startup.
        adProviderSelector.setProviderName(countryProviderName);

        if(toolbarComponent != null)
            toolbarComponent.setCountryFlag(selectedCountry);

        SharedPreferences.Editor editor = userPreferences.preferences.edit();
        // Saved by constant name, which is the form Country.valueOf reads back in onCreate.
        editor.putString("country", country.name());
        editor.apply();
        // For the USA the saved state is loaded again and applied through onStateSelected, so the
        // toolbar shows it and searches use it.
        if(country == Country.USA)
            onStateSelected(UserPreferences.getState(userPreferences, null, 1));

    }

    @Override
    public void onStateSelected(State state)
    {
        // The new state takes effect on the next search.
        selectedState = state;
        if(toolbarComponent != null)
            toolbarComponent.updateState(state);
    }

    @Override
    public void onInfoRequested()
    {
        // Forwards the request to the search bar's own listener notification.
        if(searchBarComponent != null)
            searchBarComponent.notifyListener();
    }

    @SuppressLint({"InflateParams"})
    public final void addVehicle(Vehicle vehicle)
    {
        // Counts the vehicle before any other step, so the interstitial parity check below
        // includes it.
        addCount++;
        Location lastLocation = locationHelper.lastLocation;

        if(lastLocation != null)
        {
            String addressName;

            try
            {
                // The geocoder runs on the calling thread and asks for at most one result.
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                if(addresses.size() > 0)
                {
                    String town = addresses.get(0).getLocality();
                    String country = addresses.get(0).getCountryName();
                    String province = addresses.get(0).getAdminArea();
                    // Builds "town (country, province)", e.g. locality Lyon, country France, admin
                    // area Rhône gives "Lyon (France, Rhône)"; a null part appears as the text
                    // "null".
                    addressName = town + " (" + country + ", " + province + ')';
                }
                else
                {
                    addressName = null;
                }
            }
            catch(Exception exc)
            {
                // Any geocoding failure leaves the label null, while the coordinates below are
                // still stored.
                addressName = null;
            }
            vehicle.setSearchLocation(addressName);
            Double latitude = lastLocation.getLatitude();
            Double longitude = lastLocation.getLongitude();
            vehicle.setLocation(new Pair<>(latitude, longitude));
        }

        VehicleAdapter vehicleAdapter = vehicleCardsComponent.vehicleAdapter;
        // The newest vehicle goes to index 0, the top of the list.
        vehicleAdapter.vehicles.add(0, vehicle);
        vehicleAdapter.notifyItemInserted(0);
        // Keeps at most 50000 vehicles in the list
        if(vehicleAdapter.vehicles.size() > 50000)
        {
            // With 50001 vehicles the range is 50000..50000, so one card at position 50000 is cut
            // and reported removed.
            Iterable<Integer> removedRange = new IntRange(50000, vehicleAdapter.vehicles.size() - 1);
            List<Vehicle> vehicles = vehicleAdapter.vehicles;
            vehicles.subList(50000, vehicles.size()).clear();
            Iterator<Integer> iterator = removedRange.iterator();
            while(iterator.hasNext())
                vehicleAdapter.notifyItemRemoved(((IntIterator) iterator).nextInt());
        }
        // Listeners get the updated list, and the list scrolls to the top so the new card is
        // visible.
        vehicleAdapter.vehiclesListener.onVehiclesChanged(vehicleAdapter.vehicles);
        RecyclerView cardRecyclerView = vehicleCardsComponent.cardRecyclerView;
        cardRecyclerView.scrollToPosition(0);

        if(searchBarComponent != null)
            searchBarComponent.notifyListener();
        if(searchBarComponent != null)
            searchBarComponent.enableButtons();
        // Ends the search cycle: buttons are enabled again and the bar is hidden, allowing the
        // next search.
        progressBar.setVisibility(ProgressBar.INVISIBLE);

        ToastMessages toastMessages = ToastMessages.INSTANCE;
        Context appContext = getApplicationContext();
        toastMessages.showSlideHintOnce(appContext);
        CrashLogger.instance.clear();
        // An interstitial follows every second added vehicle: the 2nd, the 4th and so on.
        if(addCount % 2 == 0)
            AdProvider.selector.getProvider().showInterstitial(this);
    }

    /**
     * Looks a view up once and then serves it from the map; a null result is stored too, and the
     * lookup is repeated on the next call because get returns null.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    // Rethrows checked exceptions (e.g. from the reflective flag lookup) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
