/*
 * Animates a layer of twinkling light particles. The constructor builds one sprite per chosen
 * atlas light and, for each light, a set of particles placed by alias-method sampling over the
 * layer's pixel positions. Per-particle state lives in parallel nested lists, indexed first by
 * light and then by particle, and these lists must all keep the same shape. Each draw call moves
 * every particle through a grow, shrink and respawn cycle keyed by an integer state. It then
 * stamps the light's shared sprite at that particle's position and scale.
 */
package app.glitter.io;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.sytenia.glitter.live.wallpaper.decoders.InstructionsPojo;


import java.util.ArrayList;
import java.util.Random;

import kotlin.collections.CollectionsKt;

public final class GlitterLightLayer extends LayerRenderer {
    /**
     * Multiplier for the per-frame speed of each particle; the randomized speed always falls in
     * [0.0063, 0.0098).
     */
    private final float baseSpeed;
    private final int[] aliases;
    private final float[] probabilities;
    private final ArrayList<Sprite> sprites;
    /**
     * Outer index is the light, inner index the particle; each array holds the sprite's lower-left
     * corner, already shifted by half the sprite width.
     */
    private final ArrayList<ArrayList<float[]>> positions;
    /**
     * One entry per light: that sprite's width in pixels, reused to recentre positions when a
     * particle relocates.
     */
    private final ArrayList<Float> scales;
    /**
     * Filled only when hasVariability is true; otherwise it stays empty and must not be read.
     */
    private final ArrayList<ArrayList<Float>> fixedScales;
    /**
     * Animated size factor per particle, clamped to [0, 1] by growParticle and shrinkParticle.
     */
    private final ArrayList<ArrayList<Float>> sizes;
    private final ArrayList<ArrayList<Float>> speeds;
    private final ArrayList<ArrayList<Float>> increments;
    private final ArrayList<ArrayList<Integer>> repeats;
    /**
     * Per-particle phase read by draw: 0 respawns, 1 grows, 2 shrinks; other values leave the
     * particle frozen.
     */
    private final ArrayList<ArrayList<Integer>> states;
    private final InstructionsPojo.GlitterLayer layer;
    private final int sideLength;
    private final Random random;
    private final boolean hasVariability;

    public GlitterLightLayer(InstructionsPojo.GlitterLayer layer, float width, float height, TextureAtlas texAtlas) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(layer, "glLayer");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(texAtlas, "texAtlas");
        this.layer = layer;
        this.baseSpeed = 0.007f;
        this.probabilities = layer.getProbabilities();
        this.aliases = layer.getAliases();
        // Square-root of the area gives one reference length; for example, 1080 by 1920 gives
        // 1440, so a lightsDim entry of 0.02 yields a sprite about 28.8 pixels wide.
        this.sideLength = (int) Math.sqrt(width * height);
        this.random = new Random();
        this.sprites = new ArrayList<>();
        this.positions = new ArrayList<>();
        this.scales = new ArrayList<>();
        this.fixedScales = new ArrayList<>();
        this.sizes = new ArrayList<>();
        this.speeds = new ArrayList<>();
        this.increments = new ArrayList<>();
        this.repeats = new ArrayList<>();
        this.states = new ArrayList<>();
        // Taken once here, so later calls to getLightsVar are assumed to stay non-null whenever
        // this is true.
        this.hasVariability = layer.getLightsVar() != null;
        int[] chosenLights = layer.getChosenLights();
        kotlin.jvm.internal.Intrinsics.checkNotNull(chosenLights);
        int i = 0;
        // chosenIndex selects the atlas region, while lightIndex counts positions in chosenLights
        // and indexes lightsDim, lightsNr and lightsVar.
        for (int chosenIndex : chosenLights) {
            int lightIndex = i;
            Sprite lightSprite = texAtlas.createSprite("light", chosenIndex);
            float lightSize = this.sideLength * layer.getLightsDim()[lightIndex];
            lightSprite.setBounds(0.0f, 0.0f, lightSize, lightSize);
            // Centring the origin makes the setScale call in draw shrink the sprite about its
            // middle, so a particle pulses in place.
            lightSprite.setOriginCenter();
            // Uses the width after setBounds, so particles are centred on the final pixel size
            // rather than the atlas region size.
            LightConfigurations configurations = createConfigurations(lightIndex, lightSprite.getWidth());
            this.sprites.add(lightSprite);
            this.scales.add(Float.valueOf(lightSprite.getWidth()));
            // Skipped without variability, so fixedScales may have fewer entries than the other
            // lists.
            this.addFixedScale(this.fixedScales, configurations.getFixedScale());
            this.sizes.add(configurations.getScale());
            this.positions.add(configurations.getPosition());
            this.increments.add(configurations.getIncision());
            this.speeds.add(configurations.getVariability());
            this.repeats.add(configurations.getRepeat());
            this.states.add(configurations.getState());
            i = lightIndex + 1;
        }
    }

    private final void addFixedScale(ArrayList<ArrayList<Float>> target, ArrayList<Float> element) {
        if (this.hasVariability) {
            target.add(element);
        }
    }

    private final LightConfigurations createConfigurations(int layerIndex, float scale) {
        ArrayList startState = new ArrayList();
        ArrayList startPosition = new ArrayList();
        ArrayList startFixedScale = new ArrayList();
        ArrayList startSizes = new ArrayList();
        ArrayList startRepeats = new ArrayList();
        ArrayList startIncrision = new ArrayList();
        ArrayList startVariability = new ArrayList();
        int[] lightsNr = this.layer.getLightsNr();
        kotlin.jvm.internal.Intrinsics.checkNotNull(lightsNr);
        int n = lightsNr[layerIndex];
        int it = 0;
        while (it < n) {
            it++;
            float[] position = this.pickRandomPosition(scale);
            float xRef = position[0];
            float yRef = position[1];
            // Speed is 0.007 times a factor in [0.9, 1.4), which varies the twinkle rate per
            // particle.
            startVariability.add(Float.valueOf(this.baseSpeed * ((this.random.nextFloat() * 0.5f) + 0.9f)));
            // Starts each particle in state 1 or 2, never 0, so the first frame grows or shrinks
            // instead of respawning everything at once.
            startState.add(Integer.valueOf(this.random.nextInt(2) + 1));
            // Increment falls in [0.05, 0.12) and is multiplied by the frame delta when the
            // particle grows or shrinks.
            startIncrision.add(Float.valueOf((this.random.nextFloat() * 0.07f) + 0.05f));
            startRepeats.add(0);
            startPosition.add(new float[]{xRef, yRef});
            if (this.hasVariability) {
                float[] lightsVar = this.layer.getLightsVar();
                kotlin.jvm.internal.Intrinsics.checkNotNull(lightsVar);
                // Fixed scale lies in (1 - var, 1]; for example, a var of 0.3 gives values above
                // 0.7, which permanently shrinks some particles.
                startFixedScale.add(Float.valueOf(1.0f - (lightsVar[layerIndex] * this.random.nextFloat())));
            }
            // A random starting size also staggers the particles, so they do not pulse in step.
            startSizes.add(Float.valueOf(this.random.nextFloat()));
        }
        return new LightConfigurations(startFixedScale, startSizes, startPosition, startIncrision, startVariability, startRepeats, startState);
    }

    /**
     * Adds speed plus increment times delta; for example, 0.5 + 0.007 + 0.1 × 0.016 gives 0.5086.
     * Reaching past 1 clamps the size and advances the state from 1 to 2.
     */
    private final void growParticle(int layerIndex, int particleIndex, float delta) {
        float oldValue = ((Number) this.sizes.get(layerIndex).get(particleIndex)).floatValue();
        this.sizes.get(layerIndex).set(particleIndex, oldValue + (this.speeds.get(layerIndex).get(particleIndex).floatValue() + (this.increments.get(layerIndex).get(particleIndex).floatValue() * delta)));
        // Both clamps increment the state, so a particle leaves the grow phase as soon as it hits
        // either bound.
        if (this.sizes.get(layerIndex).get(particleIndex).floatValue() > 1.0f) {
            this.sizes.get(layerIndex).set(particleIndex, Float.valueOf(1.0f));
            this.states.get(layerIndex).set(particleIndex, Integer.valueOf(this.states.get(layerIndex).get(particleIndex).intValue() + 1));
        }
        if (this.sizes.get(layerIndex).get(particleIndex).floatValue() < 0.0f) {
            this.sizes.get(layerIndex).set(particleIndex, Float.valueOf(0.0f));
            this.states.get(layerIndex).set(particleIndex, Integer.valueOf(this.states.get(layerIndex).get(particleIndex).intValue() + 1));
        }
    }

    /**
     * Mirrors growParticle with subtraction. When the size falls below 0, it clamps to 0 and jumps
     * straight to state 0, so the particle respawns on the next frame.
     */
    private final void shrinkParticle(int layerIndex, int particleIndex, float delta) {
        float oldValue = ((Number) this.sizes.get(layerIndex).get(particleIndex)).floatValue();
        this.sizes.get(layerIndex).set(particleIndex, oldValue - (this.speeds.get(layerIndex).get(particleIndex).floatValue() + (this.increments.get(layerIndex).get(particleIndex).floatValue() * delta)));
        if (this.sizes.get(layerIndex).get(particleIndex).floatValue() < 0.0f) {
            this.sizes.get(layerIndex).set(particleIndex, Float.valueOf(0.0f));
            this.states.get(layerIndex).set(particleIndex, 0);
        }
        // An overshoot above 1 moves the particle back to growing by decrementing the state.
        if (this.sizes.get(layerIndex).get(particleIndex).floatValue() > 1.0f) {
            this.sizes.get(layerIndex).set(particleIndex, Float.valueOf(1.0f));
            this.states.get(layerIndex).set(particleIndex, Integer.valueOf(this.states.get(layerIndex).get(particleIndex).intValue() - 1));
        }
    }

    /**
     * Re-rolls speed and increment with the same ranges as createConfigurations and counts
     * respawns. On the fourth respawn the particle moves and, if enabled, gets a new fixed scale,
     * and the counter resets. The state then goes from 0 to 1.
     */
    private final void respawnParticle(int layerIndex, int particleIndex) {
        this.speeds.get(layerIndex).set(particleIndex, Float.valueOf(this.baseSpeed * ((this.random.nextFloat() * 0.5f) + 0.9f)));
        this.increments.get(layerIndex).set(particleIndex, Float.valueOf((this.random.nextFloat() * 0.07f) + 0.05f));
        this.repeats.get(layerIndex).set(particleIndex, Integer.valueOf(this.repeats.get(layerIndex).get(particleIndex).intValue() + 1));
        // With the counter reset to 0 below, a particle relocates only once every four cycles and
        // otherwise twinkles in the same spot.
        if (this.repeats.get(layerIndex).get(particleIndex).intValue() >= 4) {
            this.positions.get(layerIndex).set(particleIndex, this.pickRandomPosition(this.scales.get(layerIndex).floatValue()));
            if (this.hasVariability) {
                ArrayList<Float> layerFixedScales = this.fixedScales.get(layerIndex);
                float[] lightsVar = this.layer.getLightsVar();
                kotlin.jvm.internal.Intrinsics.checkNotNull(lightsVar);
                layerFixedScales.set(particleIndex, Float.valueOf(1.0f - (lightsVar[layerIndex] * this.random.nextFloat())));
            }
            this.repeats.get(layerIndex).set(particleIndex, 0);
        }
        // The size is left at 0 here, so the regrowth starts from nothing.
        this.states.get(layerIndex).set(particleIndex, Integer.valueOf(this.states.get(layerIndex).get(particleIndex).intValue() + 1));
    }

    // Alias-method sampling of a pixel position, offset so the sprite is centred on it
    private final float[] pickRandomPosition(float scale) {
        float roll = this.random.nextFloat();
        float[][] pixelPositions = this.layer.getPixelPositions();
        kotlin.jvm.internal.Intrinsics.checkNotNull(pixelPositions);
        // nextFloat is below 1, so idx stays within 0 to length - 1; probabilities and aliases
        // must have at least as many entries as pixelPositions.
        int idx = (int) (roll * pixelPositions.length);
        float u = this.random.nextFloat();
        float[] probabilities = this.probabilities;
        kotlin.jvm.internal.Intrinsics.checkNotNull(probabilities);
        // For example, with 10 positions and a roll of 0.37, idx is 3; if probabilities[3] is 0.6
        // and u is 0.8, the alias entry wins instead.
        float[] picked = u < probabilities[idx] ? this.layer.getPixelPositions()[idx] : this.layer.getPixelPositions()[this.aliases[idx]];
        return new float[]{picked[0] - (scale * 0.5f), picked[1] - (scale * 0.5f)};
    }

    /**
     * Advances then draws each particle within the same loop, so each particle shows its state
     * after this frame's step.
     */
    @Override // app.glitter.io.LayerRenderer
    public void draw(SpriteBatch spriteBatch, float positionX, float positionY, float delta) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(spriteBatch, "batch");
        int layerIndex = 0;
        for (Sprite lightSprite : this.sprites) {
            // Guard against the counter wrapping negative after an integer overflow.
            if (layerIndex < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            int particleIndex = 0;
            // The array is fetched before respawnParticle may replace it with set; the particle is
            // drawn at its old spot this frame, though its size is then 0. A set is not a
            // structural change, so the iteration continues.
            for (float[] lightPosition : this.positions.get(layerIndex)) {
                if (particleIndex < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                int currentState = this.states.get(layerIndex).get(particleIndex).intValue();
                switch (currentState) {
                    case 0:
                        this.respawnParticle(layerIndex, particleIndex);
                        break;
                    case 1:
                        this.growParticle(layerIndex, particleIndex, delta);
                        break;
                    case 2:
                        this.shrinkParticle(layerIndex, particleIndex, delta);
                        break;
                }
                // positionX and positionY shift the whole layer, for example for scrolling,
                // without changing the stored positions.
                lightSprite.setPosition(lightPosition[0] + positionX, lightPosition[1] + positionY);
                // The final scale is the animated size, multiplied by the per-particle fixed scale
                // when variability is on.
                lightSprite.setScale(this.hasVariability ? this.fixedScales.get(layerIndex).get(particleIndex).floatValue() * this.sizes.get(layerIndex).get(particleIndex).floatValue() : this.sizes.get(layerIndex).get(particleIndex).floatValue());
                lightSprite.draw(spriteBatch);
                particleIndex++;
            }
            layerIndex++;
        }
    }

    /**
     * Bundles the seven parallel per-particle lists built for one light, so createConfigurations
     * can return them together; the constructor unpacks them into the outer lists.
     */
    private static final class LightConfigurations {
        private final ArrayList<Float> fixedScale;
        private final ArrayList<Float> scale;
        private final ArrayList<float[]> position;
        private final ArrayList<Float> incision;
        private final ArrayList<Float> variability;
        private final ArrayList<Integer> repeat;
        private final ArrayList<Integer> state;

        public LightConfigurations(ArrayList<Float> fixedScale, ArrayList<Float> scale, ArrayList<float[]> position, ArrayList<Float> incision, ArrayList<Float> variability, ArrayList<Integer> repeat, ArrayList<Integer> state) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fixedScale, "fixedScale");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(scale, "scale");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(position, "position");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(incision, "incision");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(variability, "variability");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(repeat, "repeat");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
            this.fixedScale = fixedScale;
            this.scale = scale;
            this.position = position;
            this.incision = incision;
            this.variability = variability;
            this.repeat = repeat;
            this.state = state;
        }

        public final ArrayList<Float> getFixedScale() {
            return this.fixedScale;
        }

        public final ArrayList<Float> getIncision() {
            return this.incision;
        }

        public final ArrayList<float[]> getPosition() {
            return this.position;
        }

        public final ArrayList<Integer> getRepeat() {
            return this.repeat;
        }

        public final ArrayList<Float> getScale() {
            return this.scale;
        }

        public final ArrayList<Float> getVariability() {
            return this.variability;
        }

        public final ArrayList<Integer> getState() {
            return this.state;
        }

        /**
         * Combines the list hashes with the usual multiply-by-31 chain, in the same field order
         * that equals compares.
         */
        @Override
        public int hashCode() {
            int result = this.fixedScale.hashCode();
            return (((((((((((result * 31) + this.scale.hashCode()) * 31) + this.position.hashCode()) * 31) + this.incision.hashCode()) * 31) + this.variability.hashCode()) * 31) + this.repeat.hashCode()) * 31) + this.state.hashCode();
        }

        /**
         * Compares the lists by content, but position holds float arrays, which compare by
         * identity, so equal coordinates in different arrays do not count as equal.
         */
        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (!(other instanceof LightConfigurations)) {
                    return false;
                }
                LightConfigurations lightConfigurations = (LightConfigurations) other;
                if (!kotlin.jvm.internal.Intrinsics.areEqual(this.fixedScale, lightConfigurations.fixedScale) || !kotlin.jvm.internal.Intrinsics.areEqual(this.scale, lightConfigurations.scale) || !kotlin.jvm.internal.Intrinsics.areEqual(this.position, lightConfigurations.position) || !kotlin.jvm.internal.Intrinsics.areEqual(this.incision, lightConfigurations.incision) || !kotlin.jvm.internal.Intrinsics.areEqual(this.variability, lightConfigurations.variability) || !kotlin.jvm.internal.Intrinsics.areEqual(this.repeat, lightConfigurations.repeat) || !kotlin.jvm.internal.Intrinsics.areEqual(this.state, lightConfigurations.state)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            ArrayList<Float> fixedScale = this.fixedScale;
            ArrayList<Float> scale = this.scale;
            ArrayList<float[]> position = this.position;
            ArrayList<Float> incision = this.incision;
            ArrayList<Float> variability = this.variability;
            ArrayList<Integer> repeat = this.repeat;
            ArrayList<Integer> state = this.state;
            return "LightConfigurations(fixedScale=" + fixedScale + ", scale=" + scale + ", position=" + position + ", incision=" + incision + ", variability=" + variability + ", repeat=" + repeat + ", state=" + state + ")";
        }
    }
}
