/*
 * Rebuilds j_2 from a Parcel by looping over tagged fields until the end position taken at the
 * start.
 */
package app.ui.popup;

import android.os.Parcel;
import android.os.Parcelable;

import z3.g0_2;

public final class k_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a4.b_2.y(parcel);
        int statusCode = 0;
        g0_2 connectionResultData = null;
        // Id 1 sets the int and id 2 sets the g0_2 through its CREATOR, while other ids are handed
        // to x. A missing field leaves its value at 0 or null.
        while(parcel.dataPosition() < end) {
            int header = a4.b_2.r(parcel);
            switch(a4.b_2.l(header)) {
                case 1:
                    statusCode = a4.b_2.t(parcel, header);
                    break;
                case 2:
                    connectionResultData = a4.b_2.e(parcel, header, g0_2.CREATOR);
                    break;
                default:
                    a4.b_2.x(parcel, header);
            }
        }

        a4.b_2.k(parcel, end);
        return new j_2(statusCode, connectionResultData);
    }

    @Override
    public final Object[] newArray(int size) {
        return new j_2[size];
    }
}
