package k.a.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import retrofit2.Converter;

public final class b_2<T> implements Converter<T, RequestBody> {
    /**
     * Every encoded body is labelled UTF-8, which matches charset b used by the writer below.
     */
    public static final MediaType a = MediaType.get("application/json; charset=UTF-8");
    public static final Charset b = Charset.forName("UTF-8");

    public final Gson c;
    public final TypeAdapter<T> d;

    public b_2(final Gson gson, final TypeAdapter<T> adapter) {
        this.c = gson;
        this.d = adapter;
    }

    @Override
    public RequestBody convert(final T value) throws IOException {
        final Buffer buffer = new Buffer();
        final OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), b);

        final JsonWriter jsonWriter = c.newJsonWriter(writer);
        d.write(jsonWriter, value);
        // Closed before the buffer is read, so any characters still held by the writers reach it
        // first.
        jsonWriter.close();

        return RequestBody.create(a, buffer.readByteString());
    }
}
