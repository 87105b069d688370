/*
 * Holds the two known signatures, PRIMARY then SECONDARY, in one shared static array.
 */
package app.parcel;

abstract class KnownSignatures {
    static final SignatureData[] signatures;

    static {
        signatures = new SignatureData[]{SignatureConstants.PRIMARY, SignatureConstants.SECONDARY};
    }
}
