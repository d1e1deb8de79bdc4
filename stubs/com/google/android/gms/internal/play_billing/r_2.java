/*
 * Stand-in for Play Billing's internal immutable list (not rebuilt here): u() copies a collection
 * into a list that cannot be changed.
 */
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class r_2<E> extends AbstractList<E> {
    private final List<E> items;

    r_2(List<E> items) {
        this.items = items;
    }

    /** copyOf */
    public static <E> r_2<E> u(Collection<? extends E> collection) {
        return new r_2<E>(new ArrayList<E>(collection));
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
