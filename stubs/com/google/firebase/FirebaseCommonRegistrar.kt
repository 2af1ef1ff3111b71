// Stand-in for Firebase's common registrar (renamed members that no served package holds): the
// version strings it reads from a Context.
package com.google.firebase

import android.content.Context

object FirebaseCommonRegistrar {
    /** The app's target SDK. */
    @JvmStatic
    fun a(context: Context): String = context.applicationInfo.targetSdkVersion.toString()

    /** The app's minimum SDK. */
    @JvmStatic
    fun b(context: Context): String = context.applicationInfo.minSdkVersion.toString()

    /** The app's package name. */
    @JvmStatic
    fun c(context: Context): String = context.packageName

    /** The package that installed the app, or "" when none did. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun d(context: Context): String = context.packageManager.getInstallerPackageName(context.packageName) ?: ""
}
