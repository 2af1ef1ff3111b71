package common

import channel.MessageHandler
import messaging.ChannelCodec
import messaging.MessageTransport

/**
 * A named channel on the host's messenger whose messages are decoded and encoded by [codec].
 */
class PigeonChannel(
    private val messenger: MessageTransport,
    private val name: String,
    private val codec: ChannelCodec,
    private val taskQueue: Any?
) {
    /** Registers [handler] for this channel's calls; null clears the channel. */
    fun setMessageHandler(handler: MessageHandler?) {
        if (handler == null) {
            messenger.setMessageHandler(name, null)
            return
        }
        messenger.setMessageHandler(name) { message, reply ->
            handler.handleCall(codec.decodeMessage(message)) { answer -> reply(codec.encodeMessage(answer)) }
        }
    }
}
