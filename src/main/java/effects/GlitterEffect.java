package effects;

import android.content.Context;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.sytenia.glitter.live.wallpaper.decoders.InstructionsPojo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.glitter.io.GlitterLayerRenderer;
import app.glitter.io.GlitterLayerTransformer;
import app.glitter.io.GlitterLightLayer;
import app.glitter.io.LayerRenderer;
import app.glitter.io.LightSpriteLayer;
import app.glitter.io.SparkLayer;
import app.glitter.io.TiltSensor;
import app.session.AppPrefs;
import app.session.AppState;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-layer glitter/particle effect rendered as a stack of {@link LayerRenderer}s.
 * Settings are read from the "my wall" values or from the per-wallpaper values, and the
 * animation mode depends on them:
 * <ul>
 *   <li>If pulsation is off and parallax is off, the stack rotates at an idle rate without offsets.</li>
 *   <li>If pulsation is off but parallax is on, the stack spins and is offset by the device tilt.</li>
 *   <li>Otherwise the stack responds to the tilt sensor state (movement/stillness).</li>
 * </ul>
 */
public final class GlitterEffect extends LayerEffect {
    private final int               flagIndex;
    private final InstructionsPojo instructions;
    private final TextureAtlas      textureAtlas;
    private final Function0     onError;
    private final AppPrefs         settings;
    private final TiltSensor        motion;
    private final List<LayerRenderer>  layers;
    private       boolean            alternate; // parallax enabled
    private       boolean            spinning; // pulsation != 0
    private final float            width;
    private final float            height;
    private       float              targetAngle;
    private       float              currentAngle;
    private       float              speed;

    public GlitterEffect(Context c, float w, float h, int pos, InstructionsPojo i, TextureAtlas ta, Function0 f) {
        this.width = w;
        this.height = h;
        this.flagIndex = (pos == 3 || pos == 4) ? 1 : 0;
        this.instructions = i;
        this.textureAtlas = ta;
        this.onError = f;
        this.settings = (AppPrefs) AppPrefs.Companion.getInstance(c.getApplicationContext());
        this.motion = (TiltSensor) TiltSensor.Companion.getInstance(c.getApplicationContext());
        this.layers = new ArrayList<>();
        this.speed = 1f;
        reloadLayers();
    }

    /**
     * Renders each layer with the provided tilt offsets and the angle step since the last frame
     * (clamped to 3 degrees; a gap over 50 degrees passes the target angle itself).
     */
    private void drawLayers(SpriteBatch batch, float x, float y) {
        final float delta = targetAngle - currentAngle;
        // The difference is stored in currentAngle first, then replaced by the step to pass: the
        // target itself when the gap exceeds 50 degrees, otherwise a step of at most 3 degrees; a
        // gap of 10 gives 3 and a gap of -2 gives -2.
        currentAngle = Math.abs(currentAngle = delta) > 50
                // large gap: use the target angle
                ? targetAngle
                : Math.abs(currentAngle) > 3
                // otherwise limit the step to 3 degrees
                ? Math.signum(currentAngle) * 3
                : currentAngle;

        for (LayerRenderer layer : layers)
            layer.draw(batch, x, y, currentAngle);

        // After drawing, currentAngle jumps to the target, so the next step is measured against
        // this frame's target.
        currentAngle = targetAngle;
    }

    private float applyIntensity(float r) {
        float f = AppState.Companion.getZoomLevel();

        // Zoom levels from 0 to 0.01 quarter the value, and zoom levels up to 0.04 scale it
        // linearly; 0.02 gives half. Other values leave it unchanged.
        if (0 <= f && f <= .01f)
            r *= .25f;
        else if (.01f <= f && f <= .04f)
            r *= AppState.Companion.getZoomLevel() / .04f;

        return r;
    }

    /**
     * Spin animation with tilt offsets, applied when pulsation is off and parallax is on.
     */
    private void animateSpin(SpriteBatch batch, float deltaTime) {
        // Spin speed grows with the square of the pulsation value; modulo keeps the angle below
        // 360.
        targetAngle = (targetAngle + .15f * speed * speed * deltaTime) % 360;
        drawLayers(batch, motion.getRoll(), motion.getPitch());
    }

    /**
     * Picks the behavior based on current tilt state: while moving, the angle advances by the
     * combined tilt; without a sensor, the stack spins at a fixed rate without offsets.
     */
    private void animateByState(SpriteBatch batch, float deltaTime) {
        switch (motion.getState()) {
            case MOVEMENT -> {
                final float value = motion.getCombinedTilt();
                // The angle advances only while the sensor still reports movement, so a state
                // change after the switch skips the step.
                if (motion.getState() == TiltSensor.State.MOVEMENT)
                    targetAngle = (targetAngle + value * speed * deltaTime) % 360;
                drawLayers(batch, motion.getRoll(), motion.getPitch());
            }

            case STILL -> {
                final float value = motion.getCombinedTilt();
                // In the still state this check fails unless the state changes after the switch,
                // so normally the angle holds while tilt offsets apply.
                if (motion.getState() == TiltSensor.State.MOVEMENT)
                    targetAngle = (targetAngle + value * speed * deltaTime) % 360;
                drawLayers(batch, motion.getRoll(), motion.getPitch());
            }

            case NOT_AVAILABLE -> {
                targetAngle = (targetAngle + .15f * speed * speed * deltaTime) % 360;
                drawLayers(batch, 0, 0);
            }
        }
    }

    /**
     * Idle spin used only when both pulsation and parallax are disabled (no tilt sensing at all).
     */
    private void animateIdle(SpriteBatch batch, float deltaTime) {
        targetAngle = (targetAngle + speed * .18f * deltaTime) % 360;
        drawLayers(batch, 0, 0);
    }

    private void reloadLayers() {
        final float brightness;
        final float blur;
        // Roll and pitch are reset with the layers, so a reload starts from a centered position.
        layers.clear();
        motion.setRoll(0);
        motion.setPitch(0);
        // Id 0 reads the "my wall" settings; any other id reads the per-wallpaper values for that
        // id.
        if (instructions.getId() == 0) {
            brightness = settings.getGlitterSizeMyWall().getValue();
            blur = settings.getGlitterDensityMyWall().getValue();
            speed = settings.getGlitterPulsationMyWall().getValue();
            // A pulsation value of zero selects either the idle mode or the parallax spin mode in
            // render.
            spinning = speed != 0;
            alternate = settings.getBackParallaxMyWall().getValue();
        } else {
            brightness = settings.getGlitterSize().getValue(instructions.getId());
            blur = settings.getGlitterDensity().getValue(instructions.getId());
            speed = settings.getGlitterPulsation().getValue(instructions.getId());
            spinning = speed != 0;
            alternate = settings.getBackParallax().getValue();
        }
        // Layers are enlarged by 5% with parallax on, matching the sprite effect, so tilt offsets
        // do not uncover an edge.
        final float sx = alternate ? 1.05f : 1;
        final float sy = alternate ? 1.05f : 1;
        final float intensity = applyIntensity(blur);

        // Running out of memory while building layers is recorded and reported; layers added
        // before the failure stay in use.
        try {
            GlitterLayerTransformer transformer = new GlitterLayerTransformer();
            for (InstructionsPojo.GlitterLayer layer : instructions.getGlitterLayers()) {
                InstructionsPojo.GlitterLayer transformed = transformer.transformLayer(layer, width, height, sx, sy, intensity, brightness);

                // some layer names get a dedicated renderer
                switch (layer.getLayerName()) {
                    case "BackLights":
                        layers.add(new SparkLayer(transformed, width * sx, height * sy, textureAtlas));
                        break;
                    case "MyMap":
                        layers.add(new LightSpriteLayer(transformed, width * sx, height * sy, textureAtlas));
                        break;
                    case "Rectangle":
                        layers.add(new GlitterLayerRenderer(transformed, width * sx, height * sy, textureAtlas));
                        break;
                    default:
                        layers.add(new GlitterLightLayer(transformed, width * sx, height * sy, textureAtlas));
                        break;
                }
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(oom);
            onError.invoke();
        }
    }

    /**
     * Reloads layers when sticker flags change, then dispatches to one of three animation modes:
     * idle, tilt-state driven, or spin with tilt offsets, based on parallax and pulsation settings.
     */
    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        // A set sticker flag for this position rebuilds the layers once from the current settings,
        // then the flag is cleared.
        if (AppState.Companion.getStickerFlags()[flagIndex]) {
            reloadLayers();
            AppState.Companion.getStickerFlags()[flagIndex] = false;
        }

        // Pulsation takes priority over parallax: any nonzero pulsation uses the tilt-state mode.
        if (!spinning && !alternate)
            animateIdle(batch, deltaTime);
        else if (spinning)
            animateByState(batch, deltaTime);
        else
            animateSpin(batch, deltaTime);
    }
}
