/*
 * Runs a remote settings check in the background and reports the outcome on the main thread.
 * doInBackground fetches a page and uses three regexes to pull a version code, a service status
 * and an ad provider name. When the status is not ok, it deactivates the Spain lookup's delegate.
 * It then hands the provider name to the ad selector and maps the version to a CheckResult.
 * onPostExecute turns that result into a dialog, and on the automatic run, where notifyIfUpToDate
 * is false, starts ads. The activity is held weakly, so a closed screen is neither kept alive nor
 * touched.
 */
package app.plates.recognition;

import android.os.AsyncTask;

import app.util.JsonUtils;

import com.talrinor.platenumber.activities.main.MainActivity;
import com.talrinor.platenumber.unofficial.R;

import net.jalvovia.HttpRequester;
import app.ui2.AlertDialogHelper;
import app.ui2.Base64PassphraseKey;
import app.plate.parser.PlateLookup;
import app.vehicle.lookup.secondary.CompositePlateRepository;
import app.ads.AdProvider;
import app.countries.Country;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.List;

public final class CheckAppVersionTask extends AsyncTask {
   /**
    * True for a check the user asked for: it also reports "no new version" and skips starting ads.
    */
   public final boolean notifyIfUpToDate;
   public final WeakReference<MainActivity> activityRef;
   /**
    * Each pattern captures, as group 1, the value after its key in markup of the form
    * key</span>=<span class="pl-s">value.
    */
   public final Regex autoVersionPattern;
   public final Regex envStatusPattern;
   public final Regex adProviderPattern;

   @Override
   public final Object doInBackground(Object[] values) {
      Unit[] params = (Unit[])values;
      if (params == null) {
         Intrinsics.checkNotNullParameter(params, "params");
         throw null;
      }

      try {
         // Reads the latest version code, the Spanish service status and the ad provider from the remote page
         String response = JsonUtils.get(new HttpRequester(), (new Base64PassphraseKey("AKDW2BDG5KyRRPaaKJDeo8MOVpqDwgFgKvBE15=")).decrypt("16609CFD69EBCE85CBFF0C9897D2073D6ECFBCED1F37F5E1F4377B2A0B6626BDA4B27F5572CDA26538CB9F9DFB60DF13AB563F236E37353519448DFD15981C0C29B9A6817BE7B36620344AC1240043F9DE262051E5E3C9EABF22289BDEE1CCA6"));
         // With no page there are no status, provider or version changes, and the result is FALSE.
         if (response == null) {
            return CheckResult.FALSE;
         }

         // If no version is found it stays 0, which gives FALSE.
         int versionCode = 0;
         MatchResult versionMatch = this.autoVersionPattern.find(response, 0);
         if (versionMatch != null) {
            List<String> groups = versionMatch.getGroupValues();
            if (groups != null) {
               String value = groups.get(1);
               if (value != null) {
                  // Digits beyond int range make parseInt throw NumberFormatException, which the
                  // catch below turns into NETWORK_ISSUE.
                  versionCode = Integer.parseInt(value);
               }
            }
         }

         // A page without a status counts as ok.
         String status = "ok";
         MatchResult statusMatch = this.envStatusPattern.find(response, 0);
         if (statusMatch != null) {
            List<String> groups = statusMatch.getGroupValues();
            if (groups != null) {
               String value = groups.get(1);
               if (value != null) {
                  status = value;
               }
            }
         }

         String lowerStatus = status.toLowerCase();
         Intrinsics.checkExpressionValueIsNotNull(lowerStatus, "(this as java.lang.String).toLowerCase()");
         // The comparison ignores case, so "OK" counts as ok, while any other word such as "down"
         // deactivates.
         if (!Intrinsics.areEqual((Object)lowerStatus, (Object)"ok")) {
            PlateLookup lookup = Country.SPAIN.getRepository();
            // Only a CompositePlateRepository has a delegate; other repository types are left as
            // they are.
            CompositePlateRepository composite = lookup instanceof CompositePlateRepository ? (CompositePlateRepository)lookup : null;
            if (composite != null) {
               PlateLookup delegate = composite.delegate;
               if (delegate != null) {
                  delegate.deactivate();
               }
            }
         }

         // A missing provider sends an empty name to the selector.
         String provider = "";
         MatchResult providerMatch = this.adProviderPattern.find(response, 0);
         if (providerMatch != null) {
            List<String> groups = providerMatch.getGroupValues();
            if (groups != null) {
               String value = groups.get(1);
               if (value != null) {
                  provider = value;
               }
            }
         }

         AdProvider.selector.setProviderName(provider);
         // versionCode - 1 must exceed 213, so a remote 215 gives TRUE and 214 gives FALSE.
         return 213 < versionCode - 1 ? CheckResult.TRUE : CheckResult.FALSE;
      } catch (Exception e) {
         // A failed connection, a refused answer (VehicleNotFound) or an address the key can't
         // read all mean the settings page couldn't be had.
         return CheckResult.NETWORK_ISSUE;
      }
   }

   @Override
   public final void onPostExecute(Object value) {
      CheckAppVersionTask.CheckResult result = (CheckAppVersionTask.CheckResult)value;
      if (result == null) {
         Intrinsics.checkNotNullParameter(result, "isNewVersion");
         throw null;
      }

      MainActivity activity = this.activityRef.get();
      // A collected or finishing activity gets no dialog and no ad start.
      if (activity != null && !activity.isFinishing()) {
         if (result == CheckAppVersionTask.CheckResult.TRUE) {
            // Only this dialog carries an action, NewVersionAction, for the button.
            AlertDialogHelper.showAlertWithDefaults(AlertDialogHelper.INSTANCE, activity, "Google Play Store", activity.getText(R.string.new_app_available).toString(), new NewVersionAction(activity), true, null, 32);
         } else if (result == CheckAppVersionTask.CheckResult.FALSE && this.notifyIfUpToDate) {
            AlertDialogHelper.showAlertWithDefaults(AlertDialogHelper.INSTANCE, activity, "Google Play Store", activity.getText(R.string.no_new_app_available).toString(), null, false, null, 56);
         } else if (result == CheckAppVersionTask.CheckResult.NETWORK_ISSUE) {
            AlertDialogHelper.showAlertWithDefaults(AlertDialogHelper.INSTANCE, activity, "Network", activity.getText(R.string.networkNeeded).toString(), null, false, null, 56);
         }

         // Ads are set up after the automatic check at start
         if (!this.notifyIfUpToDate) {
            activity.initAds();
         }
      }
   }

   public CheckAppVersionTask(MainActivity activity, boolean notifyIfUpToDate) {
      super();
      if (activity == null) {
         Intrinsics.checkNotNullParameter(activity, "activity");
         throw null;
      }
      this.notifyIfUpToDate = notifyIfUpToDate;
      this.activityRef = new WeakReference<MainActivity>(activity);
      this.autoVersionPattern = new Regex("auto\\.plate\\.android\\.version</span>=<span class=\"pl-s\">(\\d+)");
      this.envStatusPattern = new Regex("plate\\.es\\.environment\\.status</span>=<span class=\"pl-s\">([a-zA-Z]+)");
      this.adProviderPattern = new Regex("adProvider</span>=<span class=\"pl-s\">([a-zA-Z]+)");
   }

   /**
    * TRUE means a newer version, FALSE means none or no page, and NETWORK_ISSUE means any
    * exception during the check.
    */
   public enum CheckResult {
      TRUE,
      FALSE,
      NETWORK_ISSUE
   }
}
