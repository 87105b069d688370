/*
 * Parcelable pair of a name and a version number. The version is either given directly or, when
 * the stored long is -1, taken from an int fallback. Equality, hashing, toString and serialization
 * all use the effective version returned by getVersion, not the raw long.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import common.Objects;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public class FeatureVersion extends AbstractSafeParcelable {
    private final long version;
    private final String name;
    private final int fallbackVersion;

    public FeatureVersion(String name, int fallbackVersion, long version) {
        this.name = name;
        this.fallbackVersion = fallbackVersion;
        this.version = version;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof FeatureVersion) {
            FeatureVersion other = (FeatureVersion)obj;
            // Names match when both are null or both are equal. Versions are compared after the
            // fallback is applied, so FeatureVersion("a", 7, -1L) equals FeatureVersion("a", 7L).
            if ((this.getName() != null && this.getName().equals(other.getName()) || this.getName() == null && other.getName() == null) && this.getVersion() == other.getVersion()) {
                return true;
            }
        }

        return false;
    }

    public long getVersion() {
        // -1 marks an unset version. With version -1 and fallbackVersion 7 this returns 7; any
        // other long is returned as is.
        return this.version == -1L ? (long)this.fallbackVersion : this.version;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.getName(), this.getVersion());
    }

    @Override
    public final String toString() {
        Objects.ToStringHelper helper = Objects.toStringHelper(this);
        helper.add("name", this.getName());
        helper.add("version", this.getVersion());
        return helper.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int outerObj = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.getName(), false);
        SafeParcelWriter.writeInt(parcel, 2, this.fallbackVersion);
        // Field 3 holds the resolved version, so a -1 long with fallback 7 is written as 7.
        SafeParcelWriter.writeLong(parcel, 3, this.getVersion());
        SafeParcelWriter.finishObjectHeader(parcel, outerObj);
    }

    public static final Parcelable.Creator<FeatureVersion> CREATOR = new FeatureVersionCreator();

    /**
     * Leaves fallbackVersion at -1, so passing -1 as version makes getVersion return -1.
     */
    public FeatureVersion(String name, long version) {
        this.name = name;
        this.version = version;
        this.fallbackVersion = -1;
    }
}
