package plugins.support

/**
 * Receives the result of a plugin call.
 */
fun interface ResultDispatcher {
    fun dispatch(result: Any?)
}
