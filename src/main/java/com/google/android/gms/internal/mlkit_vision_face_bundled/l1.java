/*
 * Singleton FieldWriter whose static initializer registers, once at class load, a nested
 * descriptor built from u_2 and r_2.
 */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

import encoding.FieldWriter;
import encoding.WriterContext;
import helpers.HttpLogger;
import registry.Registry;

public final class l1 implements FieldWriter {
    public static final l1 a = new l1();

    static {
        Class<u_2> cls = u_2.class;
        // The calls nest from the inside out: r_2(1) is wrapped with the u_2 type, then index 2,
        // the type again, index 3, and the type a final time.
        Registry.register(HttpLogger.withType(u_2.class, HttpLogger.withIndex(HttpLogger.withType(cls, HttpLogger.withIndex(HttpLogger.withType(cls, new r_2(1)), 2)), 3)));
    }

    @Override
    public final void a(Object obj, Object obj2) {
        if (obj == null) {
            WriterContext context = (WriterContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
