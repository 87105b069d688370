/*
 * Works on files in the app's private files directory: it extracts a downloaded zip, copies
 * bundled asset folders, polls for a file that may still be being written, reads instruction texts
 * from files or assets, and writes bitmaps as PNG. The class holds no state, so any instance
 * behaves the same. Every method blocks on disk I/O, and fetchFile can also put the calling thread
 * to sleep.
 */
package app.session

import android.content.Context
import android.graphics.Bitmap
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.util.zip.ZipInputStream

/**
 * File side of a wallpaper package: unzips a downloaded package into the app's files, copies
 * bundled asset folders there, and reads the instruction texts back.
 */
class Downloader {

    /**
     * Extracts the zip at [fName] into [dest], replacing what an earlier package left there. The
     * package holds one set of files for both orientations, so [ln] (landscape) changes nothing.
     */
    fun unzip(fName: String, dest: String, ln: Boolean, error: () -> Unit) {
        val destDir = File(dest)
        try {
            // The old folder is removed first, so files from an earlier package that this zip
            // lacks don't remain. If extraction fails part-way, dest holds only what was written
            // before the error.
            destDir.deleteRecursively()
            destDir.mkdirs()
            ZipInputStream(File(fName).inputStream().buffered()).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    val out = File(destDir, entry.name)
                    // An entry name such as "../x" resolves outside destDir, so require throws.
                    // The catch below reports it and calls error(), leaving the entries extracted
                    // so far in place.
                    require(out.canonicalPath.startsWith(destDir.canonicalPath + File.separator)) { "Bad entry ${entry.name}" }
                    if (entry.isDirectory) out.mkdirs()
                    else {
                        out.parentFile?.mkdirs()
                        // copyTo reads only the current entry's bytes, because ZipInputStream ends
                        // each entry's data at its boundary.
                        out.outputStream().use { zip.copyTo(it) }
                    }
                    entry = zip.nextEntry
                }
            }
        } catch (e: Exception) {
            // Any failure (missing file, corrupt zip, rejected entry, disk error) is printed and
            // sent to Crashlytics. error() is the caller's only signal, since nothing is rethrown.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            error()
        }
    }

    /** Copies the files of the asset folder [assetDir] into [destRel] under the app's files. */
    fun copyDirectory(ctx: Context, assetDir: String, destRel: String) {
        val destDir = File(ctx.filesDir, destRel)
        destDir.mkdirs()
        // A missing asset folder gives null, which orEmpty turns into no copies. Only the folder's
        // direct entries are copied, and a destination file with the same name is overwritten.
        for (name in ctx.assets.list(assetDir).orEmpty())
            ctx.assets.open("$assetDir/$name").use { input -> File(destDir, name).outputStream().use { input.copyTo(it) } }
    }

    /**
     * Returns the non-empty file at [relPath] under the app's files, looking up to [tries] times
     * 100 ms apart while it is still being written, or null.
     */
    fun fetchFile(ctx: Context, relPath: String, tries: Int = 1): File? {
        val file = File(ctx.filesDir, relPath)
        // With tries = 3 the file is checked at about 0, 100 and 200 ms. No sleep follows the last
        // check, and a tries of 0 or less checks nothing and returns null.
        repeat(tries) { n ->
            if (file.isFile && file.length() > 0) return file
            if (n < tries - 1) Thread.sleep(100)
        }
        return null
    }

    /** Text of the instruction file [name] in [dir] under the app's files, or null if missing. */
    fun readInstructionsJson(ctx: Context, dir: String, name: String): String? {
        val file = File(File(ctx.filesDir, dir), name)
        return if (file.isFile) file.readText() else null
    }

    /** Text of the bundled instructions at [assetPath], or null if the asset can't be read. */
    fun readMyWallJson(ctx: Context, assetPath: String): String? = try {
        ctx.assets.open(assetPath).bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
        // Any failure opening or reading the asset is reported and yields null, so a missing asset
        // and a failed read look the same to the caller.
        null
    }

    /** Writes [bitmap] as PNG to [path] in the folder [dir] under the app's files. */
    fun save(ctx: Context, bitmap: Bitmap, dir: String, path: String) {
        val file = File(File(ctx.filesDir, dir), path)
        file.parentFile?.mkdirs()
        // For PNG, which is lossless, the quality argument of 100 is ignored. An existing file at
        // the path is overwritten.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
