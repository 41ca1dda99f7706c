package app.vehicle.lookup.secondary;

import app.crypto.aes.AesUtils;
import app.plate.parser.AbstractPlateLookup;
import app.proxy.HttpGetter;

import com.talrinor.auto.plate.number.model.Vehicle;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * Each request carries two headers: a fixed key and an MD5 signature. All configuration strings
 * are decrypted once here, and a decrypt failure is rethrown from the constructor.
 */
public class SpainVehicleParser extends AbstractPlateLookup {
    public final String urlFormat;
    public final String referer;
    public final String keyHeaderName;
    public final String hashKey;
    public final String signatureHeaderName;

    public SpainVehicleParser(AesUtils aesUtils, HttpGetter httpGetter) {
        super(httpGetter);
        try {
            this.urlFormat = aesUtils.decrypt("1835DBC4BC8F497445B4A13847CD700F1969C1CF6F06A02084EFEDD1D9F1BCA2E194E684DD71867A253F1DC9973B0C657442DB9AF418CCD061DAAB7420B2A125");
            this.referer = aesUtils.decrypt("18339ACE8E5D7CD5FD4710353EF9C7DB53751E048E4F50F43BE691A20A81FC33");
            // Only the first 9 characters are used as a header name. substring throws if the
            // decrypted text is shorter.
            this.keyHeaderName = aesUtils.decrypt("AC4413A980FD777535FFB521EAFF676E3B2EBB4ED8E9D5E53A23F5EEA4368061").substring(0, 9);
            this.hashKey = aesUtils.decrypt("D525D1048A3227D98CE722CC97F5B32DF296B2CB148CC9EDEF4518706148A20DE212F415094697C5A7FA9E4DE7B7C61C");
            // Only the first 11 characters are used as the second header name.
            this.signatureHeaderName = aesUtils.decrypt("C21D814549650FF66C3283C87B230608C38DD1BB115AEC801E21818E6C0EE51A").substring(0, 11);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Vehicle toVehicle(Map<?, ?> jsonDict, String plateNumber) {
        Object brand = jsonDict.get("brand");
        if (!(brand instanceof String)) {
            brand = null;
        }

        String brandString = (String) brand;
        if (brandString == null) {
            brandString = "";
        }

        Object model = jsonDict.get("model");
        if (!(model instanceof String)) {
            model = null;
        }

        String modelString = (String) model;
        if (modelString == null) {
            modelString = "";
        }

        Object vehicleRegistration = jsonDict.get("vehicleRegistration");
        if (!(vehicleRegistration instanceof String)) {
            vehicleRegistration = null;
        }

        String vehicleRegisterDateString = (String) vehicleRegistration;
        if (vehicleRegisterDateString == null) {
            vehicleRegisterDateString = "";
        }

        Object dateReg = jsonDict.get("licenseRegistration");
        if (!(dateReg instanceof String)) {
            dateReg = null;
        }

        String dateRegString = (String) dateReg;
        if (dateRegString == null) {
            dateRegString = "";
        }

        Object fuelKind = jsonDict.get("fuelKind");
        if (!(fuelKind instanceof String)) {
            fuelKind = null;
        }

        String fuelType = (String) fuelKind;

        // A missing brand or model becomes "", so the name can be just " ".
        String brandAndModel = brandString + " " + modelString;

        // vehicleRegistration takes priority over licenseRegistration. The date is null when
        // neither value has exactly 8 characters.
        String date = formatDate(vehicleRegisterDateString);
        if (date == null) {
            date = formatDate(dateRegString);
        }

        // For example, "DIESEL" becomes "Diesel". Null and one-character values pass through
        // unchanged.
        String fuel = fuelType != null && fuelType.length() > 1
                ? new StringBuilder(fuelType.substring(0, 1).toUpperCase()).append(fuelType.substring(1).toLowerCase()).toString()
                : fuelType;
        return new Vehicle(brandAndModel, plateNumber, null, null, null, null, null, null, null, date, null, null,
                null, null, null, fuel, null, null, null, "es", new Date(), null, null, null, null, null, null, null, null,
                null, null, null, null, null);
    }

    @Override
    public String getCountryCode() {
        return "es";
    }

    @Override
    public String getReferer() {
        return this.referer;
    }

    @Override
    public Map<String, String> buildHeaders(String plateNumber) {
        // The first header maps keyHeaderName to hashKey, and the second maps
        // signatureHeaderName to the signature.
        Pair[] headers = new Pair[2];
        headers[0] = new Pair<>(this.keyHeaderName, this.hashKey);

        Date date = new Date();
        // The pattern is minute, day, year, month, hour in GMT: 14:05 on 3 Jan 2024 gives
        // "050320240114". The signature therefore changes every minute.
        SimpleDateFormat dateFormat = new SimpleDateFormat("mmddyyyyMMHH");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder sb = new StringBuilder();
        sb.append(plateNumber);
        sb.append(this.hashKey);
        String part = dateFormat.format(date);
        sb.append(part);
        String plainText = sb.toString();

        try {
            MessageDigest mdEnc = MessageDigest.getInstance("MD5");
            byte[] bytes = plainText.getBytes(Charsets.UTF_8);
            mdEnc.digest(bytes);
            bytes = plainText.getBytes(Charsets.UTF_8);
            byte[] md5 = mdEnc.digest(bytes);

            StringBuilder hex = new StringBuilder();

            // Two lowercase hex digits per byte.
            for (byte aMd5 : md5) {
                // OR-ing in 0x100 forces three hex digits, so byte 0x0a gives "10a" and substring
                // keeps "0a" with its leading zero.
                part = Integer.toHexString(aMd5 & 0xff | 0x100);
                part = part.substring(1, 3);
                hex.append(part);
            }

            plainText = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the signature header is sent with an empty value.
            plainText = "";
        }

        headers[1] = new Pair<>(this.signatureHeaderName, plainText);
        return MapsKt.mapOf(headers);
    }

    @Override
    public String formatPlateUrl(String plateNumber) {
        Object[] args = new Object[]{StringsKt.trim(plateNumber).toString()};
        // The format receives the trimmed plate as its only argument.
        return String.format(this.urlFormat, Arrays.copyOf(args, args.length));
    }

    // Turns "yyyyMMdd" into "dd/MM/yyyy", or null for any other length.
    public final String formatDate(String date) {
        // For example, "20190315" becomes "15/03/2019". A null date would throw, but toVehicle
        // never passes one.
        if (date.length() != 8) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder(date.substring(6, 8) + "/");
            sb.append(new StringBuilder(date.substring(4, 6) + "/").append(date.substring(0, 4)).toString());

            return sb.toString();
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
