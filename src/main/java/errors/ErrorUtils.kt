package errors

import android.util.Log
import io.flutter.plugins.webviewflutter.AndroidWebKitError
import plugins.support.PluginUtils
import results.FailedResult

/**
 * Reports channel errors.
 */
object ErrorUtils {
    /** Logs that a channel could not be reached and answers the failure. */
    fun sendChannelError(code: String, message: String, details: String): FailedResult {
        Log.e("ErrorUtils", "$code: $message $details")
        return PluginUtils.wrapFailure(AndroidWebKitError(code, message, details))
    }
}
