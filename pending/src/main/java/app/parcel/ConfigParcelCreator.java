/*
 * Rebuilds a ConfigParcel from the format that ConfigParcel.writeToParcel writes. It reads field
 * headers until the object's end, stores each known field by its id, skips the rest, and then
 * passes the collected values to the constructor.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class ConfigParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the end position of this object. The loop below reads fields until the data
        // position reaches it.
        int parcelObj = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        IBinder iBinder = null;

        // A field missing from the parcel keeps its default here, false or null, so a parcel that
        // lacks some ids still decodes.
        boolean flag1 = false;
        boolean flag2 = false;
        boolean flag3 = false;
        boolean flag4 = false;

        while(parcel.dataPosition() < parcelObj) {
            int fieldId = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(fieldId)) {
            case 1:
                str = SafeParcelReader.createString(parcel, fieldId);
                break;
            case 2:
                flag1 = SafeParcelReader.readBoolean(parcel, fieldId);
                break;
            case 3:
                flag2 = SafeParcelReader.readBoolean(parcel, fieldId);
                break;
            case 4:
                iBinder = SafeParcelReader.readIBinder(parcel, fieldId);
                break;
            case 5:
                flag3 = SafeParcelReader.readBoolean(parcel, fieldId);
                break;
            case 6:
                flag4 = SafeParcelReader.readBoolean(parcel, fieldId);
                break;
            // Ids other than 1 to 6 are skipped instead of being rejected.
            default:
                SafeParcelReader.skipUnknownField(parcel, fieldId);
            }
        }

        // Fails if reading stopped anywhere other than exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, parcelObj);
        return new ConfigParcel(str, flag1, flag2, iBinder, flag3, flag4);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ConfigParcel[i];
    }
}
