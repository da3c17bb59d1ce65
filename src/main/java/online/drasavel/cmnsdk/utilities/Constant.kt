/*
 * Shared constants: the SDK version string, log tags for debug, Adjust and version output, and the
 * client OS.
 */
package online.drasavel.cmnsdk.utilities

object Constant {
    const val VERSION_SDK = "1.0.1"
    const val LOG_TAG = "[SDK_LOG_DEBUG]"
    const val LOG_TAG_ADJUST = "[SDK_LOG_ADJUST]"
    const val LOG_TAG_VERSION_SDK = "[LOG_TAG_VERSION_SDK]"
    const val CLIENT_OS = "android"
    const val CLIENT_IP = ""
}
