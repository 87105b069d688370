/*
 * Base for effects that draw themselves into a batch each frame.
 */
package effects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class LayerEffect {

    public abstract void render(SpriteBatch batch, float deltaTime);
}
