package app.util

import app.plate.parser.PlateLookup
import app.proxy.HttpGetter
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.talrinor.auto.plate.number.model.VehicleNotFound
import org.apache.commons.lang3.StringUtils
import java.net.ConnectException

/**
 * The lookups' shared helpers for JSON answers and the text read from them.
 */
object JsonUtils {

    /** A JSON object as a map (numbers as Double); text that isn't JSON throws JsonParseException. */
    @JvmStatic
    fun toMap(json: String?): Map<*, *> = Gson().fromJson(json, Map::class.java) ?: emptyMap<Any, Any>()

    /** The lookup's parse of an answer; an answer it can't read means the plate wasn't found. */
    @JvmStatic
    @Throws(VehicleNotFound::class)
    fun parseResponse(lookup: PlateLookup, json: String?): Map<*, *> =
        try {
            // A null answer and a null parse both mean not found. Other exceptions from parseJson
            // pass through unchanged.
            json?.let { lookup.parseJson(it) } ?: throw VehicleNotFound()
        } catch (e: JsonParseException) {
            // Malformed JSON throws JsonSyntaxException, a subclass, so it also ends here as not
            // found.
            throw VehicleNotFound()
        }

    /** Null for a missing value or one of [PlateLookup.ParserConstants.UNKNOWN_VALUES]. */
    @JvmStatic
    fun clean(value: String?): String? =
        value?.takeUnless { it.trim().lowercase() in PlateLookup.ParserConstants.UNKNOWN_VALUES }

    /** Without accents, with single spaces. */
    @JvmStatic
    fun normalize(text: String): String = StringUtils.stripAccents(text).replace(Regex("\\s+"), " ").trim()

    /** A GET with the default request. */
    @JvmStatic
    @Throws(ConnectException::class)
    fun get(getter: HttpGetter, url: String): String = getter.get(url, HttpGetter.HttpRequest())
}
