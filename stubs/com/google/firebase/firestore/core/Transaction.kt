// Stand-in for Firestore's transaction: the outcome of its commit task.
package com.google.firebase.firestore.core

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestoreException

object Transaction {
    /** Null when the task succeeded, else an "aborted" exception with the task's as cause. */
    @JvmStatic
    fun b(task: Task<*>): Any? {
        if (task.isSuccessful) {
            return null
        }
        throw FirebaseFirestoreException("Transaction failed.", "aborted", task.exception)
    }
}
