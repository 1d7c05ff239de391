/*
 * Mutable option bag exposed to Java as plain fields; height and width stay null until set, and
 * fileNames defaults to empty.
 */
package picker

/** How picked videos are processed: quality level, target height and width, and the output names. */
class PickOptions {
    @JvmField var quality: Int = 0
    @JvmField var height: Double? = null
    @JvmField var width: Double? = null
    @JvmField var fileNames: List<String> = emptyList()
}
