// Stand-in for Firestore's App Check token provider (a sign-in service, not rebuilt): reads the
// token of a finished task.
package com.google.firebase.firestore.auth

import com.google.android.gms.tasks.Task

object FirebaseAppCheckTokenProvider {
    /** The token string of a successful task; a failed task's exception is rethrown. */
    @JvmStatic
    fun c(task: Task<*>): String {
        if (task.isSuccessful) {
            return task.result as String
        }
        throw task.exception!!
    }
}
