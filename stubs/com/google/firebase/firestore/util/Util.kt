// Stand-in for Firestore's task helpers: the exception of a finished task.
package com.google.firebase.firestore.util

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestoreException

object Util {
    /** Null when the task succeeded, else its exception as a FirebaseFirestoreException. */
    @JvmStatic
    fun e(task: Task<*>): FirebaseFirestoreException? {
        if (task.isSuccessful) {
            return null
        }
        val exception = task.exception
        return exception as? FirebaseFirestoreException
            ?: FirebaseFirestoreException(exception.toString(), "unknown", exception)
    }
}
