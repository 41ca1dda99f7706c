package k.a.a;

import d.f.d.H;
import d.f.d.d.d_2;
import d.f.d.p;

import h.M;

import i.g_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import k.e_2;

public final class b_2<T> implements e_2 {
    /**
     * Every encoded body is labelled UTF-8, which matches charset b used by the writer below.
     */
    public static final h.F a = h.F.a("application/json; charset=UTF-8");
    public static final Charset b = Charset.forName("UTF-8");

    public final p c;
    public final H<T> d;

    public b_2(final p gson, final H<T> adapter) {
        this.c = gson;
        this.d = adapter;
    }

    @Override
    public Object a(final Object value) throws IOException {
        final g_2 buffer = new g_2();
        final OutputStreamWriter writer = new OutputStreamWriter(new i.e_2(buffer), b);

        final d_2 jsonWriter = c.a(writer);
        d.a(jsonWriter, (T) value);
        // Closed before the buffer is read, so any characters still held by the writers reach it
        // first.
        jsonWriter.close();

        return new M(a, buffer.u());
    }
}
