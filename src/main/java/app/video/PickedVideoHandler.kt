/*
 * Processes one picked video and sends the result to the web view's receivePickedVideo script.
 * PickedVideoLoader resolves the source path, VideoFiles.createFile prepares a destination, and
 * VideoFileCopier runs processing on Dispatchers.Default. The output is then read back and sent as
 * Base64. The same index selects entries in uris and options.fileNames, so both need an element at
 * that position. Failures send an escaped error object under key e with empty data.
 */
package app.video

import android.content.Context
import android.net.Uri
import android.support.v4.media.session.SessionScriptCaller
import android.util.Base64

import app.bridge2.NativeBridgeHolder

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import picker.PickOptions
import picker.PickSettings

import results.ProcessResult

class PickedVideoHandler(private val context: Context, private val settings: PickSettings, private val options: PickOptions, private val index: Int, private val fileRef: Ref.ObjectRef<File?>, private val uris: ArrayList<Uri>, private val bridge: NativeBridgeHolder) {
    suspend fun run(scope: CoroutineScope) {
        // Resolve the picked video's source path in a child coroutine and wait for it.
        val sourcePath = scope.async { PickedVideoLoader(context, uris, index).run(this) }.await()

        // When createFile returns null, none of the later steps run and no script call is made, so
        // the page gets no reply.
        val destFile = VideoFiles.createFile(context, sourcePath, settings, false, options.fileNames[index], false)
        if (destFile != null) {
            val uri = uris[index]
            val destPath = destFile.path
            // The shared Ref is read once here, and its element may be null, so the extra path
            // passed on is optional.
            val extraPath = fileRef.element?.path
            val result = withContext(Dispatchers.Default) {
                VideoFileCopier(index, context, uri, destPath, extraPath, options, bridge).run(this)
            } as ProcessResult
            if (result.success) {
                // This second call differs from the first by using the processed output path and
                // passing true as the last argument.
                val savedFile = VideoFiles.createFile(context, result.outputPath, settings, false, options.fileNames[index], true)
                val path = savedFile?.path
                val activity = bridge.activity

                if (path != null) {
                    val fileInputStream = FileInputStream(File(path))
                    // available() is only an estimate, so the initial capacity is at least 8 KiB
                    // and the stream still grows as needed.
                    val byteArrayOutputStream = ByteArrayOutputStream(Math.max(8 * 1024, fileInputStream.available()))
                    val buffer = ByteArray(8*1024)
                    fileInputStream.use {
                        var read: Int = fileInputStream.read(buffer)
                        // read returns -1 at end of stream, which ends the loop.
                        while (read>= 0) {
                            byteArrayOutputStream.write(buffer, 0, read)
                            read = fileInputStream.read(buffer)
                        }
                    }
                    // NO_WRAP: the payload has no line breaks.
                    val base64Data = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP)
                    SessionScriptCaller.callScript(activity.webView, "receivePickedVideo", bridge.data, base64Data)
                    File(path).delete()

                } else {
                    SessionScriptCaller.callScript(activity.webView, "receivePickedVideo", "{\\\"e\\\":\\\"文件处理失败\\\"}", "")
                }
            } else {
                SessionScriptCaller.callScript(bridge.activity.webView, "receivePickedVideo", "{\\\"e\\\":\\\"文件处理失败\\\"}", "")
            }

        }
    }
}
