package channel

import reply.Reply

/**
 * Handles one incoming channel message and answers it through [Reply].
 */
fun interface MessageHandler {
    fun handleCall(message: Any?, result: Reply)
}
