/*
 * Serializable value bundling image bytes, optional mask bytes and an instructions string.
 */
package com.sytenia.glitter.live.wallpaper.utilities;

import java.io.Serializable;

 public final class Packet implements Serializable {

    private final byte[] image;

    /**
     * The only field with no null check, so it may be null.
     */
    private final byte[] mask;

    private final String instructions;

    public Packet(byte[] image, byte[] mask, String instructions) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(image, "image");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(instructions, "instructions");
        this.image = image;
        this.mask = mask;
        this.instructions = instructions;
    }

    public final byte[] getImage() {
        // Returns the stored array itself, so callers share it and any change they make to it
        // shows up here.
        return this.image;
    }

    public final String getInstructions() {
        return this.instructions;
    }

    public final byte[] getMask() {
        return this.mask;
    }
}
