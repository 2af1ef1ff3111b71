/*
 * Exercises SwitchingHandler under Robolectric, where the kind number given to the constructor
 * picks how each interface method behaves. The call helper runs handleCall and captures the reply
 * before returning. The then helper continues Tasks that are already finished. The feature test
 * clears WebViewProvider.features in finally, because the set is shared static state.
 */
package app.webview.pigeon

import android.view.View
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.pipeline.Expression
import constant.NullResult
import filter.WebRequest
import host.WebViewProvider
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stream.HalfClosable

@RunWith(RobolectricTestRunner::class)
class SwitchingHandlerTest {
    /**
     * The reply is captured synchronously and cast to List, so a kind that never replies, or
     * replies later, fails at the cast.
     */
    private fun call(kind: Int, message: List<Any?>): List<*> {
        var reply: Any? = null
        SwitchingHandler(kind).handleCall(message) { reply = it }
        return reply as List<*>
    }

    private fun then(kind: Int, task: Task<Any?>): Any? = SwitchingHandler(kind).then(task)

    private fun failed(exception: Exception): Task<Any?> = Tasks.forException(exception)

    @Test
    fun setsShouldOverrideUrlLoadingOnFlutterClientOnly() {
        val client = FlutterWebViewClient()
        // A success reply is a one-element list holding null, and the client then answers true
        // from shouldOverrideUrlLoading.
        assertEquals(listOf(null), call(7, listOf(client, true)))
        assertTrue(client.shouldOverrideUrlLoading(null, null as android.webkit.WebResourceRequest?))

        // A plain WebViewClient is refused. The error list holds the exception's simple class name
        // first, then, third, its cause and stack trace text in the format of Replies.wrapError.
        val error = call(7, listOf(android.webkit.WebViewClient(), true))
        assertEquals("IllegalStateException", error[0])
        assertTrue((error[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException"))
    }

    @Test
    fun answersWhetherFeatureIsSupported() {
        // Kind 0 is expected to report FORCE_DARK as supported on the test SDK. Kind 3 follows the
        // provider's feature set, which starts empty.
        assertEquals(listOf(true), call(0, listOf("FORCE_DARK")))
        assertEquals(listOf(false), call(3, listOf("WEB_MESSAGE_LISTENER")))
        WebViewProvider.features.add("WEB_MESSAGE_LISTENER")
        try {
            assertEquals(listOf(true), call(3, listOf("WEB_MESSAGE_LISTENER")))
        } finally {
            // Clearing in finally keeps the added name from leaking into later tests even when the
            // assertion fails.
            WebViewProvider.features.clear()
        }
        // An unknown name yields a RuntimeException error reply whose message names the feature.
        val error = call(3, listOf("NO_SUCH_FEATURE"))
        assertEquals(listOf("RuntimeException", "java.lang.RuntimeException: Unknown feature NO_SUCH_FEATURE"), error.subList(0, 2))
    }

    @Test
    fun channelEventLogsOnlyAnUnreachableChannel() {
        // Replies that are lists, including one carrying an error code, are expected to log
        // nothing under the ErrorUtils tag.
        SwitchingHandler(0).handleChannelEvent(listOf("code", "message", null))
        SwitchingHandler(0).handleChannelEvent(listOf(null))
        assertTrue(ShadowLog.getLogsForTag("ErrorUtils").isEmpty())

        // The index in this list doubles as the handler kind, so the order must match the channel
        // that each kind reports.
        val channels = listOf("onReceivedRequestError", "onPageFinished", "onReceivedHttpAuthRequest",
            "onFormResubmission", "onReceivedSslError", "onScaleChanged", "doUpdateVisitedHistory")
        for ((kind, channel) in channels.withIndex()) {
            SwitchingHandler(kind).handleChannelEvent("not a list")
            // Takes the newest ErrorUtils log line. A non-list reply must produce a channel-error
            // entry naming that WebViewClient channel.
            val logged = ShadowLog.getLogsForTag("ErrorUtils").last().msg
            assertTrue(logged, logged.startsWith("channel-error: ") && logged.contains("WebViewClient.$channel'"))
        }
    }

    @Test
    fun extractsVersionStringsFromContext() {
        // Robolectric's application context supplies the package name and SDK versions that the
        // answers are compared against.
        val context = RuntimeEnvironment.getApplication()
        assertEquals(context.packageName, SwitchingHandler(13).extract(context))
        assertEquals(context.applicationInfo.minSdkVersion.toString(), SwitchingHandler(14).extract(context))
        assertEquals(context.applicationInfo.targetSdkVersion.toString(), SwitchingHandler(0).extract(context))
        // With no installer recorded, kind 15 is expected to answer an empty string. Once the
        // package manager records an installer, kind 15 answers its name.
        assertEquals("", SwitchingHandler(15).extract(context))
        context.packageManager.setInstallerPackageName(context.packageName, "store")
        assertEquals("store", SwitchingHandler(15).extract(context))
    }

    @Test
    fun continuesFinishedTasksByKind() {
        // Each group pairs a success with a failure for one kind. Kind 20 passes the result
        // through and rethrows the very same exception.
        val denied = IllegalStateException("denied")
        assertEquals("token", then(20, Tasks.forResult("token")))
        assertSame(denied, assertThrows(IllegalStateException::class.java) { then(20, failed(denied)) })

        assertEquals("document", then(21, Tasks.forResult("document")))
        // Kind 21 turns a null result into a FirebaseFirestoreException with code not-found.
        assertEquals("not-found", assertThrows(FirebaseFirestoreException::class.java) { then(21, Tasks.forResult(null)) }.code)

        // Kind 26 answers null on success and wraps a failure as aborted, keeping the original
        // exception as the cause.
        assertNull(then(26, Tasks.forResult("committed")))
        val aborted = assertThrows(FirebaseFirestoreException::class.java) { then(26, failed(denied)) }
        assertEquals("aborted", aborted.code)
        assertSame(denied, aborted.cause)

        // Kind 28 returns its exception instead of throwing it: a Firestore exception comes back
        // as is, and any other is wrapped with code unknown.
        assertNull(then(28, Tasks.forResult(1)))
        val notFound = FirebaseFirestoreException("gone", "not-found")
        assertSame(notFound, then(28, failed(notFound)))
        assertEquals("unknown", (then(28, failed(denied)) as FirebaseFirestoreException).code)

        // Kind 0 passes results through and answers -1 on failure.
        assertEquals(5, then(0, Tasks.forResult(5)))
        assertEquals(-1, then(0, failed(denied)))
    }

    @Test
    fun buildsComparisonsAndAppliesValues() {
        // Kinds 24 and 25 build named comparison expressions from the field and the value, keeping
        // the arguments in that order.
        val field = Expression.Constant("age")
        assertEquals("greater_than", (SwitchingHandler(24).apply(field, 18) as Expression).name)
        val lessThan = SwitchingHandler(25).apply(field, 18) as Expression
        assertEquals("less_than", lessThan.name)
        assertEquals(listOf(field, 18), lessThan.args)

        // Kind 12 maps null to the NullResult singleton.
        assertSame(NullResult.INSTANCE, SwitchingHandler(12).apply(null))
        // Kind 0 serializes a CrashlyticsReport to JSON bytes, and the app id is read back from
        // them. An argument that is not a report fails the cast.
        val bytes = SwitchingHandler(0).apply(CrashlyticsReport("19.0.0", "1:app", 3)) as ByteArray
        assertEquals("1:app", JSONObject(String(bytes)).getString("gmpAppId"))
        assertThrows(ClassCastException::class.java) { SwitchingHandler(0).apply("report") }
    }

    @Test
    fun oneLineAdaptersForwardTheirArgument() {
        // The forwarding adapters are all checked on one handler built with a null first argument
        // and kind 0.
        val handler = SwitchingHandler(null, 0)
        val request = object : WebRequest {}
        assertSame(request, handler.passThrough(request))

        // The view is made focusable in touch mode so that requestFocus can give it focus, and
        // isFocused must follow that change.
        val view = View(RuntimeEnvironment.getApplication()).apply { isFocusableInTouchMode = true }
        assertFalse(handler.isFocused(view))
        view.requestFocus()
        assertTrue(handler.isFocused(view))

        val failure = Exception("lost")
        handler.onFailure(failure)
        // The failure is expected as the newest entry in Crashlytics' recorded non-fatals.
        assertSame(failure, FirebaseCrashlytics.nonFatals.last())

        var halfClosed = 0
        // onSuccess half-closes the given call exactly once, and a null call throws
        // NullPointerException.
        handler.onSuccess(HalfClosable { halfClosed++ })
        assertEquals(1, halfClosed)
        assertThrows(NullPointerException::class.java) { handler.onSuccess(null) }

        // onValue hands the value to FirestoreClient, and translate answers its key unchanged.
        // apply with 3 makes an array of three nulls.
        handler.onValue("snapshot")
        assertEquals("snapshot", FirestoreClient.lastValue)
        assertEquals("key", handler.translate("key"))
        assertArrayEquals(arrayOfNulls<Any>(3), handler.apply(3) as Array<*>)
    }
}
