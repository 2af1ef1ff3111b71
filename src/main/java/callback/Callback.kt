package callback

/**
 * A callback that maps one value to another.
 */
fun interface Callback {
    fun apply(p0: Any?): Any?
}
