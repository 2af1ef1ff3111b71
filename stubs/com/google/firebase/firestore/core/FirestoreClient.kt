// Stand-in for Firestore's client: reads a document task and keeps the last value it is given.
package com.google.firebase.firestore.core

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestoreException

object FirestoreClient {
    /** the last value handed to [k] */
    @JvmField
    var lastValue: String? = null

    /** The task's document; a null document is "not-found". */
    @JvmStatic
    fun g(task: Task<*>): Any =
        task.result ?: throw FirebaseFirestoreException("Failed to get document from cache.", "not-found")

    @JvmStatic
    fun k(value: String?) {
        lastValue = value
    }
}
