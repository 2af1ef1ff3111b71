/*
 * Defines an abstract event sink that forwards events to a delegate, reads call arguments by key
 * and, for one kind, describes itself as a query; its companion holds shared helpers. The helpers
 * cover lazily created process-wide executors and a main-looper handler, and parsing a tagged
 * directory and record table out of a mapped buffer. Others copy streams, do overflow-checked Long
 * arithmetic, pack durations into a Long, and build Firestore error replies. The rest register
 * message channels for cookie management, convert camera frames to Bitmaps and look up features by
 * name. The only state is the lazily created singletons, so readAllBytes, which calls
 * copyAndCount, is the only helper that depends on another.
 */
package plugins.support

import common.ImageFrame
import common.PigeonChannel

import concurrent.AuxiliaryExecutor
import concurrent.BackgroundExecutor
import concurrent.CommonUtils
import concurrent.Counter
import concurrent.HandlerExecutor

import events.EventSink

import features.Feature
import features.FeatureCatalog
import features.FeatureEntry

import fonts.MetadataTable

import handlers.HandlerFactory

import messaging.ChannelCodec
import messaging.MessageTransport

import pigeon.Replies

import results.FailedResult

import streams.SinkStream
import streams.SourceStream

import webview.CookieManagerApi
import webview.CookieManagerMessageHandler
import webview.DefaultCodec

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.camera.core.ImageProcessingUtil

import com.google.firebase.firestore.FirebaseFirestoreException

import io.flutter.plugins.firebase.auth.t_2
import io.flutter.plugins.firebase.firestore.FlutterFirebaseFirestoreException
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.FlutterError

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.Collections
import java.util.Objects

import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/**
 * Subclasses supply the delegate, method name, arguments and validity; within this class kind only
 * changes toString.
 */
abstract class PluginUtils(@JvmField val kind: Int) : EventSink {

    abstract val delegate: EventSink

    /**
     * True only when the "noResult" argument is Boolean TRUE; a missing, null or non-Boolean value
     * gives false.
     */
    val isNoResult: Boolean
        get() = java.lang.Boolean.TRUE == getArgument("noResult")

    abstract val methodName: String
    abstract fun getArgument(key: String): Any?
    abstract val isValid: Boolean
    abstract fun setEnabled(isEnabled: Boolean)


    /**
     * Both event methods forward unchanged, so the delegate alone decides delivery.
     */
    override fun sendEvent(event: Serializable?) = delegate.sendEvent(event)

    override fun sendMethodEvent(methodName: String, eventMap: HashMap<String, Any>) =
        delegate.sendMethodEvent(methodName, eventMap)

    /**
     * Has an empty body, so a subclass can react to enable changes but does not have to.
     */
    open fun onStateChanged(isEnabled: Boolean) {}

    override fun toString(): String =
        when (kind) {
            // Kind 10 prints the method name, "sql" and "arguments" separated by spaces, with
            // "null" for a missing argument. Every other kind falls back to the default identity
            // string.
            10 -> methodName + " " + getArgument("sql") as String? + " " + getArgument("arguments") as List<*>?
            else -> super.toString()
        }

    companion object {
        /**
         * Cached main-looper handler. It is volatile so the unlocked first read in getMainHandler
         * sees a handler published by another thread.
         */
        @Volatile
        @JvmField
        var sharedHandler: Handler? = null

        /**
         * Uses the change-of-base rule: log base 8 of 64 is ln 64 / ln 8 = 2. A base of zero or
         * below, or exactly one, gives NaN instead of dividing by ln 1 = 0.
         */
        fun logBase(x: Double, base: Double): Double =
            if (base <= 0.0 || base == 1.0) Double.NaN else ln(x) / ln(base)

        /**
         * This getter and the next four use double-checked creation. The unlocked read returns an
         * existing instance, and the null check is repeated under the class lock, so two threads
         * racing on the first call create only one instance.
         */
        fun getCounterInstance(): Counter =
            Counter.instance ?: synchronized(Counter::class.java) { if (Counter.instance == null)
                Counter.instance = Counter(); Counter.instance!! }
        @JvmStatic fun getMainExecutor(): HandlerExecutor =
            CommonUtils.mainThreadExecutor ?: synchronized(CommonUtils::class.java) { if (CommonUtils.mainThreadExecutor == null)
                CommonUtils.mainThreadExecutor = HandlerExecutor(Handler(Looper.getMainLooper())); CommonUtils.mainThreadExecutor!! }

        fun getMainHandler(): Handler =
            sharedHandler ?: synchronized(PluginUtils::class.java) { if (sharedHandler == null)
                sharedHandler = HandlerFactory.createAsync(Looper.getMainLooper()); sharedHandler!! }

        fun getBackgroundExecutor(): BackgroundExecutor =
            BackgroundExecutor.instance ?: synchronized(BackgroundExecutor::class.java) { if (BackgroundExecutor.instance == null)
                BackgroundExecutor.instance = BackgroundExecutor(); BackgroundExecutor.instance!! }

        fun getAuxiliaryExecutor(): AuxiliaryExecutor =
            AuxiliaryExecutor.instance ?: synchronized(AuxiliaryExecutor::class.java) { if (AuxiliaryExecutor.instance == null)
                AuxiliaryExecutor.instance = AuxiliaryExecutor(); AuxiliaryExecutor.instance!! }

        // Looks up the metadata table and reads the table header it points to.
        fun readMetadataTable(mapBuffer: MappedByteBuffer): MetadataTable {
            // Works on a duplicate, so the caller's position is untouched while this copy is
            // repositioned and switched between byte orders.
            val buffer = mapBuffer.duplicate()
            buffer.order(ByteOrder.BIG_ENDIAN)

            // The header starts with 4 skipped bytes, then an unsigned 16-bit table count and 6
            // more bytes. A count above 100 is rejected as unreadable.
            buffer.position(buffer.position() + 4)
            val numberOfTables = buffer.short.toInt() and 0xffff
            if (numberOfTables > 100) throw IOException("Cannot read metadata.")
            buffer.position(buffer.position() + 6)

            var tableOffset: Long = -1
            // Each directory record is 16 bytes: tag, 4 skipped bytes, an unsigned 32-bit offset
            // and 4 more skipped bytes. The first record with the wanted tag gives the table's
            // absolute offset; -1 means none was found.
            for (i in 0 until numberOfTables) {
                val tag = buffer.int
                buffer.position(buffer.position() + 4)
                val offset = buffer.int.toLong() and 0xffffffff
                buffer.position(buffer.position() + 4)
                if (0x6d657461 == tag) {
                    tableOffset = offset
                    break
                }
            }

            if (tableOffset != -1L) {
                // Adding (tableOffset - position) lands exactly on tableOffset. The table's first
                // 12 bytes are then skipped to reach its unsigned record count.
                buffer.position(buffer.position() + (tableOffset - buffer.position()).toInt())
                buffer.position(buffer.position() + 12)
                val numberOfRecords = buffer.int.toLong() and 0xffffffff
                // Table records are 12 bytes: a tag, an offset relative to the table start, and an
                // int that is read and ignored. Either of two tags is accepted.
                for (i in 0 until numberOfRecords) {
                    val tag = buffer.int
                    val dataOffset = buffer.int.toLong() and 0xffffffff
                    buffer.int
                    if (0x456d6a69 == tag || 0x656d6a69 == tag) {
                        buffer.position((tableOffset + dataOffset).toInt())
                        val table = MetadataTable()
                        // The data there is read little-endian. The int at its start is a forward
                        // offset to the root, and the int stored at the root is subtracted to find
                        // the vtable. Example: start 100 holding 8 gives position 108; 6 stored at
                        // 108 gives vtableStart 102.
                        buffer.order(ByteOrder.LITTLE_ENDIAN)
                        val tableOffsetPlaceholder = buffer.position()
                        table.position = tableOffsetPlaceholder + buffer.getInt(tableOffsetPlaceholder)
                        table.vtableStart = table.position - buffer.getInt(table.position)
                        table.vtableSize = buffer.getShort(table.vtableStart)
                        table.buffer = buffer
                        return table
                    }
                }
            }
            // Reached when the directory or the table has no matching tag.
            throw IOException("Cannot read metadata.")
        }

        fun readAllBytes(input: InputStream): ByteArray {
            // The initial capacity is the larger of the default buffer size and available().
            // available() is only an estimate, and the output grows as needed.
            val output = ByteArrayOutputStream(max(DEFAULT_BUFFER_SIZE, input.available()))
            copyAndCount(input, output)
            return output.toByteArray()
        }

        fun roundFloat(value: Float): Int {
            // Math.round would turn NaN into 0, so NaN is rejected instead. Infinities still clamp
            // to the Int bounds.
            if (!value.isNaN()) {
                return Math.round(value)
            }
            throw IllegalArgumentException("Cannot round NaN value.")
        }

         fun replyWithError(result: t_2, throwable: Exception) {
            // Both reply helpers build the same FlutterError: code "firebase_firestore", the
            // exception's message, and the map from buildErrorMap as details.
            val errorMap = buildErrorMap(throwable)
            result.a(FlutterError("firebase_firestore", throwable.message, errorMap))
        }

         /**
          * Builds the same error as replyWithError, but passes it through Replies.wrapError first.
          */
         fun replyWithErrorList(result: t_2, throwable: Exception) {
            val errorMap = buildErrorMap(throwable)
            val flutterError = FlutterError("firebase_firestore", throwable.message, errorMap)
            result.c.i(Replies.wrapError(flutterError))
        }

         fun setUpCookieManagerChannels(
            binaryMessenger: MessageTransport, instanceManager: CookieManagerApi?) {
            val binaryMessageCodec: ChannelCodec
            // The codec comes from the instance manager's registrar when there is one; otherwise,
            // including when the manager is null, a DefaultCodec is used.
            val registrar = instanceManager?.registrar

            if (registrar != null) {
                binaryMessageCodec = registrar.codec()
            } else {
                binaryMessageCodec = DefaultCodec()
            }
            // All five channels are set up the same way. Each gets a CookieManagerMessageHandler
            // built with its own number, from 0 for the instance channel to 4 for getCookies. When
            // the instance manager is null, every channel is given null as its handler.
            val instanceChannel =
                PigeonChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.CookieManager.instance", binaryMessageCodec, null)
            if (instanceManager != null) {
                instanceChannel.setMessageHandler(CookieManagerMessageHandler(instanceManager, 0))
            } else {
                instanceChannel.setMessageHandler(null)
            }
            val setCookieChannel =
                PigeonChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.CookieManager.setCookie", binaryMessageCodec, null)
            if (instanceManager != null) {
                setCookieChannel.setMessageHandler(CookieManagerMessageHandler(instanceManager, 1))
            } else {
                setCookieChannel.setMessageHandler(null)
            }
            val removeAllCookiesChannel =
                PigeonChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.CookieManager.removeAllCookies",
                    binaryMessageCodec, null)
            if (instanceManager != null) {
                removeAllCookiesChannel.setMessageHandler(CookieManagerMessageHandler(instanceManager, 2))
            } else {
                removeAllCookiesChannel.setMessageHandler(null)
            }
            val setAcceptThirdPartyCookiesChannel =
                PigeonChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.CookieManager"
                            + ".setAcceptThirdPartyCookies",
                    binaryMessageCodec,
                    null)
            if (instanceManager != null) {
                setAcceptThirdPartyCookiesChannel.setMessageHandler(CookieManagerMessageHandler(instanceManager, 3))
            } else {
                setAcceptThirdPartyCookiesChannel.setMessageHandler(null)
            }
            val webViewCookieManagerGetCookiesChannel =
                PigeonChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.webview_flutter_android" +
                            ".CookieManager.getCookies",
                    binaryMessageCodec,
                    null)
            if (instanceManager != null) {
                webViewCookieManagerGetCookiesChannel.setMessageHandler(CookieManagerMessageHandler(instanceManager, 4))
            } else {
                webViewCookieManagerGetCookiesChannel.setMessageHandler(null)
            }

        }

         fun startsWith(source: ByteArray, prefix: ByteArray?): Boolean {
            // A null prefix, or one longer than source, gives false; an empty prefix gives true.
            // Only the first prefix.size bytes of source are compared.
            if (prefix != null && source.size >= prefix.size) {
                for (i in prefix.indices) {
                    if (source[i] != prefix[i]) return false
                }
                return true
            }
            return false
        }

         fun throwIfFailure(result: Any?) {
            // Pairs with wrapFailure: a FailedResult is unwrapped and its exception is thrown, and
            // any other value, null included, returns normally.
            if (result is FailedResult) {
                throw result.exception
            }
        }

        fun durationOfInt(value: Int, unit: DurationUnit): Long =
            if (unit <= DurationUnit.SECONDS) {
                toRawDuration(CommonUtils.convertUnit(value.toLong(), unit, DurationUnit.NANOSECONDS)) }
                else durationOfLong(value.toLong(), unit)
         fun durationOfLong(value: Long, unit: DurationUnit): Long {
            // maxNanos is the nanosecond bound expressed in the caller's unit. Values within it
            // are stored as nanoseconds; larger ones fall back to milliseconds.
            val maxNanos = CommonUtils.convertUnit(
                4611686018426999999L, DurationUnit.NANOSECONDS, unit)
            if (-maxNanos <= value && value <= maxNanos) {
                return toRawDuration(CommonUtils.convertUnit(value, unit, DurationUnit.NANOSECONDS)) }
            val millis = DurationUnit.MILLISECONDS
                .toTimeUnit().convert(value, unit.toTimeUnit())
            return encodeDuration(millis.coerceIn(-4611686018427387903L, 4611686018427387903L))
        }
        /**
         * The two encodings differ in the low bit: nanosecond values are shifted left with bit 0
         * clear, and millisecond values with bit 0 set. For example, 3 ns becomes 6, while 3 ms on
         * the fallback path becomes 7.
         */
        fun toRawDuration(value: Long): Long =
            value shl 1

        fun encodeDuration(value: Long): Long =
            (value shl 1) + 1

         fun checkedAdd(left: Long, right: Long): Long {
            val result = left + right
            // Overflow is possible only when both operands share a sign and the result's sign
            // differs, and the condition is true exactly when that did not happen. Long.MAX_VALUE
            // + 1 has same-signed operands and a negative result, so the check fails.
            CommonUtils.checkNoOverflow(left xor right < 0 || left xor result >= 0, "checkedAdd", left, right)
            return result
        }

         fun checkedSubtract(left: Long, right: Long): Long {
            val result = left - right
            // Subtraction can overflow only when the operands' signs differ and the result's sign
            // differs from left, as in Long.MIN_VALUE - 1.
            CommonUtils.checkNoOverflow(left xor right >= 0 || left xor result >= 0, "checkedSubtract", left, right)
            return result
        }

         fun checkedMultiply(left: Long, right: Long): Long {
            val leftZeros = java.lang.Long.numberOfLeadingZeros(left)
            val leftOnes = java.lang.Long.numberOfLeadingZeros(left.inv())
            val rightZeros = java.lang.Long.numberOfLeadingZeros(right)
            val rightOnes = java.lang.Long.numberOfLeadingZeros(right.inv())
            // The sum of the leading zero and leading one bits of both operands bounds the size of
            // the product. Above 65 it fits and is returned unchecked; below 64 the check fails at
            // once; 64 and 65 go through the exact checks below.
            val leadingZeros = leftZeros + leftOnes + rightZeros + rightOnes
            if (leadingZeros > Long.SIZE_BITS + 1) {
                return left * right
            }
            CommonUtils.checkNoOverflow(leadingZeros >= Long.SIZE_BITS, "checkedMultiply", left, right)
            // Catches -1 times Long.MIN_VALUE, whose counts sum to 65 although the product does
            // not fit.
            CommonUtils.checkNoOverflow(
                left >= 0 || right != Long.MIN_VALUE,
                "checkedMultiply", left, right)
            val result = left * right
            // Dividing back catches the remaining cases. For example, Long.MIN_VALUE * -1 wraps to
            // Long.MIN_VALUE, and Long.MIN_VALUE / Long.MIN_VALUE is 1, not -1.
            CommonUtils.checkNoOverflow(left == 0L || result / left == right, "checkedMultiply", left, right)
            return result
        }

         fun closeQuietly(closeable: Closeable?) {
            // A null closeable is ignored. Unchecked exceptions still propagate; only checked ones
            // such as IOException are dropped.
            try {
                closeable?.close()
            } catch (e: RuntimeException) {
                throw e
            } catch (e: Exception) {
                // checked failures while closing are ignored
            }

        }

         fun toLongArray(data: Serializable?): LongArray? {
            // An IntArray is widened element by element into a new array, and a LongArray is
            // returned as the same instance. Anything else, null included, gives null.
            if (data is IntArray) {
                val longArray = LongArray(data.size)
                for (i in data.indices) {
                    longArray[i] = data[i].toLong()
                }
                return longArray
            }
            return if (data is LongArray) {
                data
            } else null
        }

         fun copyNBytes(input: SourceStream,
            output: SinkStream,
            nBytes: Int
        ) {
            // Every read must fill its requested chunk. Copying 10000 bytes with the 8192-byte
            // default buffer reads 8192 and then 1808. A shorter read, including end of stream,
            // throws IOException. A count of zero or less copies nothing.
            var len = nBytes
            val bufSize = DEFAULT_BUFFER_SIZE
            val buf = ByteArray(bufSize)
            while (len > 0) {
                val bytesToRead = min(len, bufSize)
                val n = input.read(buf, 0, bytesToRead)
                if (n == bytesToRead) {
                    len -= n
                    output.write(buf, 0, n)
                } else {
                    throw IOException("Failed to copy the given amount of bytes from the" +
                            " inputstream to the output stream.")
                }
            }
        }

         /**
          * Copies until read returns -1; neither stream is closed here.
          */
         fun copy(input: InputStream, out: OutputStream) {
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) {
                    break
                }
                out.write(buffer, 0, read)
            }
        }

         /**
          * Same loop as copy, but it also totals the bytes written; a read that returns 0 keeps
          * the loop going.
          */
         fun copyAndCount(input: InputStream, out: OutputStream): Long {
            var count: Long = 0
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var read: Int = input.read(buffer)

            while (read >= 0) {
                out.write(buffer, 0, read)
                count += read.toLong()
                read = input.read(buffer)
            }

            return count
        }

         fun buildErrorMap(exception: Exception?): HashMap<String, Any> {
            // A null exception gives an empty map.
            val errorMap = HashMap<String, Any>()
            if (exception != null) {
                var firestoreException: FlutterFirebaseFirestoreException? =
                    null


                // The Firestore exception may be the exception itself or its direct cause. When it
                // is the cause, the cause's own cause is passed along if there is one, otherwise
                // the cause itself.
                if (exception is FirebaseFirestoreException) {
                    firestoreException =
                        FlutterFirebaseFirestoreException(
                            exception, exception.cause)
                } else if (exception.cause != null
                        && exception.cause is FirebaseFirestoreException) {
                    firestoreException =
                        FlutterFirebaseFirestoreException(
                            exception.cause as FirebaseFirestoreException?,
                            if (exception.cause!!.cause != null) exception.cause!!
                                    .cause else exception.cause)
                }

                // Only a recognised Firestore exception fills "code" and "message"; any other
                // exception leaves the map empty.
                if (firestoreException != null) {
                    errorMap["code"] = firestoreException.a
                    errorMap["message"] = firestoreException.b
                }

                // A "code" entry that is present but null makes requireNonNull throw
                // NullPointerException. The "unknown" code is also logged together with the full
                // exception.
                if (errorMap.containsKey("code")) {
                    val code = errorMap["code"] as String?
                    Objects.requireNonNull(code)
                    if (code == "unknown") {
                        Log.e("FLTFirebaseFirestore", "An unknown error occurred", exception)
                    }
                }
            }
            return errorMap
        }

         fun imageProxyToBitmap(image: ImageFrame): Bitmap =
             when (image.format()) {
                 // The pixels are copied into an ARGB_8888 bitmap of the same size using the
                 // plane's row stride. The buffer is rewound first, so the copy starts at byte 0
                 // whatever was read before.
                 PixelFormat.RGBA_8888 -> {
                     val bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)
                     image.planes()[0].buffer().rewind()
                     ImageProcessingUtil.d(bitmap, image.planes()[0].buffer(), image.planes()[0].rowStride())
                     bitmap
                 }
                 ImageFormat.YUV_420_888 -> ImageProcessingUtil.b(image)
                 // The whole buffer, up to its capacity, is copied after a rewind and then
                 // decoded. A failed decode throws UnsupportedOperationException, and any format
                 // not matched above throws IllegalArgumentException.
                 ImageFormat.JPEG, ImageFormat.JPEG_R -> {
                     val planeProxy = image.planes()[0]
                     val jpegBuffer = planeProxy.buffer()
                     val jpegImageData = ByteArray(jpegBuffer.capacity())
                     jpegBuffer.rewind()
                     jpegBuffer.get(jpegImageData)
                     BitmapFactory.decodeByteArray(jpegImageData, 0, jpegImageData.size, null) ?: throw UnsupportedOperationException(
                         "Decode jpeg byte array failed")
                 }
                 else -> throw IllegalArgumentException("Incorrect image format of the input image proxy: " + image.format()
                         + ", only ImageFormat.YUV_420_888 and PixelFormat.RGBA_8888 are supported")
             }

        /**
         * Compares signed bytes: the result is true for -64 through 127, which is unsigned 0x00 to
         * 0x7F and 0xC0 to 0xFF, and false for 0x80 to 0xBF.
         */
        fun isUtf8Trail(byteVal: Byte): Boolean =
            byteVal > -65.toByte()

        /**
         * Wraps a throwable so it can be returned as a value and thrown later by throwIfFailure.
         */
        fun wrapFailure(exception: Throwable): FailedResult = FailedResult(exception)

        fun isFeatureSupported(feature: String): Boolean {
            // Make sure the catalog class is loaded before the registered features are read.
            FeatureCatalog.firstFeature
            // This is an unmodifiable view over the registered set, not a copy. Every entry with
            // the given name is collected, not just the first.
            val supportedFeatures: Collection<Feature> = Collections.unmodifiableSet(FeatureEntry.registered)
            val matchedFeatures: MutableSet<Feature> = HashSet()
            // Find the features whose name matches the feature string.
            for (candidate in supportedFeatures) {
                if ((candidate as FeatureEntry).name.equals(feature)) {
                    matchedFeatures.add(candidate)
                }
            }
            // A name that matches no entry throws rather than returning false, so false means the
            // feature is known but unsupported.
            if (matchedFeatures.isEmpty()) {
                throw RuntimeException("Unknown feature $feature")
            }
            // Return "true" if any of the matched features is supported.
            for (feat in matchedFeatures) {
                val entry = feat as FeatureEntry
                if (entry.isSupportedNatively() || entry.isSupportedByProvider()) {
                    return true
                }
            }
            return false
        }
    }
}
