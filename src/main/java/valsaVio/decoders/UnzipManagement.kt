package valsaVio.decoders

import android.content.Context
import android.os.SystemClock
import app.session.AppState
import app.session.Downloader
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/**
 * Both nested classes share one pattern; they differ only in the subfolder ("lw" or "sp") under
 * filesDir that receives the files.
 */
object UnzipManagement {
    // One hand-shake flag per folder, shared by every instance (Decrypt and AtlasLoader each make their own).
    @Volatile private var lwConsumed = true
    @Volatile private var spConsumed = true

    class UnzipLW(c: Context) {

        var consumed by UnzipManagement::lwConsumed
        private val destination = c.applicationContext.filesDir.absolutePath + File.separator + "lw" + File.separator + "mfiles"

        fun unzip(fName: String, ln: Boolean, error: () -> Unit) = runBlocking {

            // Deadline of 3000 ms on the uptime clock, checked every 100 ms, so at most about 31
            // polls.
            val maxTime = SystemClock.uptimeMillis() + 3000L

            // Wait for the previous extraction to be consumed
            while (!consumed) {
                if (SystemClock.uptimeMillis() > maxTime)
                    // After the deadline the wait gives up and the new extraction proceeds over
                    // the unconsumed one.
                    consumed = true //Error on time limit just allow to continue
                delay(100)
            }

            // Marks this extraction as pending; the caller must set consumed back to true, or the
            // next unzip waits the full 3 seconds.
            consumed = false

            // Extraction is skipped while previewing (the files are bundled assets), but consumed stays false.
            if (!AppState.isPreviewing())
                Downloader().unzip(fName, destination, ln, error = { error.invoke() })
        }
    }

    class UnzipSP(c: Context) {

        var consumed by UnzipManagement::spConsumed
        private val destination = c.applicationContext.filesDir.absolutePath + File.separator + "sp" + File.separator + "mfiles"

        fun unzip(fName: String, ln: Boolean, error: () -> Unit) = runBlocking {

            val maxTime = SystemClock.uptimeMillis() + 3000L

            // Wait for the previous extraction to be consumed
            while (!consumed) {
                if (SystemClock.uptimeMillis() > maxTime)
                    consumed = true //Error on time limit just allow to continue
                delay(100)
            }

            consumed = false

            if (!AppState.isPreviewing())
                Downloader().unzip(fName, destination, ln, error = { error.invoke() })
        }
    }
}
