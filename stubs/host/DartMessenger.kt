// Stand-in for the Dart side of the channels (the Flutter engine, not rebuilt): an in-memory
// messenger that keeps each channel's handler and sends bytes to it.
package host

import messaging.MessageTransport
import java.nio.ByteBuffer

class DartMessenger : MessageTransport {
    private val handlers = HashMap<String, (ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit>()

    override fun setMessageHandler(channel: String, handler: ((ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit)?) {
        if (handler == null) {
            handlers.remove(channel)
        } else {
            handlers[channel] = handler
        }
    }

    /** Hands [message] to the channel's handler and gives back its reply; null when the channel has none. */
    fun send(channel: String, message: ByteBuffer?): ByteBuffer? {
        var reply: ByteBuffer? = null
        handlers[channel]?.invoke(message) { reply = it }
        return reply
    }
}
