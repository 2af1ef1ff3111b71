package messaging

import java.nio.ByteBuffer

/**
 * The host's binary messenger: delivers the bytes sent on a named channel to its handler.
 */
interface MessageTransport {
    /**
     * Registers [handler] for [channel]; it receives the message bytes and a function that takes
     * the reply bytes. A null handler removes the channel's handler.
     */
    fun setMessageHandler(channel: String, handler: ((ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit)?)
}
