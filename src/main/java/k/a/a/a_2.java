package k.a.a;

import d.f.d.H;
import d.f.d.p;

import h.O;
import h.S;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import k.e_2;
import k.w;

public final class a_2 extends e_2.a_2 {
    public final p a;

    public a_2(final p gson) {
        this.a = gson;
    }

    /**
     * Both factories ignore annotations and client. The adapter comes only from the requested type
     * and is paired with the same gson instance.
     */
    @Override
    public e_2<S, ?> a(final Type type,
                       final Annotation[] annotations,
                       final w client) {
        final H adapter = a.a(new d.f.d.c.a_2(type));
        return new c_2<>(a, adapter);
    }

    @Override
    public e_2<?, O> a(final Type type,
                       final Annotation[] parameterAnnotations,
                       final Annotation[] methodAnnotations,
                       final w client) {
        final H adapter = a.a(new d.f.d.c.a_2(type));
        return new b_2<>(a, adapter);
    }

    /**
     * Builds the factory around a newly constructed p with no settings of its own.
     */
    public static a_2 a() {
        return new a_2(new p());
    }
}
