package k.a.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class a_2 extends Converter.Factory {
    public final Gson a;

    public a_2(final Gson gson) {
        this.a = gson;
    }

    /**
     * Both factories ignore annotations and client. The adapter comes only from the requested type
     * and is paired with the same gson instance.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type,
                       final Annotation[] annotations,
                       final Retrofit client) {
        final TypeAdapter adapter = a.getAdapter(TypeToken.get(type));
        return new c_2<>(a, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(final Type type,
                       final Annotation[] parameterAnnotations,
                       final Annotation[] methodAnnotations,
                       final Retrofit client) {
        final TypeAdapter adapter = a.getAdapter(TypeToken.get(type));
        return new b_2<>(a, adapter);
    }

    /**
     * Builds the factory around a newly constructed p with no settings of its own.
     */
    public static a_2 a() {
        return new a_2(new Gson());
    }
}
