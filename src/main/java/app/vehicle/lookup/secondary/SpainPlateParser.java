package app.vehicle.lookup.secondary;

import app.crypto.aes.AesUtils;
import app.plate.parser.AbstractPlateLookup;
import app.proxy.HttpGetter;

import com.talrinor.auto.plate.number.model.Vehicle;
import com.talrinor.auto.plate.number.model.VehicleNotFound;

import kotlin.text.StringsKt;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/**
 * getReferer returns null, so requests go out without a referer.
 */
public class SpainPlateParser extends AbstractPlateLookup {
    public final String urlFormat;

    public SpainPlateParser(AesUtils aesUtils, HttpGetter httpGetter) {
        super(httpGetter);
        try {
            this.urlFormat =
                    aesUtils.decrypt("A50977BF8B8D5D669111C6161CA931D07E5AF86390B19F6CFA8AAEB59109A7BDCE8BD69E651892D79E41A3E29F446A22722351AAE1F726478B3F16D3D2F57FD5B47C2407BA012023C6C366BE3C32AD2A2A8F5D91E0809BFD6C780DC5D6D66F592965C45C3860196D60B11AAAED2909D91F2EDF2B1B5A24E8D1D4EFCCBC89374C");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String getReferer() {
        return null;
    }

    @Override
    public Vehicle toVehicle(Map<?, ?> jsonDict, String plateNumber) {
        try {
            Object mes = jsonDict.get("mes");
            if (!(mes instanceof String)) {
                mes = null;
            }

            String month = (String) mes;
            Object ano = jsonDict.get("ano");
            if (!(ano instanceof String)) {
                ano = null;
            }

            String year = (String) ano;

            // Reports not found only when both month and year are null or blank.
            if ((month == null || StringsKt.isBlank(month))
                    && (year == null || StringsKt.isBlank(year)))
                throw new VehicleNotFound();

            // For example, mes "03" and ano "2015" give "03/2015"; without a month, "2015".
            String date = month == null || StringsKt.isBlank(month) ? year : month + "/" + year;
            return new Vehicle(null, plateNumber, null, null, null, null, null, null, null, date, null, null,
                    null, null, null, null, null, null, null, "es", new Date(), null, null, null, null, null, null, null,
                    null, null, null, null, null, null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String getCountryCode() {
        return "es";
    }

    @Override
    public String formatPlateUrl(String plateNumber) {
        try {
            // Spaces and dashes are removed first, so "1234-BCD" and "1234 BCD" both become
            // "1234BCD".
            String plateStr = StringsKt.replace(StringsKt.replace(plateNumber, " ", "", false), "-", "", false);
            // Fewer than 7 characters cannot hold either plate format.
            if (plateStr.length() < 7) {
                throw new VehicleNotFound();
            } else {
                String provinceLetters = "";
                String number;
                String letters;
                boolean currentFormat;
                try {
                    // Current format: four digits followed by the letters.
                    number = plateStr.substring(0, 4);
                    // Throws NumberFormatException when the first four characters are not a
                    // number, which sends the plate to the classic branch.
                    Integer.parseInt(number);
                    // For example, "1234BCD" gives number "1234" and letters "BCD", while
                    // provinceLetters stays "".
                    String modernPlate = plateStr.substring(4);
                    plateStr = StringsKt.trim(modernPlate).toString();
                    currentFormat = true;
                    letters = plateStr;
                } catch (NumberFormatException ex) {
                    // Classic format: one or two province letters, four digits, two letters.
                    if (plateStr.length() != 8 && plateStr.length() != 7) {
                        throw new VehicleNotFound();
                    }

                    // For example, "SE1234AB" gives "SE", "1234" and "AB", and "M1234AB" gives "M".
                    // The middle four characters are not checked for digits.
                    int provinceLength = plateStr.length() - 6;
                    provinceLetters = plateStr.substring(0, provinceLength);
                    letters = plateStr.substring(provinceLength + 4);
                    number = plateStr.substring(provinceLength, provinceLength + 4);
                    currentFormat = false;
                }

                String urlType = currentFormat ? "actual" : "clasica";
                // The argument order is fixed: type, leading letters, number, trailing letters.
                Object[] args = new Object[]{urlType, provinceLetters, number, letters};
                return String.format(this.urlFormat, Arrays.copyOf(args, args.length));
            }
        } catch (Throwable thrown) {
            // Lets VehicleNotFound escape although this method declares no checked exception.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
