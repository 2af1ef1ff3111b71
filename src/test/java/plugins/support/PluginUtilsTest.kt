/*
 * Tests the helpers on the PluginUtils companion, and the abstract PluginUtils base class through
 * a small subclass, under Robolectric so that Looper, Bitmap, WebView, CookieManager and the
 * Android log work on the plain JVM. Most tests feed a helper a hand-built input and check a few
 * results, including the failure paths. The cookie test routes messages through ApiRegistrar's
 * codec and the in-memory DartMessenger, so it covers both channel encoding and CookieManager
 * behaviour. The font and plane helpers build the binary inputs that the font-table and image
 * tests need.
 */
package plugins.support

import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.os.Looper
import com.google.firebase.firestore.FirebaseFirestoreException
import events.EventSink
import host.CameraFrame
import host.DartMessenger
import io.flutter.plugins.firebase.auth.t_2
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
import plugins.support.PluginUtils.Companion as Utils
import streams.SinkStream
import kotlin.time.DurationUnit
import webview.ApiRegistrar
import webview.CookieManagerApi
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.Serializable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/**
 * Robolectric supplies Android framework classes and shadows; without it Looper, Bitmap and
 * WebView calls would fail at runtime.
 */
@RunWith(RobolectricTestRunner::class)
class PluginUtilsTest {
    @Test
    fun logBaseRejectsBadBases() {
        assertEquals(3.0, Utils.logBase(8.0, 2.0), 1e-12)
        // Bases that are zero, negative or one all give NaN rather than an infinity or an
        // exception.
        for (base in listOf(0.0, -2.0, 1.0)) assertTrue(Utils.logBase(8.0, base).isNaN())
    }

    @Test
    fun sharedInstancesAreMadeOnceAndRunWork() {
        assertSame(Utils.getCounterInstance(), Utils.getCounterInstance())
        assertSame(Utils.getMainHandler(), Utils.getMainHandler())
        // The handler must be bound to the main looper, so work it posts runs on the main thread.
        assertSame(Looper.getMainLooper(), Utils.getMainHandler().looper)

        var ranOnMain = false
        assertSame(Utils.getMainExecutor(), Utils.getMainExecutor())
        Utils.getMainExecutor().execute { ranOnMain = Looper.myLooper() == Looper.getMainLooper() }
        // Robolectric's main looper stays paused until idled, so the posted task runs only at this
        // call; checking the flag before it would fail.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ranOnMain)

        assertSame(Utils.getBackgroundExecutor(), Utils.getBackgroundExecutor())
        assertSame(Utils.getAuxiliaryExecutor(), Utils.getAuxiliaryExecutor())
        // One count per executor; the 5-second await fails the test if either executor never runs
        // its task.
        val done = CountDownLatch(2)
        Utils.getBackgroundExecutor().execute { done.countDown() }
        Utils.getAuxiliaryExecutor().execute { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    /**
     * Writes a 72-byte font: a header with the table count, one table record pointing at offset 28
     * with length 44, a data-map entry at 40 whose offset 28 leads to 56, and little-endian values
     * at 56, 60 and 68; the result is a read-only memory map of a temp file.
     */
    private fun font(tables: Int, tag: Int): java.nio.MappedByteBuffer {
        val bytes = ByteBuffer.allocate(72)
        bytes.putInt(0x00010000).putShort(tables.toShort()).position(12)
        bytes.putInt(0x6d657461).putInt(0).putInt(28).putInt(44)
        bytes.position(40)
        bytes.putInt(1).putInt(tag).putInt(28).putInt(16)
        // Worked trace: the int 12 at 56 gives 56 + 12 = 68 as the table position, and the int 8
        // stored at 68 gives 68 − 8 = 60 as vtableStart, where the short 6 is the vtable size.
        bytes.order(ByteOrder.LITTLE_ENDIAN).putInt(56, 12).putInt(68, 8).putShort(60, 6)
        val file = Files.createTempFile("font", ".ttf")
        Files.write(file, bytes.array())
        return FileChannel.open(file).use { it.map(FileChannel.MapMode.READ_ONLY, 0, 72) }
    }

    @Test
    fun readsEmojiMetadataTable() {
        val table = Utils.readMetadataTable(font(1, 0x456d6a69))
        assertEquals(68, table.position)
        assertEquals(60, table.vtableStart)
        assertEquals(6.toShort(), table.vtableSize)
        assertEquals(ByteOrder.LITTLE_ENDIAN, table.buffer.order())

        // The inputs are a wrong entry tag, a table count of zero and a count of 101; each must be
        // rejected with IOException.
        for (bad in listOf(font(1, 0x12345678), font(0, 0x456d6a69), font(101, 0x456d6a69))) {
            assertThrows(IOException::class.java) { Utils.readMetadataTable(bad) }
        }
    }

    @Test
    fun copiesStreams() {
        val data = ByteArray(20000) { it.toByte() }
        assertArrayEquals(data, Utils.readAllBytes(ByteArrayInputStream(data)))
        val out = ByteArrayOutputStream()
        Utils.copy(ByteArrayInputStream(data), out)
        // copyAndCount appends to the same stream that copy already filled, so out ends at 2 ×
        // 20000 bytes.
        assertEquals(20000L, Utils.copyAndCount(ByteArrayInputStream(data), out))
        assertEquals(40000, out.size())

        val sink = ByteArrayOutputStream()
        val input = ByteArrayInputStream(data)
        // Copies exactly 10000 bytes through the reader and SinkStream lambdas, leaving the other
        // 10000 in input.
        Utils.copyNBytes({ b, off, n -> input.read(b, off, n) }, SinkStream { b, off, n -> sink.write(b, off, n) }, 10000)
        assertArrayEquals(data.copyOf(10000), sink.toByteArray())
        assertThrows(IOException::class.java) {
            // The reader hands back at most 5 bytes per call, and copying 10 bytes this way ends
            // in IOException even though 10000 bytes remain.
            Utils.copyNBytes({ b, off, n -> input.read(b, off, minOf(n, 5)) }, SinkStream { _, _, _ -> }, 10)
        }
    }

    @Test
    fun roundFloatRejectsNaN() {
        // 2.5 rounds up to 3; positive infinity saturates to Int.MAX_VALUE instead of wrapping.
        assertEquals(3, Utils.roundFloat(2.5f))
        assertEquals(Int.MAX_VALUE, Utils.roundFloat(Float.POSITIVE_INFINITY))
        assertThrows(IllegalArgumentException::class.java) { Utils.roundFloat(Float.NaN) }
    }

    @Test
    fun buildsFirestoreErrorReplies() {
        val denied = FirebaseFirestoreException("Denied", "permission-denied")
        val expected = mapOf("code" to "permission-denied", "message" to "Denied")
        assertEquals(expected, Utils.buildErrorMap(denied))
        // The Firestore exception is also found as the cause of a wrapping exception; anything
        // else, or null, gives an empty map.
        assertEquals(expected, Utils.buildErrorMap(RuntimeException(denied)))
        assertEquals(emptyMap<String, Any>(), Utils.buildErrorMap(IllegalStateException("plain")))
        assertEquals(emptyMap<String, Any>(), Utils.buildErrorMap(null))

        assertTrue(ShadowLog.getLogsForTag("FLTFirebaseFirestore").isEmpty())
        // A code of "unknown" writes exactly one log entry under the Firestore tag; known codes
        // such as "permission-denied" write none.
        Utils.buildErrorMap(FirebaseFirestoreException("?", "unknown"))
        assertEquals(1, ShadowLog.getLogsForTag("FLTFirebaseFirestore").size)

        val single = t_2()
        Utils.replyWithError(single, denied)
        assertEquals("firebase_firestore", single.error!!.code)
        assertEquals(expected, single.error!!.details)

        val list = t_2()
        Utils.replyWithErrorList(list, denied)
        // The list reply has the form [plugin code, exception message, details map].
        assertEquals(listOf("firebase_firestore", "Denied", expected), list.c.reply)
    }

    @Test
    fun cookieManagerChannelsReachCookieManager() {
        val registrar = ApiRegistrar()
        val messenger = DartMessenger()
        val codec = registrar.codec()
        val webView = android.webkit.WebView(RuntimeEnvironment.getApplication())
        // Registers the WebView under id 2, so setAcceptThirdPartyCookies below can refer to it by
        // that id.
        registrar.addInstance(webView, 2L)
        Utils.setUpCookieManagerChannels(messenger, CookieManagerApi(registrar))
        val prefix = "dev.flutter.pigeon.webview_flutter_android.CookieManager."
        // Encodes the arguments as one list, sends it on the method's channel and decodes the
        // reply, which is itself a list.
        fun send(method: String, vararg args: Any?) =
            codec.decodeMessage(messenger.send(prefix + method, codec.encodeMessage(args.toList())))
        val manager = ApiRegistrar.InstanceId(1L)
        val url = "https://example.com"

        // Creating the instance registers the system CookieManager singleton under id 1; every
        // later call passes that id.
        assertEquals(listOf(null), send("instance", 1L))
        assertSame(android.webkit.CookieManager.getInstance(), registrar.getInstance(1L))
        assertEquals(listOf(null), send("setCookie", manager, url, "a=1"))
        assertEquals(listOf("a=1"), send("getCookies", manager, url))
        assertEquals(listOf(null), send("setAcceptThirdPartyCookies", manager, ApiRegistrar.InstanceId(2L), true))
        // removeAllCookies answers true while a cookie exists, and afterwards getCookies returns
        // null.
        assertEquals(listOf(true), send("removeAllCookies", manager))
        assertEquals(listOf(null), send("getCookies", manager, url))
        // Id 9 was never registered, so the call fails and the reply list starts with the
        // exception's class name.
        assertEquals("NullPointerException", (send("setCookie", ApiRegistrar.InstanceId(9L), url, "b=2") as List<*>)[0])

        // A null API clears the handlers, so DartMessenger.send returns null on every one of the
        // five channels.
        Utils.setUpCookieManagerChannels(messenger, null)
        for (method in listOf("instance", "setCookie", "getCookies", "removeAllCookies", "setAcceptThirdPartyCookies")) {
            assertNull(messenger.send(prefix + method, codec.encodeMessage(listOf(1L))))
        }
    }

    @Test
    fun startsWithComparesPrefix() {
        val source = byteArrayOf(1, 2, 3)
        assertTrue(Utils.startsWith(source, byteArrayOf(1, 2)))
        // An empty prefix matches any source; a null prefix or one longer than the source never
        // does.
        assertTrue(Utils.startsWith(source, byteArrayOf()))
        assertFalse(Utils.startsWith(source, byteArrayOf(1, 3)))
        assertFalse(Utils.startsWith(source, byteArrayOf(1, 2, 3, 4)))
        assertFalse(Utils.startsWith(source, null))
    }

    @Test
    fun wrappedFailureIsRethrown() {
        val failure = IOException("disk")
        // The same exception instance comes back out, not a copy; plain values and null pass
        // through without throwing.
        assertSame(failure, assertThrows(IOException::class.java) { Utils.throwIfFailure(Utils.wrapFailure(failure)) })
        Utils.throwIfFailure("value")
        Utils.throwIfFailure(null)
    }

    @Test
    fun encodesDurations() {
        // Durations are shifted left once with the low bit marking the unit: 1 s = 10⁹ ns gives 2
        // × 10⁹, and 1 min gives 120 × 10⁹.
        assertEquals(2_000_000_000L, Utils.durationOfInt(1, DurationUnit.SECONDS))
        assertEquals(120_000_000_000L, Utils.durationOfInt(1, DurationUnit.MINUTES))
        assertEquals(6L, Utils.durationOfLong(3, DurationUnit.NANOSECONDS))
        // 4611686018427000000 ns is too large for the nanosecond form, so it is stored as
        // 4611686018427 ms, encoded as ms × 2 + 1.
        assertEquals(4611686018427L * 2 + 1, Utils.durationOfLong(4611686018427000000L, DurationUnit.NANOSECONDS))
        assertEquals(Long.MAX_VALUE, Utils.durationOfLong(Long.MAX_VALUE, DurationUnit.DAYS))
        // Out-of-range days clamp to the two infinities: Long.MAX_VALUE for positive,
        // Long.MIN_VALUE + 3 for negative.
        assertEquals(Long.MIN_VALUE + 3, Utils.durationOfLong(Long.MIN_VALUE, DurationUnit.DAYS))
        // encodeDuration sets the low bit (5 × 2 + 1 = 11); toRawDuration leaves it clear (5 × 2 =
        // 10).
        assertEquals(11L, Utils.encodeDuration(5))
        assertEquals(10L, Utils.toRawDuration(5))
    }

    @Test
    fun checkedArithmeticThrowsOnOverflow() {
        assertEquals(5L, Utils.checkedAdd(2, 3))
        assertEquals(-1L, Utils.checkedSubtract(2, 3))
        assertEquals(15L, Utils.checkedMultiply(3, 5))
        // 2³¹ × 2³¹ = 2⁶² still fits, while 2³² × 2³¹ = 2⁶³ does not.
        assertEquals(1L shl 62, Utils.checkedMultiply(1L shl 31, 1L shl 31))
        assertEquals("overflow: checkedAdd(9223372036854775807, 1)",
            assertThrows(ArithmeticException::class.java) { Utils.checkedAdd(Long.MAX_VALUE, 1) }.message)
        assertThrows(ArithmeticException::class.java) { Utils.checkedSubtract(Long.MIN_VALUE, 1) }
        assertThrows(ArithmeticException::class.java) { Utils.checkedMultiply(1L shl 32, 1L shl 31) }
        assertThrows(ArithmeticException::class.java) { Utils.checkedMultiply(-1, Long.MIN_VALUE) }
        // 3037000500² is just above Long.MAX_VALUE, because √(2⁶³ − 1) ≈ 3037000499.98; −1 ×
        // Long.MIN_VALUE overflows as well.
        assertThrows(ArithmeticException::class.java) { Utils.checkedMultiply(3037000500L, 3037000500L) }
    }

    @Test
    fun closeQuietlyIgnoresOnlyCheckedFailures() {
        Utils.closeQuietly(Closeable { throw IOException("ignored") })
        Utils.closeQuietly(null)
        // Only IOException is swallowed; unchecked exceptions from close still reach the caller.
        assertThrows(IllegalStateException::class.java) { Utils.closeQuietly(Closeable { throw IllegalStateException() }) }
    }

    @Test
    fun toLongArrayWidensInts() {
        assertArrayEquals(longArrayOf(1, -2), Utils.toLongArray(intArrayOf(1, -2)))
        val longs = longArrayOf(3)
        // A LongArray is returned as the same instance, and a non-array argument gives null.
        assertSame(longs, Utils.toLongArray(longs))
        assertNull(Utils.toLongArray("text"))
    }

    /**
     * Pixel stride defaults to 1, as the Y, U and V planes here need.
     */
    private fun plane(bytes: ByteArray, rowStride: Int, pixelStride: Int = 1) =
        CameraFrame.PlaneData(ByteBuffer.wrap(bytes), rowStride, pixelStride)

    @Test
    fun convertsCameraFramesToBitmaps() {
        // 2x2 RGBA with 4 bytes of padding per row: red, green / blue, half-transparent white.
        val rgba = byteArrayOf(-1, 0, 0, -1, 0, -1, 0, -1, 9, 9, 9, 9, 0, 0, -1, -1, -1, -1, -1, 0x7f, 9, 9, 9, 9)
        // A row stride of 12 skips the 4 padding bytes after each row's 8 pixel bytes; the RGBA
        // bytes −1, 0, 0, −1 become ARGB 0xffff0000.
        val bitmap = Utils.imageProxyToBitmap(CameraFrame(PixelFormat.RGBA_8888, 2, 2, listOf(plane(rgba, 12))))
        assertEquals(listOf(0xffff0000.toInt(), 0xff00ff00.toInt(), 0xff0000ff.toInt(), 0x7fffffff),
            listOf(bitmap.getPixel(0, 0), bitmap.getPixel(1, 0), bitmap.getPixel(0, 1), bitmap.getPixel(1, 1)))

        // With every sample at 0x80, U and V become 0 after subtracting 128, so each pixel is gray
        // with luma 128, 0xff808080.
        val gray = Utils.imageProxyToBitmap(CameraFrame(ImageFormat.YUV_420_888, 2, 2,
            listOf(plane(ByteArray(4) { 0x80.toByte() }, 2), plane(byteArrayOf(0x80.toByte()), 1), plane(byteArrayOf(0x80.toByte()), 1))))
        assertEquals(0xff808080.toInt(), gray.getPixel(1, 1))

        val jpeg = ByteArrayOutputStream()
        ImageIO.write(java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg)
        val decoded = Utils.imageProxyToBitmap(CameraFrame(ImageFormat.JPEG, 3, 2, listOf(plane(jpeg.toByteArray(), 0))))
        assertEquals(listOf(3, 2), listOf(decoded.width, decoded.height))

        // NV21 is not among the accepted formats (RGBA, YUV_420_888, JPEG), so conversion throws.
        assertThrows(IllegalArgumentException::class.java) {
            Utils.imageProxyToBitmap(CameraFrame(ImageFormat.NV21, 2, 2, listOf(plane(rgba, 12))))
        }
    }

    @Test
    fun isUtf8TrailComparesAgainst0xBF() {
        // As signed bytes, 0xbf is −65 and 0xc0 is −64; only values above −65 give true, and ASCII
        // 'a' (97) does too.
        assertFalse(Utils.isUtf8Trail(0xbf.toByte()))
        assertTrue(Utils.isUtf8Trail(0xc0.toByte()))
        assertTrue(Utils.isUtf8Trail('a'.code.toByte()))
    }

    @Test
    fun featureSupportIsNativeOrByProvider() {
        assertTrue(Utils.isFeatureSupported("SAFE_BROWSING_ENABLE"))
        // WebViewProvider.features is left empty here, so this feature reports false, while the
        // first name reports true without any entry; an unknown name throws.
        assertFalse(Utils.isFeatureSupported("WEB_MESSAGE_LISTENER"))
        assertThrows(RuntimeException::class.java) { Utils.isFeatureSupported("UNKNOWN") }
    }

    /**
     * The smallest concrete subclass: a fixed method name, arguments from a map, and events
     * forwarded to the given sink.
     */
    private class Plugin(kind: Int, private val arguments: Map<String, Any?>, override val delegate: EventSink) : PluginUtils(kind) {
        override val methodName = "query"
        override fun getArgument(key: String) = arguments[key]
        override val isValid = true
        override fun setEnabled(isEnabled: Boolean) {}
    }

    @Test
    fun subclassReadsArgumentsAndForwardsEvents() {
        val events = ArrayList<Any?>()
        val sink = object : EventSink {
            override fun sendEvent(event: Serializable?) { events.add(event) }
            override fun sendMethodEvent(methodName: String, eventMap: HashMap<String, Any>) { events.add(methodName to eventMap) }
        }
        val plugin = Plugin(10, mapOf("sql" to "SELECT ?", "arguments" to listOf(1), "noResult" to true), sink)
        assertTrue(plugin.isNoResult)
        // noResult is read from the arguments; when the key is missing the result is false.
        assertFalse(Plugin(10, emptyMap(), sink).isNoResult)
        assertEquals("query SELECT ? [1]", plugin.toString())
        // Only kind 10 renders as "method sql arguments"; kind 0 falls back to the default Object
        // text.
        assertTrue(Plugin(0, emptyMap(), sink).toString().contains("Plugin@"))

        // Both event kinds reach the sink in call order.
        plugin.sendEvent("opened")
        plugin.sendMethodEvent("update", hashMapOf("rows" to 1))
        assertEquals(listOf("opened", "update" to hashMapOf<String, Any>("rows" to 1)), events)
    }
}
