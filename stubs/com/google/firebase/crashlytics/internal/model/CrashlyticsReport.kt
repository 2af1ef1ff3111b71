// Stand-in for a Crashlytics report: a few plain fields.
package com.google.firebase.crashlytics.internal.model

class CrashlyticsReport(
    @JvmField val sdkVersion: String,
    @JvmField val gmpAppId: String,
    @JvmField val platform: Int
)
