/*
 * Runs the real start-up flow in Robolectric against a local ContentServer and records the screen
 * it lands on. The server is bound first, and its address is published through the
 * glitter.contentServer system property before Begin is launched. Launch then pumps the flow until
 * one of three screen fragments shows. After that the decor view's tree is printed and rendered to
 * a PNG. The finally block stops the server and clears the property whatever the flow does.
 */
package valsaVio.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.session.FragmentNavigator
import contentserver.ContentServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import valsaVio.customs.GenericView
import valsaVio.customs.SimpleTextButton
import valsaVio.customs.SmallToolbarView
import java.io.File
import java.nio.file.Path

/**
 * The app's start command (see the README), not a test: starts the content server replacement on
 * a free loopback port, launches Begin as the launcher does, lets the start-up flow run, prints the
 * screen it reaches (ids and visible texts of its view tree) and saves it as a PNG
 * (-Dstart.png=..., default target/start-screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // Port 0 lets the system pick a free port, and server.port is read back to build the
        // address on the next line.
        val server = ContentServer(0, Path.of("stubs/contentserver/data"))
        System.setProperty("glitter.contentServer", "http://127.0.0.1:${server.port}")
        try {
            val controller = Launch.begin()
            val activity = controller.get()
            val screens = setOf("mainScreenFrag", "waitScreenFrag", "noInternetFrag")
            // Any one of the three tags ends the wait, so a run that lands on the no-internet
            // screen still produces a dump and a picture.
            Launch.runUntil { screens.any { Launch.shows(activity, it) } }
            val root = activity.window.decorView
            println("Screen reached: " + FragmentNavigator.INSTANCE.currentFragmentTag)
            print(root, "")
            // The class's native graphics mode is what makes draw produce real pixels here. The
            // bitmap takes the decor view's laid-out size.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File(System.getProperty("start.png", "target/start-screen.png"))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("PNG: " + png.absolutePath + " (" + root.width + "x" + root.height + ")")
            // Takes the activity down its lifecycle in order, before the finally block stops the
            // server.
            controller.pause().stop().destroy()
        } finally {
            server.stop()
            System.clearProperty("glitter.contentServer")
        }
    }

    private fun print(view: View, indent: String) {
        // Invisible and gone views are skipped together with all their children.
        if (view.visibility != View.VISIBLE) return
        // Only ids whose top byte (the package part) is non-zero are looked up. Ids from
        // View.generateViewId have that byte at zero and no entry name, so getResourceEntryName
        // would throw for them.
        val id = if (view.id != View.NO_ID && view.id ushr 24 != 0) view.resources.getResourceEntryName(view.id) else ""
        val text = when (view) {
            is TextView -> view.text.toString()
            is SimpleTextButton -> view.text
            is GenericView -> view.text.joinToString(" / ")
            is SmallToolbarView -> view.text
            else -> ""
        }
        println(indent + view.javaClass.simpleName + (if (id.isEmpty()) "" else " #$id") + (if (text.isEmpty()) "" else " \"$text\""))
        // Each level of depth adds two spaces of indent.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
