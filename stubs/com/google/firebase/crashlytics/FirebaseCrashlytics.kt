// Stand-in for Crashlytics (a reporting service, not rebuilt): records non-fatal exceptions in
// memory and logs them.
package com.google.firebase.crashlytics

import android.util.Log

object FirebaseCrashlytics {
    /** the non-fatal exceptions recorded so far */
    @JvmField
    val nonFatals: MutableList<Throwable> = ArrayList()

    /** Records a non-fatal exception. */
    @JvmStatic
    fun a(e: Throwable) {
        nonFatals.add(e)
        Log.w("FirebaseCrashlytics", "Recorded non-fatal exception", e)
    }
}
