/*
 * Compares the current libGDX surface size with the size a scene was laid out for and calls one of
 * two callbacks.
 */
package helpers

import com.badlogic.gdx.Gdx

/** Watches the surface a scene was laid out for: a lost surface asks for a restart, a new size (a rotation) for a fresh load. */
class ConnectionChecker {
    fun check(height: Int, width: Int, onRestart: () -> Unit, onReinit: () -> Unit) {
        val h = Gdx.graphics.height
        val w = Gdx.graphics.width
        // A zero side is tested first, so a lost surface asks for a restart even though its size
        // also differs; an unchanged size calls neither callback.
        if (h == 0 || w == 0) onRestart()
        else if (h != height || w != width) onReinit()
    }
}
