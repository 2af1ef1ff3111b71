package channel

/**
 * Receives the reply of a message sent to the other side of a channel.
 */
fun interface ChannelEventHandler {
    fun handleChannelEvent(eventMessage: Any?)
}
