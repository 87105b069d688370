/*
 * Parcelable that holds a title, an enabled flag and two mode values, written as safe-parcel
 * fields 1 to 4. Each mode is stored as a converted index, not as the raw constructor argument.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public final class StatusParcel extends AbstractSafeParcelable {
    private final String title;
    private final boolean enabled;
    private final int modeBIndex;
    private final int modeAIndex;

    StatusParcel(boolean enabled, String title, int flagA, int flagB) {
        this.enabled = enabled;
        this.title = title;
        // Stores ModeAValues.fromValue of the raw flag, minus one. getModeA passes this stored
        // number back through fromValue, and writeToParcel writes the stored number, not the raw
        // flag.
        this.modeAIndex = ModeAValues.fromValue(flagA) - 1;
        // Mode B goes through the same conversion, using ModeBValues.
        this.modeBIndex = ModeBValues.fromValue(flagB) - 1;
    }

    public final String getTitle() {
        return title;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getModeB() {
        return ModeBValues.fromValue(modeBIndex);
    }

    public final int getModeA() {
        return ModeAValues.fromValue(modeAIndex);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeBoolean(dest, 1, enabled);
        SafeParcelWriter.writeString(dest, 2, title, false);
        SafeParcelWriter.writeInt(dest, 3, modeAIndex);
        SafeParcelWriter.writeInt(dest, 4, modeBIndex);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Parcelable.Creator<StatusParcel> CREATOR = new StatusParcelCreator();
}
