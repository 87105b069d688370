/*
 * Serializable holder for one byte array; getB returns the stored reference itself.
 */
package valsaVio.decoders;

import java.io.Serializable;

public final class Packet implements Serializable {

    private final byte[] b;

    public Packet(byte[] b) {
        this.b = b;
    }

    public final byte[] getB(){
        return b;
    }

}
