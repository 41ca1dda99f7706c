package app.plate.parser;

import app.proxy.HttpGetter;
import app.util.JsonUtils;

import com.talrinor.auto.plate.number.model.Vehicle;
import com.talrinor.auto.plate.number.model.VehicleNotFound;

import kotlin.text.StringsKt;

import net.jalvovia.HttpRequester;

import java.net.ConnectException;
import java.util.Map;

import plate.lookup.us.State;

/**
 * Subclasses supply the URL, referer and headers. fetchVehicle performs the request and turns the
 * JSON into a Vehicle.
 */
public abstract class AbstractPlateLookup implements PlateLookup {
    public final HttpGetter httpRequester;

    public AbstractPlateLookup(HttpGetter httpGetter) {
        this.httpRequester = httpGetter;
    }

    @Override
    public void deactivate() {

    }

    public abstract Vehicle toVehicle(Map<?, ?> jsonDict, String plateNumber);

    @Override
    public Map<?, ?> parseJson(String string) {
        return JsonUtils.toMap(string);
    }

    public String normalizeText(String string) {
        return JsonUtils.normalize(string);
    }

    public abstract String formatPlateUrl(String plateNumber);

    public abstract String getReferer();

    public Map<String, String> buildHeaders(String plateNumber) {
        return null;
    }

    public Map<?, ?> parseJsonMap(String jsonString) throws VehicleNotFound {
        return JsonUtils.parseResponse(this, jsonString);
    }

    public String buildUrl(String plateNumber, String parameters) {
        return formatPlateUrl(plateNumber);
    }

    public final Vehicle fetchVehicle(String plateNumber, String countryCode) {
        try {
            String url = buildUrl(plateNumber, countryCode);
            // The getter must be an HttpRequester, or this throws ClassCastException. What getReferer()
            // returns is sent as the referer, and mask 1 drops the body.
            String jsonString = ((HttpRequester) httpRequester)
                    .get(url, new HttpGetter.HttpRequest(null, null, this.getReferer(), this.buildHeaders(plateNumber), 30000, 1));

            // A missing response is reported as a connection failure.
            if (jsonString == null) {
                throw new ConnectException();
            }

            Map<?, ?> jsonDict = this.parseJsonMap(jsonString);
            StringBuilder sb = new StringBuilder(plateNumber);
            String region = "";
            // With a country code the label gets a suffix of the form " ( label )". Without one
            // the plate stays bare.
            if (countryCode != null) {
                State state = State.Companion.fromCode(countryCode);
                region = " ( " + (state != null ? state.getLabel() : null) + " )";
            }
            sb.append(region);

            // Brand, fuel type and i18n are applied to the subclass result in this order.
            return this.toVehicle(jsonDict, sb.toString()).determineBrand().determineFuelType().i18n();
        } catch (Throwable thrown) {
            // Checked exceptions pass through unwrapped, so callers still see ConnectException or
            // VehicleNotFound.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Vehicle parsePlate(String plateNumber, String countryCode) {
        // Surrounding whitespace is trimmed before the URL and label are built.
        return this.fetchVehicle(StringsKt.trim(plateNumber).toString(), countryCode);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
