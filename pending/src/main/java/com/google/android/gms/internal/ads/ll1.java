/*
 * Wraps a pd3 list of kk1 elements built from any List through pd3.E, and keeps a shared instance
 * in b built from pd3.G(). Equality and hashing delegate to the wrapped list.
 */
package com.google.android.gms.internal.ads;

import java.util.List;

public final class ll1 {
    public static final ll1 b = new ll1(pd3.G());
    /**
     * Base-36 string of zero, which is "0".
     */
    private static final String c = Integer.toString(0, 36);
    public static final ci4 d = ii1.a;
    private final pd3 a;

    public ll1(List list) {
        this.a = pd3.E(list);
    }

    public final pd3 a() {
        return this.a;
    }

    /**
     * Scans in order and returns true at the first element whose c() holds and whose a() equals
     * the value; an empty list gives false.
     */
    public final boolean b(int value) {
        for (int index = 0; index < this.a.size(); index++) {
            kk1 element = (kk1) this.a.get(index);
            if (element.c() && element.a() == value) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ll1.class != obj.getClass()) {
            return false;
        }
        return this.a.equals(((ll1) obj).a);
    }

    @Override
    public final int hashCode() {
        return this.a.hashCode();
    }
}
