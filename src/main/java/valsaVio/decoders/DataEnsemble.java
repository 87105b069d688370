/*
 * Pairs a fixed integer id with an InstructionsPojo that can be replaced after construction
 * through its setter.
 */
package valsaVio.decoders;

import com.sytenia.glitter.live.wallpaper.decoders.InstructionsPojo;

public final class DataEnsemble {

    private final int id;
    /**
     * Not final, so setInstructions can swap it while the id stays fixed.
     */
    private InstructionsPojo instructions;

    public DataEnsemble(int id, InstructionsPojo instructions) {
        this.id = id;
        this.instructions = instructions;
    }

    public final int getId() {
        return id;
    }

    public final InstructionsPojo getInstructions() {
        return instructions;
    }

    public final void setInstructions(InstructionsPojo i) {
        instructions = i;
    }
}
