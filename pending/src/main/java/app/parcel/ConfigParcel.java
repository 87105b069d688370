/*
 * Immutable parcelable that carries a label, four booleans and a Context, written in the
 * safe-parcel format as fields 1 to 6. The Context travels as an IBinder: the constructor unwraps
 * it from an object-wrapper binder, and writeToParcel wraps it again. ConfigParcelCreator rebuilds
 * instances by reading the same field ids.
 */
package app.parcel;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import dynamic.IObjectWrapper;
import dynamic.ObjectWrapper;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public final class ConfigParcel extends AbstractSafeParcelable {
    private final String label;
    private final boolean firstFlag;
    private final boolean secondFlag;
    private final Context context;
    private final boolean thirdFlag;
    private final boolean fourthFlag;

    ConfigParcel(String label, boolean firstFlag, boolean secondFlag, IBinder contextBinder, boolean thirdFlag, boolean fourthFlag) {
        this.label = label;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        // The binder is turned into an IObjectWrapper, unwrapped, and the result is cast to
        // Context. A binder that wraps any other non-null object therefore fails with
        // ClassCastException.
        this.context = (Context)ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(contextBinder));
        this.thirdFlag = thirdFlag;
        this.fourthFlag = fourthFlag;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The field ids written here must stay in step with the cases in ConfigParcelCreator, or
        // values land in the wrong fields.
        int outerObj = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.label, false);
        SafeParcelWriter.writeBoolean(parcel, 2, this.firstFlag);
        SafeParcelWriter.writeBoolean(parcel, 3, this.secondFlag);
        SafeParcelWriter.writeIBinder(parcel, 4, (IBinder)ObjectWrapper.wrap(this.context), false);
        SafeParcelWriter.writeBoolean(parcel, 5, this.thirdFlag);
        SafeParcelWriter.writeBoolean(parcel, 6, this.fourthFlag);
        SafeParcelWriter.finishObjectHeader(parcel, outerObj);
    }

    public static final Parcelable.Creator<ConfigParcel> CREATOR = new ConfigParcelCreator();
}
