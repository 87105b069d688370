/*
 * Draws flickering light sprites, one per position in the glitter layer, each fading in and out on
 * its own cycle. The constructor fixes the sizing basis. Then initSparks builds the sprites from
 * the atlas's backLight regions and fills parallel per-spark arrays that all share one length.
 * Each draw call advances every spark's state by one step (0 re-randomises its steps, 1 brightens,
 * 2 dims) and then draws it at its position offset by x and y.
 */
package app.glitter.io;

import androidx.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.sytenia.glitter.live.wallpaper.decoders.InstructionsPojo;

import app.session.AppState;

public final class SparkLayer extends LayerRenderer {
    private final TextureAtlas atlas;
    private final String regionName;
    private final boolean isWide;
    private final float meanSize;
    private final InstructionsPojo.GlitterLayer layer;
    private final float lightFactorX;
    private final float lightFactorY;
    private float[][] positions;
    private float[] incisions;
    private int[] repeats;
    private float[] flickerings;
    private float[] alphas;
    private int[] states;
    private final boolean sizesMatch;
    private final float spriteWidth;
    private final float spriteHeight;

    private Sprite[] sparks;

    public SparkLayer(@NonNull InstructionsPojo.GlitterLayer glLayer, float width, float height, @NonNull TextureAtlas texAtlas) {
        super();
        this.layer = glLayer;
        this.atlas = texAtlas;
        this.regionName = "backLight";
        lightFactorX = glLayer.getLightsVar()[0];
        lightFactorY = glLayer.getLightsVar()[1];
        isWide = width >= height;
        meanSize = (float) Math.sqrt(width * height);

        // With one size pair per position, sizes scale by the screen width and height; otherwise
        // both use the geometric mean, e.g. 1080 by 1920 gives 1440.
        sizesMatch = glLayer.getLightsDim().length == glLayer.getPosition().length;
        spriteWidth = sizesMatch ? width : meanSize;
        spriteHeight = sizesMatch ? height : meanSize;


        initSparks();
    }
    /**
     * Turns a flat x,y array into pairs scaled by (w, h), or by (h, w) when flipScale is set, and
     * drops an odd trailing value. E.g. {0.1, 0.2} with w 1080 and h 1920 gives {{108, 384}}.
     */
    @NonNull
    private float[][] scaleSizes(@NonNull float[] glitterDim, float w, float h, boolean flipScale) {
        float[] scaleVector = flipScale ? new float[]{h, w} : new float[]{w, h};
        int size = glitterDim.length / 2;
        float[][] scaledSizes = new float[size][];
        for (int i = 0; i < size; i++) {
            scaledSizes[i] = new float[]{scaleVector[0] * glitterDim[2 * i], scaleVector[1] * glitterDim[2 * i + 1]};
        }
        return scaledSizes;
    }

    /**
     * Adds the flicker plus factor times the incision; crossing either bound clamps the alpha and
     * advances the state, e.g. 0.9 + 0.21 clamps to 1 and state 1 becomes 2.
     */
    private void brightenSpark(int index, float factor) {
        alphas[index] += flickerings[index] + factor * incisions[index];
        if (alphas[index] > 1f) {
            alphas[index] = 1f;
            states[index]++;
        }
        if (alphas[index] < 0) {
            alphas[index] = 0;
            states[index]++;
        }
    }

    private void initSparks() {
        // Initialize effect sizes
        float[][] formattedSizes = scaleSizes(layer.getLightsDim(), spriteWidth, spriteHeight, isWide);
        float[][] scaledPositions = scaleSizes(layer.getPosition(), 1f, 1f, false);
        boolean multiSizes = formattedSizes.length > 1;
        // Create a Sprite for each light then adjust size: the light's own region where the atlas
        // has one per light, else a copy of the first; none without such a region.
        Array<Sprite> regionSprites = atlas.createSprites(regionName);
        // With no backLight region there are no sprites, and since positions and every per-spark
        // array take this length, draw then loops zero times.
        Sprite[] sprites = new Sprite[regionSprites.isEmpty() ? 0 : scaledPositions.length];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = i < regionSprites.size ? regionSprites.get(i) : new Sprite(regionSprites.first());
        }
        // With more than one size pair, sizes are taken per index, so there must be at least as
        // many pairs as positions; a single pair is shared by all sprites.
        for (int i = 0, k = 0; i < sprites.length; i++, k++) {
            sprites[i].setBounds(0, 0, multiSizes ? formattedSizes[k][0] : formattedSizes[0][0], multiSizes ? formattedSizes[k][1] : formattedSizes[0][1]);
            orientSprite(sprites[i], isWide);
        }
        sparks = sprites; // Initialized sparks
        // Initialize factors
        incisions = new float[sprites.length];
        for (int i = 0; i < sprites.length; i++) {
            // Random incision in [0.05, 0.12) times lightFactorY, which draw scales by
            // scalingFactor on each step.
            incisions[i] = (MathUtils.random.nextFloat() * 0.07f + 0.05f) * lightFactorY;
        }
        repeats = new int[incisions.length];
        flickerings = new float[sprites.length];
        for (int i = 0; i < flickerings.length; i++) {
            flickerings[i] = lightFactorX * (MathUtils.random.nextFloat() * 0.5f + 0.9f);
        }
        alphas = new float[sprites.length];
        for (int i = 0; i < alphas.length; i++) {
            alphas[i] = MathUtils.random.nextFloat();
        }
        states = new int[sprites.length];
        // Initialize effect positions
        float[][] indexedPositions = new float[sprites.length][];
        for (int i = 0; i < sprites.length; i++) {
            // Shifts each position by half its size so the sprite centres on it: position (500,
            // 800) with size (100, 60) becomes (450, 770).
            indexedPositions[i] = new float[]{scaledPositions[i][0] - (multiSizes ? formattedSizes[i][0] : formattedSizes[0][0]) * 0.5f, scaledPositions[i][1] - (multiSizes ? formattedSizes[i][1] : formattedSizes[0][1]) * 0.5f};
        }
        this.positions = indexedPositions;
    }

    /**
     * Draws fresh flicker and incision steps and moves state 0 to 1; repeats cycles through 0, 1,
     * 2, 3 and then back to 0.
     */
    private void resetSpark(int index) {
        flickerings[index] = lightFactorX * (MathUtils.random.nextFloat() * 0.5f + 0.9f);
        incisions[index] = (MathUtils.random.nextFloat() * 0.07f + 0.05f) * lightFactorY;
        repeats[index]++;
        if (repeats[index] >= 4) {
            repeats[index] = 0;
        }
        states[index]++;
    }

    /**
     * Rotates about the sprite centre only when zeroRoll is set: -90 degrees for display
     * orientation 2, and 90 for any other value.
     */
    private void orientSprite(@NonNull Sprite sprite, boolean zeroRoll) {
        sprite.setOriginCenter(); // Set origin to center.
        if (zeroRoll) {
            switch (AppState.Companion.getDisplayOrientation()) {
                case 0:
                    sprite.rotate(90f);
                    break;
                case 1:
                    sprite.rotate(90f);
                    break;
                case 2:
                    sprite.rotate(-90f);
                    break;
                default:
                    sprite.rotate(90f);
            }
        }
    }


    /**
     * Mirror of brightenSpark: dropping below 0 clamps and returns the spark to state 0 for a
     * reset, and rising above 1 clamps and steps it back to state 1.
     */
    private void dimSpark(int index, float factor) {
        alphas[index] -= flickerings[index] + factor * incisions[index];
        if (alphas[index] < 0) {
            alphas[index] = 0;
            states[index] = 0;
        }
        if (alphas[index] > 1f) {
            alphas[index] = 1f;
            states[index]--;
        }

    }

    @Override
    public void draw(@NonNull SpriteBatch batch, float x, float y, float scalingFactor) {
        int sparkIndex = 0;
        for (float[] position : positions) {
            int stateIndex = sparkIndex++;
            switch (states[stateIndex]) {
                case 0:
                    resetSpark(stateIndex);
                    break;
                case 1:
                    brightenSpark(stateIndex, scalingFactor);
                    break;
                case 2:
                    dimSpark(stateIndex, scalingFactor);
                default:
            }
            // Sparks and positions share one length, so either branch picks the sprite at this
            // index.
            Sprite spark = sparks.length > 1 ? sparks[stateIndex] : sparks[0];
            spark.setPosition(position[0] + x, position[1] + y);
            spark.setAlpha(alphas[stateIndex]);
            spark.draw(batch);
        }

    }
}
