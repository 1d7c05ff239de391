/*
 * Holds one fixed folder name that is read-only and never changes.
 */
package picker

/** Where processed picked videos are kept: a folder under the app's files. */
class PickSettings {
    val folder = "videos"
}
