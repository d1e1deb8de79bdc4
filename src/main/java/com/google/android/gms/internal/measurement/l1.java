/*
 * Subclass whose only behaviour is passing its parent argument to the h2 constructor.
 */
package com.google.android.gms.internal.measurement;

public final class l1 extends h2 {
    public l1(i2_2 parent) {
        super(parent);
    }
}
