package results

/** The outcome of processing a picked video, and the written file when it succeeded. */
class ProcessResult(val success: Boolean, val outputPath: String?)
