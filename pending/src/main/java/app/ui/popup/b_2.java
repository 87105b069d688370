/*
 * Carries a status int, a second int and an optional Intent through a Parcel; writeToParcel tags
 * them as fields 1, 2 and 3, the same ids c_2 matches when rebuilding it.
 */
package app.ui.popup;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class b_2 extends a4.a_2 {
    public static final Parcelable.Creator<b_2> CREATOR = new c_2();
    private int b;
    private Intent c;
    final int a;

    b_2(int statusCode, int resultCode, Intent data) {
        this.a = statusCode;
        this.c = data;
        this.b = resultCode;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = a4.c_2.a(parcel);
        a4.c_2.k(parcel, 1, this.a);
        a4.c_2.k(parcel, 2, this.b);
        a4.c_2.p(parcel, 3, this.c, flags, false);
        a4.c_2.b(parcel, start);
    }
}
