package k.a.a;

import d.f.d.H;
import d.f.d.p;
import d.f.d.v;

import h.S;

import java.io.IOException;
import java.io.Reader;

import k.e_2;

public final class c_2<T> implements e_2 {
    public final p a;
    public final H<T> b;

    public c_2(final p gson, final H<T> adapter) {
        this.a = gson;
        this.b = adapter;
    }

    @Override
    public Object a(final Object value) throws IOException {
        final S body = (S) value;
        final p gson = this.a;
        // Reuse the body's cached reader, creating and caching it on first use
        Reader reader = body.a;
        if (reader == null) {
            reader = new S.a_2(body.o(), body.l());
            body.a = reader;
        }
        final d.f.d.d.b_2 jsonReader = gson.a(reader);

        Object result;
        try {
            result = b.a(jsonReader);

            // Anything left after the first value is rejected instead of being ignored.
            if (jsonReader.C() != d.f.d.d.c_2.END_DOCUMENT) {
                throw new v("JSON document was not fully consumed.");
            }
        } finally {
            body.close();
        }
        return result;
    }
}
