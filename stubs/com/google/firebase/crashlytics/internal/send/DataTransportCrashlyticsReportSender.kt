// Stand-in for Crashlytics' report sender: turns a report into the JSON bytes it would send.
package com.google.firebase.crashlytics.internal.send

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import org.json.JSONObject

object DataTransportCrashlyticsReportSender {
    /** The report as UTF-8 JSON bytes. */
    @JvmStatic
    fun a(report: CrashlyticsReport): ByteArray =
        JSONObject()
            .put("sdkVersion", report.sdkVersion)
            .put("gmpAppId", report.gmpAppId)
            .put("platform", report.platform)
            .toString()
            .toByteArray(Charsets.UTF_8)
}
