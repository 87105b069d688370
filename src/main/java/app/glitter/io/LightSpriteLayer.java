/*
 * Draws a layer of twinkling lights. The constructor builds one sprite per chosen light and, for
 * each sprite, a number of instances placed on random pixel positions taken from the layer data.
 * Per-instance state lives in parallel lists indexed first by sprite and then by instance, and all
 * of them are filled in the same order so the index pairs line up. Each draw call moves every
 * instance through a cycle: state 1 raises its alpha value to 1, state 2 lowers it to 0, and state
 * 0 re-rolls its speeds and sometimes its position. The alpha value is then applied as the shared
 * sprite's scale, multiplied by a fixed per-instance factor when the layer defines light variance.
 */
package app.glitter.io;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.sytenia.glitter.live.wallpaper.decoders.InstructionsPojo;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import kotlin.collections.CollectionsKt;

public final class LightSpriteLayer extends LayerRenderer {
    /**
     * Supplies the per-light atlas indices, sizes, instance counts, variance and candidate pixel
     * positions.
     */
    private final InstructionsPojo.GlitterLayer layer;
    /**
     * One sprite per chosen light, shared by all of its instances and moved and rescaled before
     * each of their draws.
     */
    private final ArrayList sprites;
    /**
     * Sized width of each sprite, kept so that relocated instances are centred the same way as the
     * initial ones.
     */
    private final ArrayList widths;
    /**
     * Base alpha step per frame, multiplied per instance by a random 0.9 to 1.4, giving 0.0063 to
     * 0.0098.
     */
    private final float baseSpeed;
    /**
     * Square root of the surface area, so light sizes follow the whole area; for example, 1080 by
     * 1920 gives 1440.
     */
    private final int baseSize;
    private final Random random;
    /**
     * True when lightsVar is present; this decides whether fixedScales is filled and read.
     */
    private final boolean hasVariance;
    /**
     * One list per sprite of per-instance size factors; it stays empty when there is no variance.
     */
    private final ArrayList fixedScales;
    private final ArrayList positions;
    private final ArrayList incisions;
    private final ArrayList variabilities;
    /**
     * Counts the reset cycles since the instance last moved.
     */
    private final ArrayList repeats;
    private final ArrayList states;
    /**
     * Per-instance level from 0 to 1, which draw applies as the sprite scale.
     */
    private final ArrayList alphas;

    /**
     * Requires chosenLights, lightsDim, lightsNr and pixelPositions to be present, and lightsDim
     * and lightsNr to be at least as long as chosenLights.
     */
    public LightSpriteLayer(final InstructionsPojo.GlitterLayer glLayer, final float width, final float height, final TextureAtlas texAtlas) {
        super();
        Sprite spr;
        float scaleLight;
        LightConfigurations conf;
        int[] chosenLights;
        Intrinsics.checkNotNullParameter(glLayer, "glLayer");
        Intrinsics.checkNotNullParameter(texAtlas, "texAtlas");
        this.layer = glLayer;
        this.sprites = new ArrayList();
        this.widths = new ArrayList();
        this.baseSpeed = 0.007F;
        this.baseSize = (int) Math.sqrt(width * height);
        this.random = new Random();
        this.hasVariance = (this.layer.getLightsVar() != null);
        this.fixedScales = new ArrayList();
        this.positions = new ArrayList();
        this.incisions = new ArrayList();
        this.variabilities = new ArrayList();
        this.repeats = new ArrayList();
        this.states = new ArrayList();
        this.alphas = new ArrayList();

        int i = 0;
        chosenLights = layer.getChosenLights();
        Intrinsics.checkNotNull(chosenLights);
        int count = chosenLights.length;

        int j;
        for (; i < count; i = j) {
            j = i + 1;
            // The atlas must hold a region named light with this index; the sprite is used
            // straight away.
            spr = texAtlas.createSprite("light", chosenLights[i]);
            // For example, baseSize 1440 and a lightsDim of 0.02 give a square of 28.8 units.
            scaleLight = baseSize * this.layer.getLightsDim()[i];
            spr.setBounds(0.0F, 0.0F, scaleLight, scaleLight);
            // A centred origin makes setScale in draw grow and shrink the light around its middle,
            // not its corner.
            spr.setOriginCenter();
            conf = this.createConfigurations(i, spr.getWidth());
            this.sprites.add(spr);
            this.widths.add(spr.getWidth());
            this.addIfVaried(this.fixedScales, conf.getFixedScale());
            // The random starting scales become the initial alphas, so the instances begin out of
            // phase.
            this.alphas.add(conf.getScale());
            this.positions.add(conf.getPosition());
            this.incisions.add(conf.getIncision());
            this.variabilities.add(conf.getVariability());
            this.repeats.add(conf.getRepeat());
            this.states.add(conf.getState());
        }
    }

    /**
     * Keeps fixedScales empty when the layer has no variance, so its indices exist only when draw
     * reads them.
     */
    private void addIfVaried(final ArrayList target, final ArrayList value) {
        if (this.hasVariance) {
            target.add(value);
        }
    }

    /**
     * Builds lightsNr[index] instances for one sprite, each with a random position, speed, phase
     * and direction; all lists come back the same length, except fixedScale, which is empty
     * without variance.
     */
    private LightConfigurations createConfigurations(final int index, final float width) {
        int i = 0;
        LightConfigurations configurations;
        final ArrayList fixedScale = new ArrayList();
        final ArrayList scale = new ArrayList();
        final ArrayList position = new ArrayList();
        final ArrayList incision = new ArrayList();
        final ArrayList variability = new ArrayList();
        final ArrayList repeat = new ArrayList();
        final ArrayList state = new ArrayList();
        int[] lightsNr = layer.getLightsNr();
        Intrinsics.checkNotNull(lightsNr);

        for (int k = lightsNr[index]; i < k; ++i) {
            float[] newPosition = this.randomPosition(width);
            float x = newPosition[0];
            float y = newPosition[1];
            variability.add(baseSpeed * (random.nextFloat() * 0.5F + 0.9F));
            // Starts each instance at random as either brightening (1) or dimming (2).
            state.add(random.nextInt(2) + 1);
            // Time-based rate from 0.05 up to 0.12, multiplied by deltaTime in brighten and dim.
            incision.add(random.nextFloat() * 0.07F + 0.05F);
            repeat.add(0);
            position.add(new float[]{x, y});
            if (hasVariance) {
                float[] lightsVar = layer.getLightsVar();
                Intrinsics.checkNotNull(lightsVar);
                // Size factor in (1 - lightsVar, 1]; for example, lightsVar 0.3 gives a value
                // between 0.7 and 1.
                fixedScale.add(1.0F - lightsVar[index] * random.nextFloat());
            }

            scale.add(random.nextFloat());
        }

        configurations = new LightConfigurations(fixedScale, scale, position, incision, variability, repeat, state);
        return configurations;
    }

    /**
     * Raises the alpha by the per-frame step plus deltaTime times incision; for example, 0.007 +
     * 0.016 × 0.1 = 0.0086 per frame, about 116 frames from 0 to 1. Going past 1 clamps the value
     * and moves the state from 1 to 2.
     */
    private void brighten(final int index, final int j, final float deltaTime) {
        ArrayList alphaList = (ArrayList) this.alphas.get(index);
        float alpha = ((Number) alphaList.get(j)).floatValue();
        float variability = ((Number) ((ArrayList) this.variabilities.get(index)).get(j)).floatValue();
        Object incision = ((ArrayList) this.incisions.get(index)).get(j);
        Intrinsics.checkNotNullExpressionValue(incision, "get(...)");
        alphaList.set(j, alpha + (variability + deltaTime * ((Number) incision).floatValue()));
        Object value = ((ArrayList) this.alphas.get(index)).get(j);
        Intrinsics.checkNotNullExpressionValue(value, "get(...)");
        if ((Float) value > 1.0F) {
            ((ArrayList) this.alphas.get(index)).set(j, 1.0F);
            ArrayList stateList = (ArrayList) this.states.get(index);
            stateList.set(j, (Integer) stateList.get(j) + 1);
        }

        value = ((ArrayList) this.alphas.get(index)).get(j);
        Intrinsics.checkNotNullExpressionValue(value, "get(...)");
        if ((Float) value < 0.0F) {
            ((ArrayList) this.alphas.get(index)).set(j, 0.0F);
            ArrayList stateList = (ArrayList) this.states.get(index);
            stateList.set(j, (Integer) stateList.get(j) + 1);
        }

    }

    /**
     * Picks one of the layer's pixel positions uniformly; nextFloat stays below 1, so the index
     * stays below the length, which must be non-zero. For example, 100 positions and 0.537 give
     * index 53. It returns a top-left corner that centres the sprite on that pixel: pixel (200,
     * 300) with width 28.8 gives (185.6, 285.6).
     */
    private float[] randomPosition(final float width) {
        float posX = random.nextFloat();
        float[][] pixelPositions = layer.getPixelPositions();
        Intrinsics.checkNotNull(pixelPositions);
        int i = (int) (posX * pixelPositions.length);
        pixelPositions = layer.getPixelPositions();
        Intrinsics.checkNotNull(pixelPositions);
        float[] newPosition = pixelPositions[i];
        float px = newPosition[0];
        float halfWidth = width * 0.5F;
        float nX = px - halfWidth;
        float nY = newPosition[1] - halfWidth;
        float[] result = new float[2];
        result[0] = nX;
        result[1] = nY;
        return result;
    }

    /**
     * Runs once each time an instance has dimmed to 0. It re-rolls the speed and the rate and
     * counts the cycle, so every cycle fades at a slightly different pace. Any move happens while
     * the scale is 0, so the jump is not visible.
     */
    private void resetLight(final int index, final int j) {
        ((ArrayList) this.variabilities.get(index)).set(j, baseSpeed * (this.random.nextFloat() * 0.5F + 0.9F));
        ((ArrayList) this.incisions.get(index)).set(j, this.random.nextFloat() * 0.07F + 0.05F);
        ((ArrayList) this.repeats.get(index)).set(j, (Integer) ((ArrayList) this.repeats.get(index)).get(j) + 1);
        Object value = ((ArrayList) this.repeats.get(index)).get(j);
        Intrinsics.checkNotNullExpressionValue(value, "get(...)");
        // After a few cycles the light moves to a new random position
        if ((Integer) value >= 4) {
            // On the fourth reset the instance moves, using the stored sprite width, and gets a
            // new size factor. Clearing the counter means it moves again only after four more
            // cycles.
            ArrayList positionList = (ArrayList) this.positions.get(index);
            value = this.widths.get(index);
            Intrinsics.checkNotNullExpressionValue(value, "get(...)");
            positionList.set(j, this.randomPosition((Float) value));
            if (hasVariance) {
                ArrayList fixedScaleList = (ArrayList) this.fixedScales.get(index);
                float[] lightsVar = this.layer.getLightsVar();
                Intrinsics.checkNotNull(lightsVar);
                fixedScaleList.set(j, 1.0F - lightsVar[index] * this.random.nextFloat());
            }

            ((ArrayList) this.repeats.get(index)).set(j, 0);
        }

        // Moves the state from 0 to 1, so the next frame starts brightening from 0.
        ArrayList stateList = (ArrayList) this.states.get(index);
        stateList.set(j, (Integer) stateList.get(j) + 1);
    }

    /**
     * Mirrors brighten but lowers the alpha. Going below 0 clamps the value and sets state 0, so
     * the next frame runs resetLight for this instance.
     */
    private void dim(final int index, final int j, final float deltaTime) {
        ArrayList alphaList = (ArrayList) this.alphas.get(index);
        float alpha = ((Number) alphaList.get(j)).floatValue();
        float variability = ((Number) ((ArrayList) this.variabilities.get(index)).get(j)).floatValue();
        Object incision = ((ArrayList) this.incisions.get(index)).get(j);
        Intrinsics.checkNotNullExpressionValue(incision, "get(...)");
        alphaList.set(j, alpha - (variability + deltaTime * ((Number) incision).floatValue()));
        Object value = ((ArrayList) this.alphas.get(index)).get(j);
        Intrinsics.checkNotNullExpressionValue(value, "get(...)");
        if ((Float) value < 0.0F) {
            ((ArrayList) this.alphas.get(index)).set(j, 0.0F);
            ((ArrayList) this.states.get(index)).set(j, 0);
        }

        value = ((ArrayList) this.alphas.get(index)).get(j);
        Intrinsics.checkNotNullExpressionValue(value, "get(...)");
        if ((Float) value > 1.0F) {
            ((ArrayList) this.alphas.get(index)).set(j, 1.0F);
            ArrayList stateList = (ArrayList) this.states.get(index);
            stateList.set(j, (Integer) stateList.get(j) - 1);
        }

    }

    /**
     * Advances and draws every instance once per call; x and y shift the whole layer, and
     * deltaTime scales the time-based part of each step.
     */
    @Override
    public void draw(final SpriteBatch batch, final float x, final float y, final float deltaTime) {
        Intrinsics.checkNotNullParameter(batch, "batch");
        Iterator spriteIterator = this.sprites.iterator();

        int i = 0;
        while (spriteIterator.hasNext()) {
            final Object next = spriteIterator.next();
            final int index = i++;
            int k;
            // The counter would go negative only after Integer.MAX_VALUE sprites;
            // throwIndexOverflow then raises an exception instead of indexing with a negative
            // value.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            final Sprite spr = (Sprite) next;
            k = 0;
            Object positionList = this.positions.get(index);
            Intrinsics.checkNotNullExpressionValue(positionList, "get(...)");

            int j;
            final Iterator positionIterator;
            Object position;
            // resetLight can replace elements of this list through set, which is not a structural
            // change, so the iterator continues. glPos is read before the update, so on a
            // relocation frame the old position is drawn at scale 0.
            for (positionIterator = ((Iterable) positionList).iterator(); positionIterator.hasNext(); k = j) {
                position = positionIterator.next();
                j = k + 1;
                if (k < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                float[] glPos = (float[]) position;
                int state = (Integer) ((ArrayList) this.states.get(index)).get(k);
                // 0: reset, 1: brighten, 2: dim
                switch (state) {
                    case 0:
                        this.resetLight(index, k);
                        break;
                    case 1:
                        this.brighten(index, k, deltaTime);
                        break;
                    case 2:
                        this.dim(index, k, deltaTime);
                }

                // The sprite is shared, so its position and scale must be set immediately before
                // each draw.
                spr.setPosition(glPos[0] + x, glPos[1] + y);
                float scale;
                if (this.hasVariance) {
                    float fixedScale = ((Number) ((ArrayList) this.fixedScales.get(index)).get(k)).floatValue();
                    Object alpha = ((ArrayList) this.alphas.get(index)).get(k);
                    Intrinsics.checkNotNullExpressionValue(alpha, "get(...)");
                    // For example, fixedScale 0.8 and alpha 0.5 draw the light at 0.4 of its sized
                    // width.
                    scale = fixedScale * (Float) alpha;
                } else {
                    Object alpha = ((ArrayList) this.alphas.get(index)).get(k);
                    Intrinsics.checkNotNullExpressionValue(alpha, "get(...)");
                    scale = (Float) alpha;
                }

                spr.setScale(scale);
                spr.draw(batch);
            }
        }

    }

    /**
     * Bundles the per-instance lists for one sprite as built by createConfigurations; the
     * constructor copies each list into the matching parallel field.
     */
    private static final class LightConfigurations {
        private final ArrayList fixedScale;
        private final ArrayList scale;
        private final ArrayList position;
        private final ArrayList incision;
        private final ArrayList variability;
        private final ArrayList repeat;
        private final ArrayList state;

        public LightConfigurations(final ArrayList fixedScale, final ArrayList scale, final ArrayList position, final ArrayList incision, final ArrayList variability, final ArrayList repeat, final ArrayList state) {
            super();
            Intrinsics.checkNotNullParameter(fixedScale, "fixedScale");
            Intrinsics.checkNotNullParameter(scale, "scale");
            Intrinsics.checkNotNullParameter(position, "position");
            Intrinsics.checkNotNullParameter(incision, "incision");
            Intrinsics.checkNotNullParameter(variability, "variability");
            Intrinsics.checkNotNullParameter(repeat, "repeat");
            Intrinsics.checkNotNullParameter(state, "state");
            this.fixedScale = fixedScale;
            this.scale = scale;
            this.position = position;
            this.incision = incision;
            this.variability = variability;
            this.repeat = repeat;
            this.state = state;
        }

        public ArrayList getFixedScale() {
            return this.fixedScale;
        }

        public ArrayList getIncision() {
            return this.incision;
        }

        public ArrayList getPosition() {
            return this.position;
        }

        public ArrayList getRepeat() {
            return this.repeat;
        }

        public ArrayList getScale() {
            return this.scale;
        }

        /**
         * Two bundles are equal when all seven lists are equal element by element, which ArrayList
         * equality compares by content.
         */
        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            } else if (other instanceof LightConfigurations) {
                LightConfigurations that = (LightConfigurations) other;
                if (!Intrinsics.areEqual(this.fixedScale, that.fixedScale)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.scale, that.scale)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.position, that.position)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.incision, that.incision)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.variability, that.variability)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.repeat, that.repeat)) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.state, that.state);
                }
            } else {
                return false;
            }
        }

        public ArrayList getState() {
            return this.state;
        }

        public ArrayList getVariability() {
            return this.variability;
        }

        /**
         * Combines the seven list hashes with factor 31 in the same order as equals, so equal
         * bundles give equal hashes; changing a list's contents changes the result.
         */
        @Override
        public int hashCode() {
            return (((((this.fixedScale.hashCode() * 31 + this.scale.hashCode()) * 31 + this.position.hashCode()) * 31 + this.incision.hashCode()) * 31 + this.variability.hashCode()) * 31 + this.repeat.hashCode()) * 31 + this.state.hashCode();
        }

        /**
         * Lists each field's contents for debugging output.
         */
        @Override
        public String toString() {
            return "LightConfigurations(fixedScale=" + this.fixedScale + ", scale=" + this.scale + ", position=" + this.position + ", incision=" + this.incision + ", variability=" + this.variability + ", repeat=" + this.repeat + ", state=" + this.state + ")";
        }
    }
}
