package pigeon

import android.util.Log
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.FlutterError

/**
 * Builds the error replies of channel calls.
 */
object Replies {
    /**
     * A FlutterError gives [code, message, details]; any other throwable gives its simple class
     * name, its toString, and its cause with the stack trace.
     */
    fun wrapError(exception: Throwable): ArrayList<Any?> {
        val errorList = ArrayList<Any?>(3)
        if (exception is FlutterError) {
            errorList.add(exception.code)
            errorList.add(exception.message)
            errorList.add(exception.details)
        } else {
            errorList.add(exception.javaClass.simpleName)
            errorList.add(exception.toString())
            errorList.add("Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
        }
        return errorList
    }
}
