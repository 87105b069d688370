/*
 * Result object that e_2 passes to K2, made of an int, a w3.b_2 and an i0_2. They are written as
 * Parcel fields 1, 2 and 3 for m_2 to read back.
 */
package app.ui.popup;

import android.os.Parcel;
import android.os.Parcelable;

import z3.i0_2;

public final class l_2 extends a4.a_2 {
    public static final Parcelable.Creator<l_2> CREATOR = new m_2();
    private final w3.b_2 b;
    private final i0_2 c;
    final int a;

    l_2(int statusCode, w3.b_2 status, i0_2 account) {
        this.a = statusCode;
        this.b = status;
        this.c = account;
    }

    /**
     * Either getter can return null when m_2 found no matching field in the parcel.
     */
    public final w3.b_2 d() {
        return this.b;
    }

    public final i0_2 h() {
        return this.c;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = a4.c_2.a(parcel);
        a4.c_2.k(parcel, 1, this.a);
        a4.c_2.p(parcel, 2, this.b, flags, false);
        a4.c_2.p(parcel, 3, this.c, flags, false);
        a4.c_2.b(parcel, start);
    }
}
