package k.a.a;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Converter;

public final class c_2<T> implements Converter<ResponseBody, T> {
    public final Gson a;
    public final TypeAdapter<T> b;

    public c_2(final Gson gson, final TypeAdapter<T> adapter) {
        this.a = gson;
        this.b = adapter;
    }

    @Override
    public T convert(final ResponseBody value) throws IOException {
        final ResponseBody body = value;
        final Gson gson = this.a;
        // charStream() reuses the body's cached reader, creating and caching it on first use
        final JsonReader jsonReader = gson.newJsonReader(body.charStream());

        T result;
        try {
            result = b.read(jsonReader);

            // Anything left after the first value is rejected instead of being ignored.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
        } finally {
            body.close();
        }
        return result;
    }
}
