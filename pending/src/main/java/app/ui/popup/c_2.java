/*
 * Rebuilds b_2 from a Parcel by reading tagged fields until the end position taken at the start,
 * mapping ids 1, 2 and 3 to the ones b_2.writeToParcel uses.
 */
package app.ui.popup;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class c_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a4.b_2.y(parcel);
        int statusCode = 0;
        int resultCode = 0;
        Intent intent = null;
        // Fields may arrive in any order, and any absent field keeps its default: 0 for both ints
        // and null for the Intent.
        while (parcel.dataPosition() < end) {
            int header = a4.b_2.r(parcel);
            int fieldId = a4.b_2.l(header);
            switch (fieldId) {
                case 1:
                    statusCode = a4.b_2.t(parcel, header);
                    break;
                case 2:
                    resultCode = a4.b_2.t(parcel, header);
                    break;
                case 3:
                    intent = a4.b_2.e(parcel, header, Intent.CREATOR);
                    break;
                default:
                    // Ids without a case go to x with their header instead of failing the read.
                    a4.b_2.x(parcel, header);
            }
        }
        a4.b_2.k(parcel, end);
        return new b_2(statusCode, resultCode, intent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new b_2[size];
    }
}
