/*
 * Turns a content URI chosen by the user into a plain file in the app cache, so later steps can
 * work with a path; any failure is logged and becomes null.
 */
package app.video

import android.content.Context
import android.net.Uri

import java.io.File

import kotlinx.coroutines.CoroutineScope

import logging.Logger

/** Copies the picked video at index to a readable file in the cache. */
class PickedVideoLoader(private val context: Context, private val uris: List<Uri>, private val index: Int) {
    /** The copy's path, or null when the picked video cannot be read. */
    fun run(scope: CoroutineScope): String? = try {
        // The name depends only on the index, so a second copy for the same index overwrites the
        // first.
        val file = File(context.cacheDir, "picked_$index")
        // The !! turns a null stream from the resolver into an exception, which the catch below
        // logs.
        context.contentResolver.openInputStream(uris[index])!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        file.path
    } catch (e: Exception) {
        Logger.logError(e)
        null
    }
}
