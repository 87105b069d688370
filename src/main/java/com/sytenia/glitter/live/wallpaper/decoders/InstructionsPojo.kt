/*
 * Holds one instruction set: an id, a name, glitter layers and a string order array; each layer
 * keeps fixed position and light arrays plus mutable pixel positions, aliases and probabilities.
 */
package com.sytenia.glitter.live.wallpaper.decoders

class InstructionsPojo(
    val id: Int,
    val name: String,
    val glitterLayers: ArrayList<GlitterLayer>,
    val layersOrder: Array<String>,
) {

    /**
     * Parameters of a single glitter layer.
     */
    data class GlitterLayer(
        val layerName: String,
        val position: FloatArray,
        val chosenLights: IntArray?,
        val lightsNr: IntArray?,
        val lightsDim: FloatArray,
        val lightsVar: FloatArray?,
        var pixelPositions: Array<FloatArray>?,
        var aliases: IntArray?,
        var probabilities: FloatArray?,
    )
}
