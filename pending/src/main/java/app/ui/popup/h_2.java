/*
 * Holds a list and a string and writes them as Parcel fields 1 and 2, the ids i_2 reads back.
 * Either may be null, which is what i_2 produces when a field is missing.
 */
package app.ui.popup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class h_2 extends a4.a_2 {
    public static final Parcelable.Creator<h_2> CREATOR = new i_2();
    private final List a;
    private final String b;

    public h_2(List scopes, String accountName) {
        this.a = scopes;
        this.b = accountName;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = a4.c_2.a(parcel);
        a4.c_2.s(parcel, 1, this.a, false);
        a4.c_2.q(parcel, 2, this.b, false);
        a4.c_2.b(parcel, start);
    }
}
