/*
 * Rebuilds h_2 from a Parcel, reading tagged fields up to the end position it reads first.
 */
package app.ui.popup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class i_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a4.b_2.y(parcel);
        ArrayList list = null;
        String name = null;

        // Field order in the parcel does not matter: id 1 fills the list, id 2 fills the string,
        // and other ids go through x with their header. A parcel missing a field yields null for
        // it.
        while(parcel.dataPosition() < end) {
            int header = a4.b_2.r(parcel);
            switch(a4.b_2.l(header)) {
                case 1:
                    list = a4.b_2.h(parcel, header);
                    break;
                case 2:
                    name = a4.b_2.f(parcel, header);
                    break;
                default:
                    a4.b_2.x(parcel, header);
            }
        }

        a4.b_2.k(parcel, end);
        return new h_2(list, name);
    }

    @Override
    public final Object[] newArray(int size) {
        return new h_2[size];
    }
}
