/*
 * Gson TypeToken that captures List<String> so its generic type survives erasure.
 */
package app.storage;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class PlateListType extends TypeToken<List<String>> {
}
