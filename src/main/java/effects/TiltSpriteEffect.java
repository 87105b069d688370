/*
 * Draws one full-screen image layer that is enlarged by 5% when parallax is on and shifted each
 * frame by the sensor's roll and pitch. In photo mode it uses the given sprite and turns it by a
 * quarter turn when its aspect differs from the surface, using the saved photo orientation;
 * otherwise it loads the Layer0 region and rotates it only on wide surfaces. updateLayout fixes
 * size and base offset, and render reruns it when the shared flag is set.
 */
package effects;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.glitter.io.TiltSensor;
import app.session.AppPrefs;
import app.session.AppState;

import kotlin.jvm.functions.Function0;

/**
 * Draws a sprite whose motion is driven by device tilt, with optional rotation based on
 * the saved photo orientation and the current orientation state.
 */
public final class TiltSpriteEffect extends LayerEffect {
    private final Sprite   sprite;

    private final float    width;
    private final float    height;

    private boolean enabled;
    /**
     * Base lower-left position before tilt is added; updateLayout and the rotation helpers set it.
     */
    private final float[]  offset;
    /**
     * Margins from screen size and enlargement, handed to motion.integrate each frame.
     */
    private float          offsetX;
    private float          offsetY;
    private float          scaleX;
    private float          scaleY;

    private final boolean  photoMode;
    private final int      flagIndex;
    private final boolean  wide;
    private final float    scale;

    private final TiltSensor motion;
    private final AppPrefs settings;

    public TiltSpriteEffect(Context c, Sprite sprite, int pos, float w, float h, TextureAtlas ta, Function0 f) {
        this.width = w;
        this.height = h;
        this.photoMode = pos == 2 || pos == 4;
        // Positions 1 and 2 share parallax flag 0, positions 3 and 4 share flag 1, and any other
        // position also uses flag 0.
        this.flagIndex = (pos == 1 || pos == 2) ? 0 : (pos == 3 || pos == 4) ? 1 : 0;
        this.wide = w >= h;
        // For a 1080×1920 surface this is 1440 × 0.0012 ≈ 1.73.
        this.scale = (float) Math.sqrt(w * h) * 0.0012f;
        this.settings = (AppPrefs) AppPrefs.Companion.getInstance(c.getApplicationContext());
        this.offset = new float[2];
        this.enabled = (pos == 2 || pos == 4 ? this.settings.getBackParallaxMyWall() : this.settings.getBackParallax()).getValue();

        this.motion = (TiltSensor) TiltSensor.Companion.getInstance(c.getApplicationContext());

        if (this.photoMode)
            this.sprite = sprite;
        else {
            // createSprite returns null for a missing region; the callback then reports it and an
            // empty sprite lets rendering continue.
            Sprite s = ta.createSprite("Layer0");

            if (s == null) {
                f.invoke();
                s = new Sprite();
            }
            this.sprite = s;
        }

        this.scaleX = 1f;
        this.scaleY = 1f;

        updateLayout();
    }

    private void updateLayout() {
        // With parallax on, a 1000-wide surface gets a 1050-wide sprite at x = -25, leaving 25
        // pixels of tilt room on each side.
        final float scaleX = this.scaleX = this.enabled ? 1.05f : 1f;
        final float scaleY = this.scaleY = this.enabled ? 1.05f : 1f;

        offset[0] = width * (1 - scaleX) * .5f;
        offset[1] = height * (1 - scaleY) * .5f;

        // On wide surfaces the two scales swap to match the rotated layout.
        offsetX = Gdx.graphics.getWidth() * ((wide ? scaleY : scaleX) - 1) * .5f;
        offsetY = Gdx.graphics.getHeight() * ((wide ? scaleX : scaleY) - 1) * .5f;

        if (photoMode)
            applyRotation();
        else
            positionUnrotated();
    }

    private void applyRotation() {
        // Rotation is needed only when the sprite's aspect differs from the surface's.
        boolean landscape = sprite.getWidth() >= sprite.getHeight();

        if (wide == landscape) {
            placeSprite(this);
            return;
        }

        // Values outside 1 to 4 leave the sprite as it was.
        switch (settings.getSavedOrientationPhoto().getValue()) {
            case 1:
                rotateSprite(this, 90);
                break;
            case 2:
                rotateSprite(this, -90);
                break;
            case 3:
            case 4:
                // Photo orientations 3 and 4 take their rotation direction from the display
                // orientation; other values leave it unrotated.
                switch (AppState.Companion.getDisplayOrientation()) {
                    case 1:
                        rotateSprite(this, -90);
                        break;
                    case 2:
                        rotateSprite(this, 90);
                        break;
                    default:
                        placeSprite(this);
                        break;
                }
        }
    }

    private void positionUnrotated() {
        // Display orientation 2 gives -90 degrees, 1, 3 and 4 give 90, and any other value gives
        // 0.
        if (wide) {
            float rotation = 0;
            switch (AppState.Companion.getDisplayOrientation()) {
                case 1:
                    rotation = 90;
                    break;
                case 2:
                    rotation = -90;
                    break;
                case 3:
                    rotation = 90;
                    break;
                case 4:
                    rotation = 90;
                    break;
            }

            Sprite sprite = this.sprite;

            // Bounds are set before setOriginCenter because the origin is taken from the current
            // size.
            sprite.setBounds(0, 0, height * scaleX, width * scaleY);
            sprite.setOriginCenter();
            sprite.setRotation(rotation);

            offset[0] = width * .5f - sprite.getWidth() * .5f;
            offset[1] = height * .5f - sprite.getHeight() * .5f;

            sprite.setPosition(offset[0], offset[1]);
        } else
            this.sprite.setBounds(offset[0], offset[1], width * scaleX, height * scaleY);
    }

    @Override
    public void render(SpriteBatch batch, final float deltaTime) {
        // A set parallax flag forces a layout rebuild once and is then cleared, so one flag change
        // costs a single rebuild.
        if (AppState.Companion.getSelectedItems()[flagIndex]) {
            enabled = (photoMode ? settings.getBackParallaxMyWall() : settings.getBackParallax()).getValue();
            updateLayout();
            AppState.Companion.getSelectedItems()[flagIndex] = false;
        }

        if (enabled) {
            // Without parallax the sprite stays where the layout put it.
            motion.integrate(scale, offsetX, offsetY);
            sprite.setPosition(
                    offset[0] + motion.getRoll(),
                    offset[1] + motion.getPitch());
        }

        // The batch is not begun here, so the caller must have begun it.
        sprite.draw(batch);
    }

    private static void rotateSprite(TiltSpriteEffect t, float rotation) {
        final Sprite sprite = t.sprite;

        // Swapped dimensions let a quarter turn about the centre cover the surface: for w=1000,
        // h=600 the sprite is 600×1000 at (200, -200) and, rotated, spans 0..1000 by 0..600.
        sprite.setBounds(0, 0, t.height * t.scaleX, t.width * t.scaleY);

        t.offset[0] = t.width * .5f - sprite.getWidth() * .5f;
        t.offset[1] = t.height * .5f - sprite.getHeight() * .5f;

        sprite.setOriginCenter();
        // The angle is negated, so callers pass the opposite of the final rotation.
        sprite.setRotation(-rotation);
        sprite.setPosition(t.offset[0], t.offset[1]);
    }

    private static void placeSprite(TiltSpriteEffect t) {
        t.sprite.setBounds(t.offset[0], t.offset[1], t.width * t.scaleX, t.height * t.scaleY);
    }
}
