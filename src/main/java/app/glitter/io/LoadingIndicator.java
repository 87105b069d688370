/*
 * Loads three standalone textures from internal files and turns them into sprites sized from the
 * screen and centered on it: a loading label, a ball image below it that spins, and a no-internet
 * image. drawLoading begins and ends the batch itself, while drawNoInternet expects the caller to
 * have begun it. dispose frees all three textures.
 */
package app.glitter.io;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.functions.Function0;

public final class LoadingIndicator
{
    private final String loadingPath = "drawables" + "/loading.png";
    private final String loadingBallsPath = "drawables" + "/loading_balls.png";
    private final String noInternetPath = "drawables" + "/no_internet.png";

    private Sprite loadingSprite, ballsSprite, noInternetSprite;

    public LoadingIndicator(float width, float height) {
        // For example, 1080 by 1920 gives 1440, a loading width of min(1026, 648) = 648, a balls
        // width of min(288, 480) = 288 and a no-internet width of 936.
        float biggest = (float) Math.sqrt(width * height);
        float loadWidth = w1(width, biggest);
        float ballsWidth = w2(height, biggest);
        float noInternetWidth = w3(width, height, biggest);

        float cx = width * 0.5f;
        float cy = height * 0.5f;

        loadingSprite = createSprite(loadingPath, cx, cy, loadWidth, loadWidth * 0.217f);
        ballsSprite = createSprite(loadingBallsPath, cx, cy - biggest * 0.25f, ballsWidth, ballsWidth * 0.256f);

        // Rotating around the center makes the balls spin in place.
        if(ballsSprite != null) {
            ballsSprite.setOriginCenter();
        }
        float verticalScale = noInternetWidth * 0.27f;
        // createSprite centers on the given y, so with this center the image's top edge lands on
        // the screen's vertical middle.
        noInternetSprite = createSprite(noInternetPath, cx, (height - verticalScale) * 0.5f, noInternetWidth, verticalScale);
    }

    private float w1(float w, float l) {
        return Math.min(0.95f * w, 0.45f * l);
    }

    private float w2(float h, float b) {
        return Math.min(h * 0.5f, Math.min(0.20f * b, h * 0.25f));
    }

    private float w3(float w, float h, float b) {
        return Math.min(h * 0.5f, Math.min(0.95f * w, 0.65f * b));
    }

    private Sprite createSprite(String textureName, float cx, float cy, float w, float h) {
        // Each call creates its own texture, which only dispose releases; linear filtering smooths
        // the scaled image.
        Texture texture = new Texture(Gdx.files.internal(textureName));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Sprite sprite = new Sprite(texture);
        sprite.setBounds(cx - w * 0.5f, cy - h * 0.5f, w, h);
        return sprite;
    }


    /**
     * Nulling the sprites makes later draw calls skip them, and a second dispose does nothing.
     */
    public final void dispose() {
        if(loadingSprite != null) {
            Texture texture = loadingSprite.getTexture();
            if(texture != null) {
                texture.dispose();
            }
        }
        if(ballsSprite != null) {
            Texture texture = ballsSprite.getTexture();
            if(texture != null) {
                texture.dispose();
            }
        }

        if(noInternetSprite != null) {
            Texture texture = noInternetSprite.getTexture();
            if(texture != null) {
                texture.dispose();
            }
        }

        loadingSprite = null;
        ballsSprite = null;
        noInternetSprite = null;
    }

    public final void drawLoading(Batch batch, Function0 error) {
        try {
            batch.begin();

            if(loadingSprite != null) {
                loadingSprite.draw(batch);
            }
            if(ballsSprite != null) {
                // Rotates 2 degrees per call, so the spin speed follows the frame rate: 60 calls a
                // second give 120 degrees per second.
                ballsSprite.rotate(2f);
            }
            if(ballsSprite != null) {
                ballsSprite.draw(batch);
            }

            batch.end();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            error.invoke();
        }
    }

    /**
     * Unlike drawLoading, this leaves beginning and ending the batch to the caller.
     */
    public final void drawNoInternet(Batch batch) {
        if(noInternetSprite != null) {
            noInternetSprite.draw(batch);
        }
    }
}
