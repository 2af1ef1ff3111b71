/*
 * Serializes any channel value with Java object streams and reads it back, so both sides must
 * share the same classes.
 */
package webview

import messaging.ChannelCodec
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer

/**
 * Encodes channel values (null, strings, numbers, booleans, lists, maps, byte arrays) through
 * java.io object streams.
 */
open class DefaultCodec : ChannelCodec {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(message) }
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) {
            return null
        }
        // Copies only the bytes from the buffer's position to its limit, and reading them advances
        // the caller's buffer.
        val bytes = ByteArray(message.remaining())
        message.get(bytes)
        return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() }
    }
}
