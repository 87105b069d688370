/*
 * Plays a looping hand-gesture hint with an arrow above it, then fades both out. The constructor
 * loads the frames and arrow texture and fixes all geometry. Each updateAndDraw call steps a
 * three-phase machine (play, fade, done) and, while it returns true, draws one frame at the
 * current alpha. The caller must call dispose to release the textures.
 */
package effects;

import android.os.SystemClock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import kotlin.ranges.RangesKt;

/**
 * Renders an animated hand-gesture tutorial overlay from the hand.atlas frames
 * along with an on-screen arrow sprite.
 * Stateful: advances its own two-phase state machine (loop playback -> fade-out).
 */
public final class HandHintAnimation {

    private final Array<Sprite>              frames;
    private final Sprite                     arrowSprite;
    private final float                      startTime;
    private final Animation<TextureRegion>   animation;
    /**
     * Length of one full loop in seconds, the frame count times the per-frame delay; for example,
     * 8 frames at 0.25 s give 2 s.
     */
    private final float                      frameSeconds;
    private final float[]                    handBounds;
    private final TextureAtlas               atlas;
    private final float                      originX;
    private final float                      originY;
    private final float                      handWidthRatio;
    private final float                      handScale;
    private final float                      fadeStep;
    private final int                        loopThreshold;
    private final float                      delay;
    private       int                        phase;
    /**
     * Holds the number of whole loops played so far, which drawFrame sets from the elapsed time.
     */
    private       int                        frameIndex;
    private       float                      alpha;

    public HandHintAnimation(float w, float h) {
        // These scalars are assigned before computeHandBounds runs because it reads them; final
        // fields read earlier would still be zero.
        this.delay = 0.25f;
        this.loopThreshold = 9;
        this.fadeStep = .03f;
        this.handScale = .3f;
        this.handWidthRatio = 1.04f;
        this.originX = .5f;
        this.originY = .3f;
        this.atlas = new TextureAtlas(Gdx.files.internal("instructions/hand.atlas"));
        this.handBounds = computeHandBounds(w, h);
        this.frames = atlas.createSprites("image");
        this.startTime = SystemClock.uptimeMillis() * 1e-3f;
        this.arrowSprite = createArrowSprite(w, h);
        this.frameSeconds = frames.size * delay;
        this.animation = new Animation<>(delay, frames, Animation.PlayMode.LOOP);
        this.alpha = 1;
    }

    /**
     * The box is 30% of the surface height tall and 1.04 times as wide, centred on (0.5w, 0.3h);
     * for w=500, h=1000 it is 312×300 at (94, 150).
     */
    private float[] computeHandBounds(float w, float h) {
        final float height = handScale * h;
        final float width = handWidthRatio * height;

        return new float[]{
                originX * w - width * .5f,
                originY * h - height * .5f,
                width,
                height};
    }

    /**
     * Loads the on-screen arrow indicator with linear filtering and positions it
     * above the hand overlay.
     */
    private Sprite createArrowSprite(float w, float h) {
        final Texture tex = new Texture(Gdx.files.internal("instructions/instruct_arrows.png"));
        final Texture.TextureFilter filter = Texture.TextureFilter.Linear;
        tex.setFilter(filter, filter);

        final Sprite spr = new Sprite(tex);
        // The arrow is 0.42h wide, centred horizontally, with its bottom edge at 0.65h, which is
        // above the hand box in libGDX's y-up coordinates.
        final float width = .42f * h;
        spr.setBounds(.5f * w - width * .5f, .65f * h, width, .25326f * h);

        return spr;
    }

    private void drawFrame(SpriteBatch batch) {
        final float elapsed = SystemClock.uptimeMillis() * 1e-3f - startTime;
        frameIndex = (int) (elapsed / frameSeconds);

        // The batch is begun and ended here, so the caller must not have it open.
        batch.begin();
        batch.setColor(1, 1, 1, alpha);
        final TextureRegion frame = animation.getKeyFrame(elapsed);
        batch.draw(frame, handBounds[0], handBounds[1], handBounds[2], handBounds[3]);
        arrowSprite.draw(batch);
        // The colour is reset to opaque so later draws with this batch are not faded.
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    public void dispose() {
        atlas.dispose();
        arrowSprite.getTexture().dispose();
    }

    /**
     * Advances the inner state machine and draws the current frame.
     *
     * @return {@code true} while the animation should keep being invoked; {@code false} once
     *         the fade-out has completed
     */
    public boolean updateAndDraw(SpriteBatch batch) {
        boolean changed = true;

        switch (phase) {
            case 0:
                // With 2-second loops the fade starts once 18 s have elapsed; the count is one
                // call stale because drawFrame updates it after this check.
                if (frameIndex >= loopThreshold) {
                    alpha = 1;
                    phase++;
                }
                break;
            case 1:
                // Alpha drops by 0.03 per call and is clamped at 0, so the fade takes about 34
                // calls; the call that reaches 0 still draws once.
                alpha = RangesKt.coerceAtLeast(alpha -= fadeStep, 0f);
                if (alpha == 0)
                    phase++;
                break;
            default:
                // Every call after the fade returns false without drawing.
                phase++;
                changed = false;
                break;
        }

        if (changed)
            drawFrame(batch);

        return changed;
    }
}
