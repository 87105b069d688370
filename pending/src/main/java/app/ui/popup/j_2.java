/*
 * Pairs an int with a g0_2 object for passing through a Parcel, written as fields 1 and 2, the ids
 * k_2 reads back; g_2.F1 sends one as its request.
 */
package app.ui.popup;

import android.os.Parcel;
import android.os.Parcelable;

import z3.g0_2;

public final class j_2 extends a4.a_2 {
    public static final Parcelable.Creator<j_2> CREATOR = new k_2();
    final int a;
    final g0_2 b;

    j_2(int statusCode, g0_2 connectionResult) {
        this.a = statusCode;
        this.b = connectionResult;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = a4.c_2.a(parcel);
        a4.c_2.k(parcel, 1, this.a);
        a4.c_2.p(parcel, 2, this.b, flags, false);
        a4.c_2.b(parcel, start);
    }
}
