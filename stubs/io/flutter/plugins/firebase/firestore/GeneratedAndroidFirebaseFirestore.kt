// Stand-in for the Firestore plugin's generated channel code: only its error type.
package io.flutter.plugins.firebase.firestore

class GeneratedAndroidFirebaseFirestore {
    /** An error sent to the Dart side as [code, message, details]. */
    class FlutterError(@JvmField val code: String, message: String?, @JvmField val details: Any?) : RuntimeException(message)
}
