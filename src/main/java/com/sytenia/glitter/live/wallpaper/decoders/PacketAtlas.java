/*
 * Serializable value that pairs PNG bytes with an atlas string, both set once in the constructor.
 * getPng returns the stored array itself, not a copy.
 */
package com.sytenia.glitter.live.wallpaper.decoders;

import java.io.Serializable;

public final class PacketAtlas implements Serializable {

    private final byte[] png;
    private final String atlas;

    public PacketAtlas(byte[] png, String atlas) {
        this.png = png;
        this.atlas = atlas;
    }

    public String getAtlas() {
        return this.atlas;
    }

    public byte[] getPng() {
        return this.png;
    }
}
