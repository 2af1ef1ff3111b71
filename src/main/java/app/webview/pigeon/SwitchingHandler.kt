/*
 * Routes many unrelated single-method callbacks through one class whose integer kind picks the
 * branch each callback runs. Each instance is built with a fixed kind and handed to Flutter
 * channel code, Firebase task chains or filters. Every interface method then switches on that
 * kind, and any kind not listed falls to that method's else branch. Incoming channel calls answer
 * through a Reply with either a success wrapper or a three-element error list, while channel
 * replies are checked for an error list and otherwise reported as a connection failure. The
 * immutable kind is the only state.
 */
package app.webview.pigeon

import android.content.Context
import android.util.Log
import android.view.View
import android.webkit.WebViewClient
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender
import com.google.firebase.database.collection.ImmutableSortedMap
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.auth.FirebaseAppCheckTokenProvider
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.core.Query
import com.google.firebase.firestore.core.Transaction
import com.google.firebase.firestore.pipeline.Expression
import com.google.firebase.firestore.util.BiFunction
import com.google.firebase.firestore.util.IntFunction
import com.google.firebase.firestore.util.Listener
import com.google.firebase.firestore.util.Util
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.google.firebase.platforminfo.LibraryVersionComponent
import io.flutter.plugins.webviewflutter.AndroidWebKitError
import filter.PassThroughFilter
import filter.WebRequest
import callback.Callback
import focus.FocusPredicate
import stream.HalfClosable
import reply.Reply
import transform.Transformer
import plugins.support.PluginUtils
import result.ResultWrapper
import constant.NullResult
import errors.ErrorUtils
import channel.ChannelEventHandler
import channel.MessageHandler

/**
 * The kind is fixed at construction and read by every switching method, so a kind chosen for one
 * role still sends every other method to its else branch; for example, kind 13 makes extract call
 * FirebaseCommonRegistrar.c while the same object's then takes FcmBroadcastProcessor.d.
 */
class SwitchingHandler(@JvmField val kind: Int) : MessageHandler, ChannelEventHandler,
    PassThroughFilter, FocusPredicate, LibraryVersionComponent.VersionExtractor<Context>, OnFailureListener, Callback,
    ImmutableSortedMap.Builder.KeyTranslator<Any?, Any?>,
    Continuation<Any?, Any?>, Listener<String>, IntFunction<Any?>, BiFunction<Expression, Any, Any?>,
    OnSuccessListener<HalfClosable?>, Transformer<Any?, Any?> {

    // The first argument is not used.
    constructor(owner: Any?, kind: Int) : this(kind)

    /**
     * Returns the same request object untouched, so this filter never alters or blocks anything.
     */
    override fun passThrough(request: WebRequest): WebRequest {
        return request
    }

    override fun apply(i: Int): Any? {
        // The index goes straight to Query.a with no range check here.
        return Query.a(i)
    }

    /**
     * View.hasFocus is also true when a descendant of the view holds focus, not only the view
     * itself.
     */
    override fun isFocused(view: View): Boolean = view.hasFocus()

    override fun extract(t: Context): String {
        // Kinds 13, 14 and 15 map to c, b and d; every other kind, including 0, goes to a.
        when (kind) {
            13 -> {
                return FirebaseCommonRegistrar.c(t)
            }

            14 -> {
                return FirebaseCommonRegistrar.b(t)
            }

            15 -> {
                return FirebaseCommonRegistrar.d(t)
            }

            else -> {
                return FirebaseCommonRegistrar.a(t)
            }
        }
    }

    override fun handleCall(message: Any?, result: Reply) {
        when (kind) {
            // Kind 7 expects a message list of a WebViewClient and a Boolean; these casts run
            // before the try, so a malformed message throws to the caller instead of becoming an
            // error reply.
            7 -> {

                var wrapped: List<Any?>
                val args = message as List<Any?>
                val client = args[0] as WebViewClient
                val shouldReturnArg = args[1] as Boolean
                try {
                    // When the client is another WebViewClient type, check throws
                    // IllegalStateException with this text, which the catch below turns into an
                    // error list whose first entry is "IllegalStateException".
                    check(client is FlutterWebViewClient) { "This WebViewClient doesn't support setting the returnValueForShouldOverrideUrlLoading." }
                    client.returnValueForShouldOverrideUrlLoading = shouldReturnArg

                    wrapped = ResultWrapper.success(null)
                } catch (panic: Throwable) {
                    // Error replies always carry three entries; an AndroidWebKitError supplies its
                    // own three fields, and any other throwable is described by its simple class
                    // name, its toString text and its cause plus stack trace.
                    if (panic is AndroidWebKitError) {
                        wrapped = mutableListOf(panic.a, panic.b, panic.c)
                    } else {
                        wrapped = mutableListOf(panic.javaClass.getSimpleName(), panic.toString(), ("Cause: " + panic.cause) + ", Stacktrace: " + Log.getStackTraceString(panic))
                    }
                }

                // Exactly one send happens per call, whether the setter succeeded or failed.
                result.send(wrapped)
                return
            }

            else -> {
                var wrapped: List<Any?>
                val args = message as List<Any?>
                // Every kind other than 7 reads the feature name as the first list item, also cast
                // outside the try.
                val featureArg = args[0] as String
                try {

                    // The Boolean from isFeatureSupported is wrapped as a success reply.
                    wrapped = ResultWrapper.success(PluginUtils.isFeatureSupported(featureArg))
                } catch (panic: Throwable) {
                    if (panic is AndroidWebKitError) {
                        wrapped = mutableListOf(panic.a, panic.b, panic.c)
                    } else {
                        wrapped = mutableListOf(panic.javaClass.getSimpleName(), panic.toString(), ("Cause: " + panic.cause) + ", Stacktrace: " + Log.getStackTraceString(panic))
                    }
                }

                result.send(wrapped)
                return
            }
        }
    }

    override fun handleChannelEvent(eventMessage: Any?) {
        when (kind) {
            // Kinds 0 to 5 and the else branch differ only in the channel name quoted in the
            // connection error.
            0 -> {
                if (eventMessage is List<*>) {
                    val listReply = eventMessage
                    // A list of size 0 or 1 counts as success and nothing further happens.
                    if (listReply.size > 1) {
                        // Entries 0 and 1 must be strings; entry 2 may be null.
                        PluginUtils.wrapFailure(AndroidWebKitError(listReply[0] as String, listReply[1] as String, listReply[2] as String?))
                    }
                } else { ErrorUtils.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError'.", "") }
                return
            }

            1 -> {
                if (eventMessage is List<*>) {
                    val listReply = eventMessage
                    if (listReply.size > 1) {
                        PluginUtils.wrapFailure(AndroidWebKitError(listReply[0] as String, listReply[1] as String, listReply[2] as String?))
                    }
                } else { ErrorUtils.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onPageFinished'.", "") }
                return
            }

            2 -> {
                if (eventMessage is List<*>) {
                    val listReply = eventMessage
                    if (listReply.size > 1) {
                        PluginUtils.wrapFailure(AndroidWebKitError(listReply[0] as String, listReply[1] as String, listReply[2] as String?))
                    }
                } else { ErrorUtils.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpAuthRequest'.", "") }
                return
            }

            3 -> {
                if (eventMessage is List<*>) {
                    val listReply = eventMessage
                    if (listReply.size > 1) {
                        PluginUtils.wrapFailure(AndroidWebKitError(listReply[0] as String, listReply[1] as String, listReply[2] as String?))
                    }
                } else { ErrorUtils.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission'.", "") }
                return
            }

            4 -> {
                if (eventMessage is List<*>) {
                    val listReply = eventMessage
                    if (listReply.size > 1) {
                        PluginUtils.wrapFailure(AndroidWebKitError(listReply[0] as String, listReply[1] as String, listReply[2] as String?))
                    }
                } else { ErrorUtils.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError'.", "") }
                return
            }

            5 -> {
                if (eventMessage is List<*>) {
                    val listReply = eventMessage
                    if (listReply.size > 1) {
                        PluginUtils.wrapFailure(AndroidWebKitError(listReply[0] as String, listReply[1] as String, listReply[2] as String?))
                    }
                } else { ErrorUtils.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onScaleChanged'.", "") }
                return
            }

            else -> {
                // The else branch covers kind 6 and any other value.
                if (eventMessage is List<*>) {
                    val listReply = eventMessage
                    if (listReply.size > 1) {
                        PluginUtils.wrapFailure(AndroidWebKitError(listReply[0] as String, listReply[1] as String, listReply[2] as String?))
                    }
                } else { ErrorUtils.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.doUpdateVisitedHistory'.", "") }
                return
            }
        }
    }

    override fun onFailure(e: Exception) {
        // The exception is passed on unchanged; no other handling happens here.
        FirebaseCrashlytics.a(e)
    }

    override fun onSuccess(p0: HalfClosable?) {
        // The cast turns a null argument into a NullPointerException before halfClose is reached.
        val call = p0 as HalfClosable
        call.halfClose()
    }

    override fun onValue(p0: String?) {
        FirestoreClient.k(p0)
    }

    /**
     * Declares the checked exception so Java callers of then can catch FirebaseFirestoreException.
     */
    @Throws(FirebaseFirestoreException::class)
    override fun then(p0: Task<Any?>): Any? {
        // Kinds 20, 21, 26 and 28 have their own targets; any other kind, such as 27, goes to
        // FcmBroadcastProcessor.d.
        when (kind) {
            20 -> {
                return FirebaseAppCheckTokenProvider.c(p0)
            }

            21 -> {
                return FirestoreClient.g(p0)
            }

            26 -> {
                return Transaction.b(p0)
            }

            28 -> {
                return Util.e(p0)
            }

            else -> {
                return FcmBroadcastProcessor.d(p0)
            }
        }
    }

    override fun translate(p0: Any?): Any? = ImmutableSortedMap.Builder.a(p0)

    override fun apply(p0: Expression, p1: Any): Any? {
        // Kind 24 builds greaterThan(p0, p1); any other kind builds lessThan, so kind 25 with a
        // field and 5 yields lessThan(field, 5).
        when (kind) {
            24 -> {
                return Expression.greaterThan(p0, p1)
            }

            else -> {
                return Expression.lessThan(p0, p1)
            }
        }
    }

    override fun apply(p0: Any?): Any? {
        when (kind) {
            12 -> {
                // The cast only passes for null or a Void instance; anything else throws
                // ClassCastException, and the input never affects the returned
                // NullResult.INSTANCE.
                p0 as Void?
                return NullResult.INSTANCE
            }

            else -> {
                // Input that is not a CrashlyticsReport fails this cast with ClassCastException.
                return DataTransportCrashlyticsReportSender.a(p0 as CrashlyticsReport)
            }
        }
    }
}
