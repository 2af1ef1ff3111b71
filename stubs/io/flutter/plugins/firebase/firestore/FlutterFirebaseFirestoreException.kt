// Stand-in for the Firestore plugin's exception: the code and message sent to the Dart side.
package io.flutter.plugins.firebase.firestore

import com.google.firebase.firestore.FirebaseFirestoreException

class FlutterFirebaseFirestoreException(exception: FirebaseFirestoreException?, cause: Throwable?) :
    Exception(exception?.message, cause) {
    /** the exception's code, "unknown" if none */
    @JvmField
    val a: String = exception?.code ?: "unknown"

    /** the exception's message, "" if none */
    @JvmField
    val b: String = exception?.message ?: ""
}
