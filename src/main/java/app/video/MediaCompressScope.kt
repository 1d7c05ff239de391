/*
 * Jobs launched in this scope run on Dispatchers.IO, the pool meant for blocking file and network
 * work.
 */
package app.video

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The scope picked videos are processed in; one failed video does not cancel the others. */
object MediaCompressScope : CoroutineScope {
    override val coroutineContext = SupervisorJob() + Dispatchers.IO
}
