// Stand-in for Firebase messaging's broadcast processor: the result code of a finished task.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task

object FcmBroadcastProcessor {
    /** The task's Int result code, or -1 when it failed. */
    @JvmStatic
    fun d(task: Task<*>): Int = if (task.isSuccessful) task.result as Int else -1
}
