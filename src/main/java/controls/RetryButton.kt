/*
 * Loads an internal asset into a linearly filtered sprite sized w by h around the centre point.
 * Touches are tested against the sprite's bounds after flipping y into libGDX's bottom-up
 * coordinates: on a 1920 px high screen, a touch at y 100 is tested at y 1820. Callers set and
 * clear the pressed flag.
 */
package controls

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite

/** A libGDX button drawn from an asset picture centred on (cx, cy); a touch on it is kept as pressed until handled. */
class RetryButton(path: String, cx: Float, cy: Float, w: Float, h: Float) {
    private val sprite = Sprite(Texture(Gdx.files.internal(path)).apply {
        setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
    })
    @Volatile
    private var pressed = false

    init {
        sprite.setBounds(cx - w * 0.5f, cy - h * 0.5f, w, h)
    }

    fun draw(batch: Batch) = sprite.draw(batch)

    /** Screen coordinates, y down from the top as touches report them. */
    fun isHit(x: Int, y: Int): Boolean = sprite.boundingRectangle.contains(x.toFloat(), (Gdx.graphics.height - y).toFloat())

    fun isPressed() = pressed

    fun setPressed(value: Boolean) {
        pressed = value
    }
}
