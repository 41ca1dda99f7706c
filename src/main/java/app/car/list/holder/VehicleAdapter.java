/*
 * Binds a list of looked-up vehicles to card views in a RecyclerView. The constructor loads the
 * list from VehicleResultRepository and wires vehiclesListener to save it back. onBindViewHolder
 * fills each CarViewHolder: it formats dates, resolves brand, environment-class and flag drawables
 * by field name, and starts a BitmapLoaderTask for the photo. It also hides each label/value pair
 * whose value is null or blank through setViewsVisibility. Listeners set during a bind call back
 * into the adapter: LocationClickListener goes through openLocationFor and
 * LegendDialogClickListener through getActivity. The image URL prefix is set once in the static
 * initializer and shared by every instance.
 */
package app.car.list.holder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.telemetry.Analytics;
import app.storage.ImageDiskCache;
import app.storage.VehicleResultRepository;
import app.plates.recognition.BitmapLoaderTask;
import app.ui2.Base64PassphraseKey;

import com.talrinor.auto.plate.number.model.Brand;
import com.talrinor.auto.plate.number.model.Vehicle;
import com.talrinor.platenumber.unofficial.R;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class VehicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The constructor replaces this list with the one the repository loads. getItemCount and
	 * onBindViewHolder both read from it.
	 */
	public List<Vehicle> vehicles;

	public final Activity activity;

	public final Analytics analytics;

	public final VehicleResultRepository vehicleRepository;

	// Told whenever the list changes; it saves the list.
	public final VehiclesListener vehiclesListener;

	public interface VehiclesListener {
		void onVehiclesChanged(List<Vehicle> vehicles);
	}

	public final ImageDiskCache imageCache;

	/**
	 * Null when the static initializer cannot obtain a value. It is read only for vehicles that
	 * have no image URL of their own.
	 */
	public static final String imageUrlPrefix;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		// Every view type gets the same card layout. attachToRoot is false so that RecyclerView
		// attaches the view itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_vehicle, parent, false);
		Intrinsics.checkExpressionValueIsNotNull(view, "view");
		return new CarViewHolder(this.activity, this.analytics, view);
	}

	@Override
	public int getItemCount() {
		return this.vehicles.size();
	}

	/**
	 * Runs on each bind of a recycled card, so every view that depends on the vehicle is set or
	 * reset here, including visibility that an earlier vehicle may have changed. Checked
	 * reflection exceptions leave through sneakyThrow.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		try {
			Intrinsics.checkParameterIsNotNull(viewHolder, "vehicleViewHolder");
			final CarViewHolder vehicleViewHolder = (CarViewHolder) viewHolder;
			final Vehicle vehicle = this.vehicles.get(position);
			// Reset first because the environment-class branch below can set this view to GONE for
			// an earlier vehicle.
			vehicleViewHolder.getEnvClass().setVisibility(View.VISIBLE);
			TextView dateText = vehicleViewHolder.getDate();

			String pattern = "dd/MM/yyyy HH:mm:ss";
			// The fixed pattern always gives 19 characters with a four-digit year. The underline
			// therefore starts at index 20, just past the newline.
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.FRANCE);
			String date = dateFormat.format(vehicle.getDate());
			String searchLocation = vehicle.getSearchLocation();
			SpannableString dateSpan;
			if (searchLocation != null) {
				dateSpan = new SpannableString(date + "\n" + searchLocation);
				// underline the search location shown below the date
				dateSpan.setSpan(new UnderlineSpan(), date.length() + 1, dateSpan.length(), 0);
			} else {
				dateSpan = new SpannableString(date);
			}
			dateText.setText(dateSpan);

			vehicleViewHolder.getFuelLabelText().setText(vehicle.getFuelType());
			vehicleViewHolder.getPlateLabelText().setText(vehicle.getPlate());
			vehicleViewHolder.getGearboxText().setText(vehicle.getGearbox());
			vehicleViewHolder.getRegionText().setText(vehicle.getRegion());
			vehicleViewHolder.getGenreLabelText().setText(vehicle.getGenreText());
			vehicleViewHolder.getCurbWeightText().setText(vehicle.getCurbWeight());
			vehicleViewHolder.getTotalWeightText().setText(vehicle.getTotalWeight());
			vehicleViewHolder.getVinLabelText().setText(vehicle.getVin());
			vehicleViewHolder.getVehicleLabelText().setText(vehicle.getDescription());
			vehicleViewHolder.getMotorText().setText(vehicle.getMotor());
			vehicleViewHolder.getColorText().setText(vehicle.getColor());
			vehicleViewHolder.getNbDoorsText().setText(vehicle.getNbDoors());
			vehicleViewHolder.getPowerCHText().setText(vehicle.getPowerCH());
			vehicleViewHolder.getBodyText().setText(vehicle.getBody());

			// Dates come as "MM/yyyy" (7 chars) or "dd/MM/yyyy"; unparsable values are shown as-is.
			TextView circulationDateText = vehicleViewHolder.getCirculationDateText();
			String circulationDate = vehicle.getCirculationDate();
			String formattedCirculationDate;
			if (circulationDate != null) {
				int length = circulationDate.length();
				try {
					// A seven-character MM/yyyy value gets day 01 prepended so the dd/MM/yyyy
					// parser accepts it; only the month and year are shown. Other values must
					// match dd/MM/yyyy.
					if (length == 7) {
						formattedCirculationDate = LocalDate.parse("01/" + circulationDate, DateTimeFormat.forPattern("dd/MM/yyyy")).toString("MMM yyyy");
						Intrinsics.checkExpressionValueIsNotNull(formattedCirculationDate, "date.toString(\"MMM yyyy\")");
					} else {
						formattedCirculationDate = LocalDate.parse(circulationDate, DateTimeFormat.forPattern("dd/MM/yyyy")).toString("dd MMM yyyy");
						Intrinsics.checkExpressionValueIsNotNull(formattedCirculationDate, "date.toString(\"dd MMM yyyy\")");
					}
				} catch (IllegalArgumentException e) {
					// Joda reports parse failures as IllegalArgumentException. An unexpected
					// format is then shown unchanged instead of leaving the field empty.
					formattedCirculationDate = circulationDate;
				}
			} else {
				formattedCirculationDate = null;
			}
			circulationDateText.setText(formattedCirculationDate);

			TextView acquisitionDateText = vehicleViewHolder.getAcquisitionDateText();
			String acquisitionDate = vehicle.getAcquisitionDate();
			// Same conversion as the circulation date. On a parse failure the empty catch keeps
			// the raw string in acquisitionDate.
			if (acquisitionDate != null) {
				int length = acquisitionDate.length();
				try {
					if (length == 7) {
						String formatted = LocalDate.parse("01/" + acquisitionDate, DateTimeFormat.forPattern("dd/MM/yyyy")).toString("MMM yyyy");
						Intrinsics.checkExpressionValueIsNotNull(formatted, "date.toString(\"MMM yyyy\")");
						acquisitionDate = formatted;
					} else {
						String formatted = LocalDate.parse(acquisitionDate, DateTimeFormat.forPattern("dd/MM/yyyy")).toString("dd MMM yyyy");
						Intrinsics.checkExpressionValueIsNotNull(formatted, "date.toString(\"dd MMM yyyy\")");
						acquisitionDate = formatted;
					}
				} catch (IllegalArgumentException e) {
				}
			} else {
				acquisitionDate = null;
			}
			acquisitionDateText.setText(acquisitionDate);

			vehicleViewHolder.getPowerFiscalText().setText(vehicle.getPowerFiscal());
			vehicleViewHolder.getCo2Text().setText(vehicle.getCo2());
			vehicleViewHolder.getTechnicalControlText().setText(vehicle.getTechnicalControl());
			vehicleViewHolder.getTaxText().setText(vehicle.getTax());
			vehicleViewHolder.getInsuranceText().setText(vehicle.getInsuranceDate());

			// The value is lowercased before the check, so TRUE or Aktiv also match. Any other
			// non-null value shows the no icon. A null value leaves the icon untouched here, and
			// setViewsVisibility on getInsurance() hides it later.
			String[] insuredValues = new String[]{"true", "aktiv"};
			String insurance = vehicle.getInsurance();
			String insuranceLower;
			if (insurance != null) {
				insuranceLower = insurance.toLowerCase();
				Intrinsics.checkExpressionValueIsNotNull(insuranceLower, "(this as java.lang.String).toLowerCase()");
			} else {
				insuranceLower = null;
			}

			if (ArraysKt.contains(insuredValues, insuranceLower)) {
				vehicleViewHolder.getInsuranceCheck().setVisibility(View.VISIBLE);
				vehicleViewHolder.getInsuranceCheck().setImageResource(R.drawable.si);
			} else if (vehicle.getInsurance() != null) {
				vehicleViewHolder.getInsuranceCheck().setVisibility(View.VISIBLE);
				vehicleViewHolder.getInsuranceCheck().setImageResource(R.drawable.no);
			}

			TextView extraText = vehicleViewHolder.getExtraText();
			String extraInformation = vehicle.getExtraInformation();
			Spanned extraHtml;
			if (extraInformation != null) {
				// The flags overload needs API 24. Older releases use the single-argument form,
				// which parses the same way as FROM_HTML_MODE_LEGACY.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					extraHtml = Html.fromHtml(extraInformation, Html.FROM_HTML_MODE_LEGACY);
				} else {
					extraHtml = Html.fromHtml(extraInformation);
				}
			} else {
				extraHtml = null;
			}
			extraText.setText(extraHtml);

			Pair<Double, Double> location = vehicle.getLocation();
			// Without a location the listener is cleared, so a recycled view drops the previous vehicle's one.
			vehicleViewHolder.getDate().setOnClickListener(location != null ? new LocationClickListener(location, this, vehicleViewHolder) : null);

			// Drawable ids are resolved by field name on R.drawable.
			Brand brand = vehicle.getBrand();
			String brandName;
			String brandKey;
			// A missing brand maps to the drawable named unknown. Otherwise the enum constant's
			// name, lowercased, is the field name looked up.
			if (brand != null && (brandName = brand.name()) != null) {
				brandKey = brandName.toLowerCase();
				Intrinsics.checkExpressionValueIsNotNull(brandKey, "(this as java.lang.String).toLowerCase()");
			} else {
				brandKey = "unknown";
			}
			// Throws if R.drawable has no public field with this name, and this escapes the
			// bind.
			Field brandField = R.drawable.class.getField(brandKey);
			Intrinsics.checkExpressionValueIsNotNull(brandField, "res.getField(vehicle.bra\u2026LowerCase() ?: \"unknown\")");
			int brandLogoId = brandField.getInt(null);
			vehicleViewHolder.getBrandLogo().setImageResource(brandLogoId);

			String environmentClass = vehicle.getEnvironmentClass();
			// The text is cleared first so a recycled card keeps no earlier class. It is filled
			// only when no drawable matches the lowercased class, and then the image view is
			// hidden.
			vehicleViewHolder.getEnvText().setText(null);
			if (environmentClass != null) {
				try {
					String envKey = environmentClass.toLowerCase();
					Intrinsics.checkExpressionValueIsNotNull(envKey, "(this as java.lang.String).toLowerCase()");
					int envClassId = R.drawable.class.getField(envKey).getInt(null);
					vehicleViewHolder.getEnvClass().setImageResource(envClassId);
				} catch (Exception e) {
					// no image for this class: show it as text instead
					vehicleViewHolder.getEnvText().setText(environmentClass);
					vehicleViewHolder.getEnvClass().setVisibility(View.GONE);
				}
			}

			ImageView flagView = vehicleViewHolder.getCountry();
			// The drawable name is flag_ followed by the country code, so country fr looks up
			// flag_fr.
			StringBuilder flagName = new StringBuilder("flag_").append(vehicle.getCountry());
			flagView.setImageResource(R.drawable.class.getField(flagName.toString()).getInt(null));
			// Photo and enlarge button start hidden on every bind. Only vehicles with a
			// description get a loading indicator and a photo request.
			vehicleViewHolder.getCarImage().setVisibility(View.GONE);
			vehicleViewHolder.getEnlarge().setVisibility(View.GONE);
			String description = vehicle.getDescription();
			vehicleViewHolder.getCarLoading().setVisibility(description != null ? View.VISIBLE : View.GONE);
			if (description != null) {
				String imageUrl = vehicle.getImageUrl();
				// A vehicle without its own image URL gets one built from imageUrlPrefix and the
				// Base64 of its reg-check image URL, or of its description when that URL is null.
				if (imageUrl == null) {
					StringBuilder urlBuilder = new StringBuilder(String.valueOf(imageUrlPrefix));
					String regCheckImageUrl = vehicle.getImageUrlRegCheckVehicle();
					byte[] bytes;
					if (regCheckImageUrl != null) {
						bytes = regCheckImageUrl.getBytes(Charsets.UTF_8);
						Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
					} else {
						bytes = description.getBytes(Charsets.UTF_8);
						Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
					}
					// Base64.DEFAULT wraps lines and adds a trailing newline, so
					// the URL carries those characters.
					imageUrl = urlBuilder.append(Base64.encodeToString(bytes, Base64.DEFAULT)).toString();
				}

				// The three views are tagged with the URL this bind requests. The legend dialog
				// later uses the image's tag as its title.
				vehicleViewHolder.getCarImage().setTag(imageUrl);
				vehicleViewHolder.getEnlarge().setTag(imageUrl);
				vehicleViewHolder.getCarLoading().setTag(imageUrl);
				String taskDescription = vehicle.getDescription();
				// THREAD_POOL_EXECUTOR lets several card images load in parallel instead of
				// waiting in AsyncTask's serial default queue.
				new BitmapLoaderTask(this.imageCache, vehicleViewHolder.getCarImage(), vehicleViewHolder.getEnlarge(), vehicleViewHolder.getCarLoading(), taskDescription != null ? taskDescription : "")
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{imageUrl});
			}

			// Set on every bind; the dialog reads whatever bitmap the image view shows at the time
			// of the tap.
			vehicleViewHolder.getCarImage().setOnClickListener(new LegendDialogClickListener(this));
			this.setViewsVisibility(vehicle.getDescription(), new View[]{vehicleViewHolder.getVehicleLabel(),
				vehicleViewHolder.getVehicleLabelText()});
			this.setViewsVisibility(vehicle.getExtraInformation(), new View[]{vehicleViewHolder.getExtraLabel(),
				vehicleViewHolder.getExtraText()});
			this.setViewsVisibility(vehicle.getBody(), new View[]{vehicleViewHolder.getBodyLabel(),
				vehicleViewHolder.getBodyText()});
			this.setViewsVisibility(vehicle.getTax(), new View[]{vehicleViewHolder.getTaxLabel(),
				vehicleViewHolder.getTaxText()});
			this.setViewsVisibility(vehicle.getTechnicalControl(), new View[]{vehicleViewHolder.getTechnicalControlLabel(),
				vehicleViewHolder.getTechnicalControlText()});
			this.setViewsVisibility(vehicle.getInsurance(), new View[]{vehicleViewHolder.getInsuranceLabel(),
				vehicleViewHolder.getInsuranceText(), vehicleViewHolder.getInsuranceCheck()});
			this.setViewsVisibility(vehicle.getGenreText(), new View[]{vehicleViewHolder.getGenreLabel(),
				vehicleViewHolder.getGenreLabelText()});
			this.setViewsVisibility(vehicle.getFuelType(), new View[]{vehicleViewHolder.getFuelLabel(),
				vehicleViewHolder.getFuelLabelText()});
			this.setViewsVisibility(vehicle.getCurbWeight(), new View[]{vehicleViewHolder.getCurbWeightLabel(),
				vehicleViewHolder.getCurbWeightText()});
			this.setViewsVisibility(vehicle.getTotalWeight(), new View[]{vehicleViewHolder.getTotalWeightLabel(),
				vehicleViewHolder.getTotalWeightText()});
			this.setViewsVisibility(vehicle.getGearbox(), new View[]{vehicleViewHolder.getGearboxLabel(),
				vehicleViewHolder.getGearboxText()});
			this.setViewsVisibility(vehicle.getVin(), new View[]{vehicleViewHolder.getVinLabel(),
				vehicleViewHolder.getVinLabelText()});
			this.setViewsVisibility(vehicle.getPowerFiscal(), new View[]{vehicleViewHolder.getPowerFiscalLabel(),
				vehicleViewHolder.getPowerFiscalText()});
			this.setViewsVisibility(vehicle.getPowerCH(), new View[]{vehicleViewHolder.getPowerCHLabel(),
				vehicleViewHolder.getPowerCHText()});
			this.setViewsVisibility(vehicle.getColor(), new View[]{vehicleViewHolder.getColorLabel(),
				vehicleViewHolder.getColorText()});
			this.setViewsVisibility(vehicle.getNbDoors(), new View[]{vehicleViewHolder.getNbDoorsLabel(),
				vehicleViewHolder.getNbDoorsText()});
			this.setViewsVisibility(vehicle.getMotor(), new View[]{vehicleViewHolder.getMotorLabel(),
				vehicleViewHolder.getMotorText()});
			this.setViewsVisibility(vehicle.getRegion(), new View[]{vehicleViewHolder.getRegionLabel(),
				vehicleViewHolder.getRegionText()});

			// Countries for which the environment label is always hidden.
			String[] hiddenEnvCountries = new String[]{"fr", "es"};
			ArrayList<String> hiddenEnvCountryList;
			if (hiddenEnvCountries.length == 0) {
				hiddenEnvCountryList = new ArrayList<String>();
			} else {
				hiddenEnvCountryList = new ArrayList<String>(Arrays.asList(hiddenEnvCountries));
			}

			// For fr and es an empty string is passed, which setViewsVisibility treats as blank,
			// so the label and text are hidden whatever the class.
			if (hiddenEnvCountryList.contains(vehicle.getCountry())) {
				this.setViewsVisibility("", new View[]{vehicleViewHolder.getEnvLabel(), vehicleViewHolder.getEnvText()});
			} else {
				this.setViewsVisibility(vehicle.getEnvironmentClass(), new View[]{vehicleViewHolder.getEnvLabel(), vehicleViewHolder.getEnvText()});
			}

			// For it and nl the class image keeps the visibility set earlier in this bind: VISIBLE
			// from the reset, or GONE when no drawable matched.
			if (!Intrinsics.areEqual(vehicle.getCountry(), "it") && !Intrinsics.areEqual(vehicle.getCountry(), "nl")) {
				this.setViewsVisibility(vehicle.getEnvironmentClass(), new View[]{vehicleViewHolder.getEnvClass()});
			}

			// Visibility follows the raw date strings, not the formatted ones, so an unparsable
			// date is still shown.
			this.setViewsVisibility(vehicle.getAcquisitionDate(), new TextView[]{vehicleViewHolder.getAcquisitionDateText(),
				vehicleViewHolder.getAcquisitionDateLabel()});
			this.setViewsVisibility(vehicle.getCirculationDate(), new View[]{vehicleViewHolder.getCirculationDateLabel(),
				vehicleViewHolder.getCirculationDateText()});
			this.setViewsVisibility(vehicle.getCo2(), new View[]{vehicleViewHolder.getCo2Label(), vehicleViewHolder.getCo2Text()});
		} catch (Throwable thrown) {
			// onBindViewHolder cannot declare the checked NoSuchFieldException and
			// IllegalAccessException from getField and getInt. sneakyThrow rethrows them
			// unchanged, without wrapping.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Static bridges for the listeners in this package: LegendDialogClickListener needs the
	 * activity, and LocationClickListener opens the map through openLocationFor.
	 */
	public static final Activity getActivity(VehicleAdapter adapter) {
		return adapter.activity;
	}

	public static final void openLocationFor(VehicleAdapter adapter, Pair location) {
		adapter.openLocation(location);
	}

	/**
	 * Builds a geo: URI and starts an ACTION_VIEW intent for it. %f prints six decimals, so (1.5,
	 * -2.25) becomes geo:1.500000,-2.250000.
	 */
	public final void openLocation(Pair<Double, Double> location) {
		Locale locale = Locale.ENGLISH;
		Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.ENGLISH");
		// The coordinates are formatted as doubles; English locale keeps a dot as the decimal sign.
		Object[] coordinates = new Object[]{location.getFirst().doubleValue(), location.getSecond().doubleValue()};
		String geoUri = String.format(locale, "geo:%f,%f", Arrays.copyOf(coordinates, coordinates.length));
		Intrinsics.checkExpressionValueIsNotNull(geoUri, "java.lang.String.format(locale, format, *args)");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
		this.activity.startActivity(intent);
	}

	// Hides the views when the value is null or blank, shows them otherwise.
	public final void setViewsVisibility(String condition, View... views) {
		// A null condition gives null and blank text gives true; neither equals false, so both
		// hide the views. Only a non-blank string gives false and shows them, which is why passing
		// an empty string forces hiding.
		int hidden = !Intrinsics.areEqual(condition != null ? Boolean.valueOf(StringsKt.isBlank(condition)) : null, Boolean.valueOf(false)) ? 1 : 0;

		for (View v : views) {
			v.setVisibility(hidden != 0 ? View.GONE : View.VISIBLE);
		}

	}

	/**
	 * The list shown is the one vehicleRepository.loadVehicles() returns, assigned after the
	 * repository is built. vehiclesListener forwards to saveVehicles on that same repository. The
	 * image cache is created once here and passed to every BitmapLoaderTask.
	 */
	public VehicleAdapter(Activity activity, Analytics analytics, List<Vehicle> vehicles) {
		super();
		Intrinsics.checkParameterIsNotNull(activity, "activity");
		Intrinsics.checkParameterIsNotNull(vehicles, "vehicles");
		this.activity = activity;
		this.analytics = analytics;
		this.vehicles = vehicles;
		this.imageCache = new ImageDiskCache(this.activity);
		this.vehicleRepository = new VehicleResultRepository(this.activity);
		this.vehiclesListener = this.vehicleRepository::saveVehicles;
		this.vehicles = this.vehicleRepository.loadVehicles();
		this.notifyDataSetChanged();
	}

	/**
	 * T is inferred as RuntimeException at the call site, so the compiler accepts the throw
	 * without a throws clause. The cast is unchecked at runtime, and the original exception object
	 * is thrown. The RuntimeException return type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// The image URL prefix is kept encrypted in the binary; where the key can't read it, it stays
	// null and a card without a direct image address gets no photo.
	static {
		// Catching Throwable keeps class initialization from failing; any error leaves the prefix
		// null.
		String decryptedPrefix;
		try {
			decryptedPrefix = (new Base64PassphraseKey("AKDW2BDG5KyRRPaaKJDeo8MOVpqDwgFgKvBE15=")).decrypt("81AB77FC58F014F87E08368A139B722EE86F04713C2BD0CC225BA7F11D764EBADFB4B8F61E6F2C85C07276E8BAD4E851");
		} catch (Throwable thrown) {
			decryptedPrefix = null;
		}
		imageUrlPrefix = decryptedPrefix;
	}
}
