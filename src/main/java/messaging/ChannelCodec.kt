package messaging

import java.nio.ByteBuffer

/**
 * Turns channel messages into bytes and back.
 */
interface ChannelCodec {
    fun encodeMessage(message: Any?): ByteBuffer?

    fun decodeMessage(message: ByteBuffer?): Any?
}
