package reply

/**
 * Sends the answer of a channel call back to its caller.
 */
fun interface Reply {
    fun send(reply: Any?)
}
