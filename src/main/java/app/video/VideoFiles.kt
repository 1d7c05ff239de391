/*
 * Decides where a processed video ends up: a temporary cache file when it is not kept, or the
 * app-private folder named by the pick settings when it is.
 */
package app.video

import android.content.Context

import java.io.File

import picker.PickSettings

object VideoFiles {
    /**
     * With save false, the cache file the processed video named name is written to; with save
     * true, the processed file at path moved into the settings' folder. Null without a path or
     * when the move fails.
     */
    @JvmStatic
    fun createFile(context: Context, path: String?, settings: PickSettings, streamable: Boolean, name: String, save: Boolean): File? {
        if (path == null) return null
        if (!save) return File(context.cacheDir, "temp_$name")
        return try {
            val dir = File(context.filesDir, settings.folder)
            dir.mkdirs()
            // Copy then delete acts as a move that also works across file systems; true overwrites
            // a file of the same name, and the source is deleted only after the copy returns.
            File(path).copyTo(File(dir, name), true).also { File(path).delete() }
        } catch (e: Exception) {
            null
        }
    }
}
