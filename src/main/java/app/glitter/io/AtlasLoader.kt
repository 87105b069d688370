/*
 * Loads a texture atlas through two libGDX AssetManagers: one resolves local files and the other
 * uses the default resolver. Modes 2 and 4 also load the chosen photo as a sprite. The constructor
 * picks a variant folder and an atlas path, then starts a job that copies sprite files on the IO
 * dispatcher and queues the assets on the main dispatcher. The caller polls update() until it
 * returns true; the shared ready flag keeps it waiting until queueing has run. Any failure goes
 * through reportError, which schedules dispose and calls onError.
 */
package app.glitter.io

import android.content.Context

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.utils.GdxRuntimeException

import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.session.AppPrefs
import app.session.AppState
import app.session.Downloader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import valsaVio.decoders.DataEnsemble
import valsaVio.decoders.UnzipManagement

import java.io.File

class AtlasLoader(c: Context, data: DataEnsemble, private val mode: Int, private val external: Boolean, private val onError: () -> Unit) {
    private val context: Context = c
    var atlas: TextureAtlas? = null
        private set
    private val variant: String
    private val separator: String
    private val atlasPath: String
    var sprite: Sprite? = null
        private set
    private var loadJob: Job? = null
    private var ready: Boolean = false
    private var firstLoad: Boolean = true
    private val externalManager: AssetManager
    private val internalManager: AssetManager
    private val downloader: Downloader

    init {
        // Modes 3 and 4 map to "lw"; modes 1, 2 and every other value map to "sp".
        variant = if (mode == 1) {
            "sp"
        } else if (mode == 3) {
            "lw"
        } else if (mode == 2) {
            "sp"
        } else if (mode == 4) {
            "lw"
        } else {
            "sp"
        }
        separator = File.separator
        // Previewing uses the atlas under data.id for modes 1 and 3, or a fixed folder for modes 2
        // and 4. Otherwise the path is built under the variant, so mode 4 with separator "/" gives
        // "lw/mfiles/spr.atlas".
        atlasPath =
                if (AppState.isPreviewing() && (mode == 1 || mode == 3))
                    "${data.id}/p.atlas"
                else if (AppState.isPreviewing() && (mode == 2 || mode == 4))
                    "myw/spr.atlas"
                else if (mode == 2 || mode == 4)
                    resolvePath("spr.atlas")
                else
                    resolvePath("p.atlas")
        externalManager = AssetManager(LocalFileHandleResolver())
        internalManager = AssetManager()
        downloader = Downloader()
        // Loading begins as soon as the object is built, so update() can be polled right away.
        startLoading()

    }
    private fun startLoading() {
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            // update() stays false until the main-thread block below sets ready again.
            ready = false
            try {
                if(!AppState.isPreviewing()){
                    if (mode == 2 || mode == 4) {
                        val copier = Downloader()
                        // The copy must finish before the existence check below, because that
                        // check looks for the atlas in this same mfiles folder.
                        copier.copyDirectory(context.applicationContext, "myw/spr", "${variant}${separator}mfiles")
                    }
                }
                // This is a child of loadJob, so cancelling the job in dispose also cancels this
                // block if it has not run yet.
                launch(Dispatchers.Main) {
                    if (firstLoad) {
                        // Modes other than 1 and 3 also queue the sprite texture
                        if (mode != 1 && mode != 3) {
                            if (AppState.isPreviewing()) {
                                // Unloading first means the manager reloads the file from disk
                                // instead of keeping a cached copy.
                                if (internalManager.isLoaded(atlasPath)) {
                                    internalManager.unload(atlasPath)
                                }
                                internalManager.load(atlasPath, TextureAtlas::class.java)
                            } else if(File(context.filesDir.absolutePath,atlasPath).exists()){
                                if (externalManager.isLoaded(atlasPath)) {
                                    externalManager.unload(atlasPath)
                                }
                                externalManager.load(atlasPath, TextureAtlas::class.java)
                            } else {
                                reportError()
                            }
                            // Any mode other than 1 and 3 queues the photo, including values
                            // outside 1 to 4, for example 5.
                            queueTexture(externalManager, AppPrefs.getInstance(context.applicationContext).chosenPhoto.value)
                        } else {
                            if (AppState.isPreviewing()) {
                                if (internalManager.isLoaded(atlasPath)) {
                                    internalManager.unload(atlasPath)
                                }
                                internalManager.load(atlasPath, TextureAtlas::class.java)
                            } else if(File(context.filesDir.absolutePath,atlasPath).exists()){
                                if (externalManager.isLoaded(atlasPath)) {
                                    externalManager.unload(atlasPath)
                                }
                                externalManager.load(atlasPath, TextureAtlas::class.java)
                            } else {
                                reportError()
                            }
                        }
                    }
                    // ready is set even after reportError, so update() can still poll the managers
                    // afterwards.
                    ready = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                reportError()
            }
        }

    }
    /**
     * update() calls this on every successful poll. The firstLoad guard makes the assets be read
     * once, but the region check, unzip marking, file fetching and gc run on each call.
     */
    private fun finishLoading() {
        if (firstLoad) {
            if (mode == 2) {
                if (AppState.isPreviewing()) {
                    atlas = internalManager.get(atlasPath, TextureAtlas::class.java)
                } else {
                    atlas = externalManager.get(atlasPath, TextureAtlas::class.java)
                }
                // This key must match the one queued in startLoading, so chosenPhoto must not
                // change between the two steps.
                val texture = externalManager.get(AppPrefs.getInstance(context.applicationContext).chosenPhoto.value, Texture::class.java)
                sprite = Sprite(texture)
            } else if (mode == 4) {
                if (AppState.isPreviewing()) {
                    atlas = internalManager.get(atlasPath, TextureAtlas::class.java)
                } else {
                    atlas = externalManager.get(atlasPath, TextureAtlas::class.java)
                }
                val texture = externalManager.get(AppPrefs.getInstance(context.applicationContext).chosenPhoto.value, Texture::class.java)
                sprite = Sprite(texture)
            } else {
                if (AppState.isPreviewing()) {
                    atlas = internalManager.get(atlasPath, TextureAtlas::class.java)
                } else {
                    atlas = externalManager.get(atlasPath, TextureAtlas::class.java)
                }
            }
            firstLoad = false
        }
        // An atlas with fewer than two regions counts as a failure. If atlas is null, the !!
        // throws, and update() catches it.
        if (hasFewRegions()) {
            reportError()
        }
        // Modes 1 and 2 mark the SP unzip as consumed, modes 3 and 4 mark the LW unzip, and any
        // other mode does neither.
        if (mode == 1 || mode == 2) {
            UnzipManagement.UnzipSP(context.applicationContext).consumed = true
            ensureFiles()
        } else if (mode == 3 || mode == 4) {
            UnzipManagement.UnzipLW(context.applicationContext).consumed = true
            ensureFiles()
        }
        System.gc()
    }
    /**
     * Linear min and mag filters make the photo sample smoothly when the sprite is scaled.
     */
    private fun queueTexture(mngr: AssetManager, path: String) {
        val param = TextureLoader.TextureParameter()
        param.minFilter = Texture.TextureFilter.Linear
        param.magFilter = Texture.TextureFilter.Linear
        mngr.load(path, Texture::class.java, param)
    }
    private fun hasFewRegions(): Boolean {
        return atlas!!.regions.size < 2
    }
    private fun ensureFiles() {
        // Preview mode reads bundled assets, so nothing is fetched there.
        if(!AppState.isPreviewing())
        {
            // Each null result from fetchFile counts as a failure. The checks still continue, so
            // onError may be called more than once.
            if (downloader.fetchFile(context, resolvePath("p.ktx"),3) == null){
                reportError()
            }
            if (downloader.fetchFile(context, resolvePath("p.atlas")) == null){
                reportError()
            }
            val f = File(context.applicationContext.filesDir.absolutePath,resolvePath("mask.bin"))
            // The mask file under the variant folder is removed each time finishing runs.
            f.delete()
            if (mode == 2||mode==4){
                if (downloader.fetchFile(context, resolvePath("spr.ktx"),3) == null){
                    reportError()
                }
                if (downloader.fetchFile(context, resolvePath("spr.atlas")) == null){
                    reportError()
                }
            }
        }
    }
    private fun resolvePath(name: String): String {
        // For example, variant "sp" and name "p.ktx" give "sp/mfiles/p.ktx" when the separator is
        // "/".
        return "${variant}${separator}mfiles${separator}$name"
    }
    private fun reportError() {
        ready = true
        // dispose is posted to the main dispatcher rather than run here. As a result, onError
        // below normally runs before the managers are cleared.
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.Main) {
            dispose()
        }
        onError.invoke()
    }
    fun dispose() {
        val job = loadJob
        // Cancelling an unfinished job sets ready so that update() no longer waits on it.
        if(job != null && job.isActive){
            job.cancel()
            ready = true
        }
        try {
            externalManager.clear()
            internalManager.clear()
        } catch (e: GdxRuntimeException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            reportError()
        }
    }
    fun update(): Boolean {
        var done = false
        try {
            // The && short-circuits: the managers are not updated until ready is set, and
            // internalManager only advances once externalManager reports that it is finished.
            val loaded = (ready && externalManager.update() && internalManager.update())
            if (loaded) {
                finishLoading()
            }
            // This returns true only on calls where both managers are finished and finishLoading
            // threw nothing. Errors reported inside finishLoading still return true.
            done = loaded
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            reportError()
        }
        return done
    }
}
