/*
 * Declares one abstract draw step that subclasses implement against a libGDX SpriteBatch.
 */
package app.glitter.io;

import androidx.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class LayerRenderer{
    public abstract void draw(@NonNull SpriteBatch batch, float x, float y, float scalingFactor);
}
