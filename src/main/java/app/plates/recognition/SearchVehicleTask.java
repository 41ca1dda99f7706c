/*
 * Looks up one plate number in the background and reports on the main thread. doInBackground calls
 * the repository's parsePlate and wraps either the vehicle or a localized error text, with the
 * plate, into a VehicleResult. onPostExecute appends the outcome to the crash logger's info text,
 * logs a success or no-result analytics event, and then either adds the vehicle to the activity or
 * shows the error. The activity is held weakly, so a closed screen is not updated.
 */
package app.plates.recognition;

import android.app.Activity;
import android.os.AsyncTask;

import kotlin.text.StringsKt;

import com.talrinor.auto.plate.number.model.VehicleNotFound;
import com.talrinor.platenumber.activities.main.MainActivity;
import com.talrinor.platenumber.unofficial.R;

import app.plate.parser.PlateLookup;
import app.telemetry.Analytics;
import app.telemetry.CrashLogger;
import plate.lookup.us.State;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

public final class SearchVehicleTask extends AsyncTask {
   public final WeakReference<MainActivity> activityRef;
   public final Analytics analytics;
   public final PlateLookup repository;
   /**
    * Read only when the repository's country code is "us".
    */
   public final State state;

   @Override
   public final Object doInBackground(Object[] vals) {
      String[] params = (String[])vals;
      if (params == null) {
         Intrinsics.checkNotNullParameter(params, "params");
         throw null;
      }
      VehicleResult result;
      try {
         // US lookups also need the selected state
         result = new VehicleResult(this.repository.parsePlate(params[0], Intrinsics.areEqual(this.repository.getCountryCode(), "us") ? this.state.getCode() : null), null, null, 6);
      } catch (VehicleNotFound notFound) {
         Activity activity;
         result = new VehicleResult(null, (activity = this.activityRef.get()) != null ? activity.getString(R.string.notFound) : null, params[0], 1);
      } catch (ConnectException e) {
         Activity activity;
         result = new VehicleResult(null, (activity = this.activityRef.get()) != null ? activity.getString(R.string.networkIssue) : null, params[0], 1);
      }

      return result;
   }

   @Override
   public final void onPostExecute(Object value) {
      VehicleResult vehicleResult = (VehicleResult)value;
      if (vehicleResult == null) {
         Intrinsics.checkNotNullParameter(vehicleResult, "vehicleResult");
         throw null;
      }

      MainActivity activity = this.activityRef.get();
      if (activity != null && !activity.isFinishing()) {
         // A vehicle takes precedence; a result with neither a vehicle nor an error does nothing.
         if (vehicleResult.vehicle != null) {
            StringBuilder builder = CrashLogger.instance.getInfo();
            builder.append(vehicleResult.vehicle);
            Intrinsics.checkExpressionValueIsNotNull(builder, "append(value)");
            StringsKt.appendln(builder);
            Analytics analytics = this.analytics;
            // The constructor accepts a null analytics, so events are skipped then.
            if (analytics != null) {
               analytics.analytics.logEvent("search_success", null);
            }

            activity.addVehicle(vehicleResult.vehicle);
         } else if (vehicleResult.error != null) {
            StringBuilder builder = CrashLogger.instance.getInfo();
            builder.append(new StringBuilder("Vehicle not found in ").append(this.repository.getCountryCode()).append(": ").append(vehicleResult.error)
                  .append(", plate number: ").append(vehicleResult.plateNumber).toString());
            Intrinsics.checkExpressionValueIsNotNull(builder, "append(value)");
            StringsKt.appendln(builder);
            Analytics analytics = this.analytics;
            if (analytics != null) {
               analytics.analytics.logEvent("search_no_result", null);
            }

            activity.showError(vehicleResult.error);
         }
      }
   }

   /**
    * Context, repository and state must be non-null; analytics is optional.
    */
   public SearchVehicleTask(MainActivity context, Analytics analytics, PlateLookup plateNumberRepository, State state) {
      super();
      if (context == null) {
         Intrinsics.checkNotNullParameter(context, "context");
         throw null;
      }
      if (plateNumberRepository == null) {
         Intrinsics.checkNotNullParameter(plateNumberRepository, "plateNumberRepository");
         throw null;
      }
      if (state == null) {
         Intrinsics.checkNotNullParameter(state, "state");
         throw null;
      }
      this.analytics = analytics;
      this.repository = plateNumberRepository;
      this.state = state;
      this.activityRef = new WeakReference<MainActivity>(context);
   }
}
