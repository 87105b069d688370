/*
 * Rebuilds l_2 from a Parcel, reading tagged fields until the end position taken at the start and
 * mapping ids 1, 2 and 3 to the same fields l_2.writeToParcel writes.
 */
package app.ui.popup;

import android.os.Parcel;
import android.os.Parcelable;

import z3.i0_2;

public final class m_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a4.b_2.y(parcel);
        int statusCode = 0;
        w3.b_2 statusResultCode = null;
        i0_2 account = null;
        // Order in the parcel is free: ids without a case go to x with their header, and fields
        // never seen stay 0 or null.
        while (parcel.dataPosition() < end) {
            int header = a4.b_2.r(parcel);
            switch(a4.b_2.l(header)) {
                case 1:
                    statusCode = a4.b_2.t(parcel, header);
                    break;
                case 2:
                    statusResultCode = a4.b_2.e(parcel, header, w3.b_2.CREATOR);
                    break;
                case 3:
                    account = a4.b_2.e(parcel, header, i0_2.CREATOR);
                    break;
                default:
                    a4.b_2.x(parcel, header);
            }
        }

        a4.b_2.k(parcel, end);
        return new l_2(statusCode, statusResultCode, account);
    }

    @Override
    public final Object[] newArray(int size) {
        return new l_2[size];
    }
}
