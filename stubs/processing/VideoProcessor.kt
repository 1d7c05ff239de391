// Stand-in for the video transcoder library: it does not re-encode; it writes the source video
// unchanged to the output file and reports whether that worked.
package processing

import android.content.Context
import android.net.Uri

import app.bootstrap.FrameEncoder

import java.io.File

import kotlinx.coroutines.CoroutineScope

import picker.PickOptions

import results.ProcessResult

class VideoProcessor(private val context: Context, private val uri: Uri, private val index: Int, private val options: PickOptions, private val destPath: String, private val extraPath: String?, private val encoder: FrameEncoder) {
    fun run(scope: CoroutineScope): ProcessResult = try {
        context.contentResolver.openInputStream(uri)!!.use { input ->
            File(destPath).outputStream().use { input.copyTo(it) }
        }
        ProcessResult(true, destPath)
    } catch (e: Exception) {
        ProcessResult(false, null)
    }
}
