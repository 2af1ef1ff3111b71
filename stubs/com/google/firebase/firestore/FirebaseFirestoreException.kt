// Stand-in for Firestore's exception: a message and a code such as "not-found" or "aborted".
package com.google.firebase.firestore

class FirebaseFirestoreException @JvmOverloads constructor(
    message: String,
    @JvmField val code: String,
    cause: Throwable? = null
) : Exception(message, cause)
