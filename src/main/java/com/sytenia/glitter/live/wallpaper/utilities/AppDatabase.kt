/*
 * Reads download flags from the "serverCommunication" shared preferences through a small DAO.
 * getInstance builds a new wrapper on every call, but all the wrappers read the same preferences
 * file.
 */
package com.sytenia.glitter.live.wallpaper.utilities

import android.content.Context
import android.content.SharedPreferences

/**
 * The record of downloaded pictures that the push handler asks. Downloads are recorded by
 * ServerData (its once-per-id download report, "downloadSentFor<id>" in "serverCommunication");
 * a picture's id here is its content-server id less 2000, as pushes announce them.
 */
class AppDatabase private constructor(prefs: SharedPreferences) {
    private val picsDao = PicsDao(prefs)

    fun picsDao() = picsDao

    class PicsDao(private val prefs: SharedPreferences) {
        /**
         * isDownloaded(5) reads "downloadSentFor2005". A missing key counts as not downloaded.
         */
        fun isDownloaded(id: Int) = prefs.getBoolean("downloadSentFor" + (id + 2000), false)
    }

    companion object {
        fun getInstance(context: Context) =
            AppDatabase(context.getSharedPreferences("serverCommunication", Context.MODE_PRIVATE))
    }
}
