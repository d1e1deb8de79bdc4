/*
 * Record with five fields: two plain ints, one int stored through HttpLogger.toEnumValue, and two
 * strings. Each static setter writes one field and sets that field's own bit in zzd, so zzd
 * records which fields were assigned. d answers numbered requests for a marker byte, the schema
 * object, a new instance, a builder over the default, or the default itself.
 */
package com.google.android.gms.internal.play_billing;

import helpers.HttpLogger;

public final class l1 extends w0_2 {
    private static final l1 zzb;
    private int zzd;
    private int zzg;
    private int zze;
    private int zzi;
    private String zzf = "";
    private String zzh = "";

    static {
        l1 instance = new l1();
        zzb = instance;
        w0_2.k(l1.class, instance);
    }

    public static void r(l1 record, int value) {
        // Presence bits: zze uses 1, zzf uses 2, zzg uses 4, zzh uses 8, zzi uses 16.
        record.zzd |= 1;
        record.zze = value;
    }

    public static void q(l1 record, int value) {
        record.zzg = HttpLogger.toEnumValue(value);
        record.zzd |= 4;
    }

    public static void o(l1 record, String str) {
        // Throws NullPointerException on a null string before any bit or field is changed.
        str.getClass();
        record.zzd |= 2;
        record.zzf = str;
    }

    public static void n(l1 record, String str) {
        record.zzd |= 8;
        record.zzh = str;
    }

    public static void p(l1 record, int value) {
        record.zzd |= 16;
        record.zzi = value;
    }

    public static k1_2 s() {
        return (k1_2) zzb.f();
    }

    @Override
    public final Object d(int method) {
        l1 instance;
        // The code is shifted down by one. Method 1 returns byte 1, 3 builds the schema, 4 a fresh
        // record, 5 a builder, and 6 the shared default.
        int index = method - 1;
        if (index == 0) {
            return (byte) 1;
        }
        if (index != 2) {
            if (index == 3) {
                return new l1();
            }
            if (index == 4) {
                return new k1_2(zzb);
            }
            if (index == 5) {
                return zzb;
            }
            // Codes 2 and anything outside 1 to 6 end here with a NullPointerException.
            throw null;
        }
        Object[] objArr = {"", "", "", "", e0_2.d, "", ""};
        instance = zzb;
        return new T0_2(instance, "", objArr);
    }
}
