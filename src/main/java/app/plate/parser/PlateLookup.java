package app.plate.parser;

import com.talrinor.auto.plate.number.model.Vehicle;
import com.talrinor.auto.plate.number.model.VehicleNotFound;

import java.net.ConnectException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

public interface PlateLookup {

    ParserConstants DEFAULT = ParserConstants.INSTANCE;

    /**
     * countryCode may be null, in which case no region suffix is added.
     */
    Vehicle parsePlate(String plateNumber, String countryCode) throws ConnectException, VehicleNotFound;

    String getCountryCode();

    Map<?, ?> parseJson(String jsonString);

    void deactivate();

    final class ParserConstants {

        public static final ParserConstants INSTANCE = new ParserConstants();
        /**
         * Response values that mean unknown. With seven entries the static block always builds a
         * LinkedHashSet, which keeps the listed order.
         */
        public static final Set<String> UNKNOWN_VALUES;

        static {
            String[] values = {"??", "inc.", "0", "not available", "- / -", "inconnue", "inconnu"};
            Set<String> set;
            if (values.length > 0) {
                if (values.length != 1) {
                    set = new LinkedHashSet<>(MapsKt.mapCapacity(values.length));
                    for (String value : values) {
                        set.add(value);
                    }
                } else {
                    set = Collections.singleton(values[0]);
                }
            } else {
                set = SetsKt.emptySet();
            }
            UNKNOWN_VALUES = set;
        }
    }
}
