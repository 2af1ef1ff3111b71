package plugin

/**
 * Receives a value produced by a plugin.
 */
fun interface ValueCallback {
    fun invoke(value: Any?)
}
