/*
 * Runs VideoProcessor on Dispatchers.Default with a FrameEncoder built from the bridge. It passes
 * along the index, source uri, destination and optional extra path. The untyped result goes back
 * to the caller, which casts it.
 */
package app.video

import android.content.Context
import android.net.Uri

import app.bootstrap.FrameEncoder

import app.bridge2.NativeBridgeHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import picker.PickOptions

import processing.VideoProcessor

class VideoFileCopier(private val index: Int, private val context: Context, private val uri: Uri, private val destPath: String, private val extraPath: String?, private val options: PickOptions, private val bridge: NativeBridgeHolder) {
    suspend fun run(scope: CoroutineScope): Any? {
        val encoder = FrameEncoder(bridge)
        return withContext(Dispatchers.Default) {
            VideoProcessor(context, uri, index, options, destPath, extraPath, encoder).run(this)
        }
    }
}
